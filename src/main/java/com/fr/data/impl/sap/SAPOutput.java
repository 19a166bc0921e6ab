package com.fr.data.impl.sap;

/**
 * One output column of an SAP function: its number, name, SAP type and the data type of its
 * values.
 */
public class SAPOutput {

    private String no;
    private String colName;
    /**
     * type is the SAP type; dataType is the data type of the column's values.
     */
    private String type;
    private String dataType;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
