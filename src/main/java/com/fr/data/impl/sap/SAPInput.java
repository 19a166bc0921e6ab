package com.fr.data.impl.sap;

/**
 * One input of an SAP function as it is offered for setting: its number, SAP name and type, the
 * data type of its values, and the parameter that gives its value.
 */
public class SAPInput {

    private String no;
    /**
     * paraName is the input's SAP name, type its SAP type, and dataType the data type of its
     * values.
     */
    private String paraName;
    private String returnName;
    private String type;
    /**
     * The name of the parameter that gives this input's value.
     */
    private String corresPara;
    private String dataType;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getParaName() {
        return paraName;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

    public void setReturnName(String returnName) {
        this.returnName = returnName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCorresPara() {
        return corresPara;
    }

    public void setCorresPara(String corresPara) {
        this.corresPara = corresPara;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
