/*
 * Holds a table whose column names, column classes and rows live inside the object itself and are
 * saved to and loaded from XML. Editing methods keep the name list, the class list and every row
 * index-aligned, and fill new cells with a per-class default. Writing joins names and class names
 * into delimited text and stores the rows as tab- and newline-separated text encoded as a byte
 * array. Reading rebuilds the rows with the column classes. ColumnTypes must therefore be read
 * before RowData. embedify copies another table source into a new instance, and createDataModel
 * exposes the live data through a cached inner view.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.impl.storeproc.MemCachedProcedureDataModel;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DefaultValues;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.Mapper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 内置数据集，列名、列类型和行数据都保存在模板中
 */
public class EmbeddedTableData extends AbstractParameterTableData implements XMLable { //层次 电子表格内置表样

    /**
     * Column names in display order; the same index addresses columnClassList and each row list.
     */
    private List columnNameList = new ArrayList();

    /**
     * Class of each column, parallel to columnNameList; it drives default values, conversion on
     * setColumn, and how cells are written and parsed.
     */
    private List columnClassList = new ArrayList();

    /**
     * List of row lists; a cell is found as ((List) rowData.get(row)).get(column).
     */
    private List rowData = new ArrayList();

    /**
     * Name handed to MemCachedProcedureDataModel and saved as the DSName element.
     */
    private String dsName = StringUtils.EMPTY;

    private static final long serialVersionUID = 2974039836068979294L;

    /**
     * Lazily built view over this instance; transient, so a deserialized or cloned copy builds its
     * own on the first createDataModel call.
     */
    private transient DataModel dataModel = null;

    /**
     * 增加一列
     *
     * @param columnName
     * @param columnClass
     */
    public void addColumn(String columnName, Class columnClass) {
        // Appends the column at the end, then pads every existing row with the class default so
        // row lengths keep matching the column count.
        columnNameList.add(columnName);
        columnClassList.add(columnClass);
        for (int rowIndex = 0; rowIndex < rowData.size(); rowIndex++) {
            List rowList = (List) rowData.get(rowIndex);
            rowList.add(getDefaultValueOfClass(columnClass));
        }
    }

    public List getRowData() {
        return rowData;
    }

    /**
     * 插入一列
     * @param columnName
     * @param columnClass
     * @param selectedColumn
     */
    public void insertColumn(String columnName, Class columnClass, int selectedColumn) {
        // The new column goes just after selectedColumn; passing -1 puts it first. Names, classes
        // and every row all get the same shifted index.
        columnNameList.add(selectedColumn + 1, columnName);
        columnClassList.add(selectedColumn + 1, columnClass);
        for (int rowIndex = 0; rowIndex < rowData.size(); rowIndex++) {
            List rowList = (List) rowData.get(rowIndex);
            rowList.add(selectedColumn + 1, getDefaultValueOfClass(columnClass));
        }
    }

    /**
     * 设置一列
     *
     * @param columnIndex
     * @param columnName
     * @param columnClass
     */
    public void setColumn(int columnIndex, String columnName, Class columnClass) {
        // Out-of-range indexes are ignored silently rather than throwing.
        if (columnIndex < 0 || columnIndex >= columnNameList.size()) {
            return;
        }
        columnNameList.set(columnIndex, columnName);
        columnClassList.set(columnIndex, columnClass);
        for (int rowIndex = 0; rowIndex < rowData.size(); rowIndex++) {
            List rowList = (List) rowData.get(rowIndex);
            Object obj = rowList.get(columnIndex);
            // Only non-null cells are converted to the new class; null cells stay null.
            if (obj != null)
                rowList.set(columnIndex, getValueOfClass(obj, columnClass));
        }
    }

    /**
     * 删除一列
     *
     * @param columnIndex
     */
    public void removeColumn(int columnIndex) {
        // Invalid indexes return quietly; otherwise the name, class and the cell in every row are
        // removed at the same index.
        if (columnIndex < 0 || columnIndex >= columnNameList.size()) {
            return;
        }
        columnNameList.remove(columnIndex);
        columnClassList.remove(columnIndex);
        for (int i = 0, rowSize = rowData.size(); i < rowSize; i++) {
            List rowList = (List) rowData.get(i);
            rowList.remove(columnIndex);
        }
    }

    public void addRow(List rowList) {
        // Appends at the end, because addRow(int, List) appends when index equals the row count.
        addRow(getRowCount(), rowList);
    }

    /**
     * The caller's list itself becomes the row and is padded in place. With columns Integer,
     * String, Boolean and input ["a"], the stored row is ["a", "", TRUE]. An index at or past the
     * end appends instead of throwing.
     */
    public void addRow(int index, List rowList) {
        int columnCount = getColumnCount();
        if (rowList.size() < columnCount) {
            for (int i = rowList.size(); i < columnCount; i++) {
                rowList.add(getDefaultValueOfClass(getColumnClass(i)));
            }
        }
        if (index >= rowData.size()) {
            rowData.add(rowList);
        } else {
            rowData.add(index, rowList);
        }
    }

    /**
     * Copies the strings as they are, without converting them to the column classes; addRow then
     * pads any missing cells.
     */
    public void addRow(int index, String[] array) {
        ArrayList al = new ArrayList();
        for (int i = 0; i < array.length; i++) {
            al.add(array[i]);
        }
        addRow(index, al);
    }

    /**
     * 添加一个新行。
     *
     * @param index the index of adding row
     */
    public void addNewRow(int index) {
        int columnCount = getColumnCount();
        // With no columns there is nothing to build, so no empty row is added.
        if (columnCount <= 0) {
            return;
        }
        List newRowDataList = new ArrayList(columnCount);
        for (int col = 0; col < columnCount; col++) {
            newRowDataList.add(getDefaultValueOfClass(getColumnClass(col)));
        }

        addRow(index, newRowDataList);
    }

    public void removeRow(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= rowData.size()) {
            return;
        }
        rowData.remove(rowIndex);
    }

    /**
     * get Column count
     *
     * @return
     */
    public int getColumnCount() {
        return columnNameList.size();
    }

    /**
     * Copies each row into an Object array, so later edits to this table do not change the rows of
     * the returned model; the cell objects themselves are shared.
     */
    public ProcedureDataModel trans2ProcedureDataModel() {
        List rowData = new ArrayList();
        for (int i = 0; i < this.rowData.size(); i++) {
            List orgInnerData = (List) this.rowData.get(i);
            Object[] newInnerData = new Object[orgInnerData.size()];
            rowData.add(newInnerData);
            if (orgInnerData != null) {
                for (int j = 0; j < orgInnerData.size(); j++) {
                    newInnerData[j] = orgInnerData.get(j);
                }
            }
        }

        String[] names = new String[columnNameList.size()];
        for (int i = 0; i < columnNameList.size(); i++) {
            names[i] = (String) columnNameList.get(i);
        }

        return new MemCachedProcedureDataModel(rowData, names, dsName);
    }

    /**
     * get Column name
     *
     * @param columnIndex
     * @return
     */
    public String getColumnName(int columnIndex) {
        // Casts without a range check, so a bad index throws from List.get.
        return (String) columnNameList.get(columnIndex);
    }

    /**
     * get column type
     *
     * @param columnIndex
     * @return
     */
    public Class getColumnClass(int columnIndex) {
        // Any index outside the class list yields String.class. addRow and addNewRow rely on this
        // when they fill cells.
        if (columnIndex < 0 || columnIndex >= columnClassList.size()) {
            return String.class;
        }

        return (Class) columnClassList.get(columnIndex);
    }

    /**
     * get current record count
     *
     * @return
     */
    public int getRowCount() {
        return rowData.size();
    }

    /**
     * get Value
     *
     * @param rowIndex
     * @param columnIndex
     * @return
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex is not checked, so an invalid row throws from List.get. A column past this
        // row's length gives null, and a stored null cell is reported as Primitive.NULL.
        List rowList = (List) rowData.get(rowIndex);
        if (columnIndex < 0 || columnIndex >= rowList.size()) {
            return null;
        }
        Object obj = rowList.get(columnIndex);
        if (obj == null) {
            return Primitive.NULL;
        } else {
            return obj;
        }
    }

    /**
     * get value of specified class.
     *
     * @param obj         Value get from
     * @param columnClass class
     * @return new value.
     */
    public Object getValueOfClass(Object obj, Class columnClass) {
        // Same class returns the value unchanged; otherwise conversion goes through toString.
        // Integer parses as a float and rounds, so "3.6" becomes 4. Double and Float columns both
        // get a Double. Date expects epoch milliseconds. A parse failure falls back to the class
        // default, and any other class keeps the string.
        if (obj == null) {
            return Primitive.NULL;
        } else if (obj.getClass() == columnClass) {
            return obj;
        }
        String str = obj.toString();
        try {
            if (columnClass == Integer.class) {
                Float value = Float.valueOf(str);
                return new Integer(Math.round(value.floatValue()));
            } else if (columnClass == Double.class || columnClass == Float.class) {
                return new Double(str);
            } else if (columnClass == Date.class) {
                return new Date(Long.parseLong(str));
            } else if (columnClass == Boolean.class) {
                return Boolean.valueOf(str);
            } else if (columnClass == Image.class) {
                return "Image";

            }
        } catch (Exception e) {
            return getDefaultValueOfClass(columnClass);
        }
        return str;
    }

    /**
     * Set record in column and row.
     *
     * @param aValue      object value setted to report cell
     * @param rowIndex    row index
     * @param columnIndex column index
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Both indexes must be inside the current table; setValueAt never adds rows or columns.
        boolean isOver1 = (columnIndex < 0 || columnIndex >= getColumnCount());
        boolean isOver2 = (rowIndex < 0 || rowIndex >= getRowCount());
        if (isOver1 || isOver2) {
            return;
        }
        List rowList = (List) rowData.get(rowIndex);
        if (rowList == null) {
            rowList = new ArrayList();
        }
        // An existing cell, even one holding null, is replaced; only a missing cell is inserted
        // at that index, and then the row grows by one.
        if (rowList.size() > columnIndex) {
            rowList.set(columnIndex, aValue);
        } else {
            for (int i = rowList.size(); i < columnIndex; i++) {
                // Gaps before columnIndex are filled with empty strings so the value lands at the
                // requested position.
                rowList.add(i, StringUtils.EMPTY);
            }
            rowList.add(columnIndex, aValue);
        }
    }


    public String toString() {
        return "EmbeddedTableData[ColumnCount:" + getColumnCount()
                + ",RowCount" + getRowCount() + "]";
    }

    /**
     * clone Object.
     *
     * @return return a clone object.
     * @throws CloneNotSupportedException clone is not supported exception.
     * @see java.lang.Cloneable
     */
    public Object clone() throws CloneNotSupportedException {
        // Each list is rebuilt one level deep, so the copy can gain or lose columns and rows
        // independently. Cell objects are still shared. The cached view is reset because it is an
        // inner instance bound to the original table.
        EmbeddedTableData newTableData = (EmbeddedTableData) super.clone();
        newTableData.dataModel = null;
        List columnNameList = new ArrayList();
        newTableData.columnNameList = columnNameList;
        for (int i = 0; i < this.columnNameList.size(); i++) {
            columnNameList.add(this.columnNameList.get(i));
        }

        List columnClassList = new ArrayList();
        newTableData.columnClassList = columnClassList;
        for (int i = 0; i < this.columnClassList.size(); i++) {
            columnClassList.add(this.columnClassList.get(i));
        }

        List rowData = new ArrayList();
        newTableData.rowData = rowData;
        for (int i = 0; i < this.rowData.size(); i++) {
            List newInnerData = new ArrayList();
            rowData.add(newInnerData);

            List orgInnerData = (List) this.rowData.get(i);
            if (orgInnerData != null) {
                for (int j = 0; j < orgInnerData.size(); j++) {
                    newInnerData.add(orgInnerData.get(j));
                }
            }
        }

        return newTableData;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isAttr()) {
            // Each attribute pass starts a fresh class list, so reading into a reused instance
            // does not stack old types before the ColumnTypes values.
            columnClassList = new ArrayList();
        }
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            String tmpVal;
            if (tmpName.equals("XMLVersion")) {
                if ((tmpVal = reader.getElementValue()) != null) {
                    reader.setXmlVersionByString(tmpVal);
                }
            } else if ("DSName".equals(tmpName)) {
                if ((tmpVal = reader.getElementValue()) != null) {
                    dsName = tmpVal;
                }
            } else if ("ColumnNames".equals(tmpName)) {
                if ((tmpVal = reader.getElementValue()) != null) {
                    columnNameList.clear();
                    // Names are joined with this multi-character separator by writeXML, so names
                    // that contain a single comma survive a round trip.
                    String[] columnNameArray = StableUtils.splitString(tmpVal, ",,.,,");
                    for (int c = 0; c < columnNameArray.length; c++) {
                        columnNameList.add(columnNameArray[c]);
                    }
                }
            } else if ("ColumnTypes".equals(tmpName)) {
                if ((tmpVal = reader.getElementValue()) != null) {
                    String[] columnClassArray = StableUtils.splitString(tmpVal, ",");
                    for (int c = 0; c < columnClassArray.length; c++) {
                        try {
                            // A class name that cannot be loaded becomes String, so the class list
                            // keeps one entry per listed type and stays aligned with the columns.
                            columnClassList.add(GeneralUtils.classForName(columnClassArray[c]));
                        } catch (Exception exp) {
                            columnClassList.add(String.class);
                        }
                    }
                }
            } else if ("RowData".equals(tmpName)) {
                // Parsing the rows uses columnClassList, so ColumnTypes must come earlier in the
                // element than RowData.
                readRowData(reader);
            }
        }
    }

    /**
     * Newer files decode the bytes as UTF-8 to match writeXML. Older ones use the platform default
     * charset.
     */
    public void readRowData(XMLableReader reader) {
        String rowDataString = null;
        if (reader.getXMLVersion().isAfterEM_CODE_XML_VERSION()) {
            try {
                rowDataString = new String(GeneralXMLTools.readByteArray(reader), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        } else {
            // 在新的UTF-8编码中，若再进行简单的UTF-16和UTF-8之间的转换会有问题。因此以前的VERSION不予改动
            rowDataString = new String(GeneralXMLTools.readByteArray(reader));
        }

        // Without column types the rows cannot be typed, so existing rows are kept and the text is
        // dropped.
        if (columnClassList.size() <= 0 || rowDataString == null) {
            return;
        }

        rowData.clear();

        // Each line is one row and each tab-separated piece one cell. The escapes &t; and &n; are
        // turned back into tab and newline only after splitting, so escaped characters never act
        // as separators.
        String[] allTextArray = StableUtils.splitString(rowDataString, '\n');
        for (int r = 0; r < allTextArray.length; r++) {
            String[] lineTextArray = StableUtils.splitString(allTextArray[r], '\t');
            List rowDataList = new ArrayList();
            rowData.add(rowDataList);
            for (int c = 0; c < lineTextArray.length; c++) {
                String lineText = StableUtils.replaceAllString(lineTextArray[c], new String[]{"&t;", "&n;"}, new String[]{"\t", "\n"});
                // A row with more cells than known classes throws here, because the class is
                // looked up by position.
                Class cls = (Class) columnClassList.get(c);

                readDataDetails(rowDataList, lineText, cls);
            }
        }
    }

    // 这个方法主要拆分上一个方法，按列类型解析单元格文本
    private void readDataDetails(List rowDataList, String lineText, Class cls) {
        // Numeric cells that fail to parse become 0. BigDecimal cells instead keep the raw text.
        if (ComparatorUtils.equals(Double.class, cls)) {
            try {
                rowDataList.add(Double.valueOf(lineText));
            } catch (NumberFormatException numberFormatException) {
                rowDataList.add(new Double(0));
            }

        } else if (ComparatorUtils.equals(Integer.class, cls)) {
            try {
                rowDataList.add(Integer.valueOf(lineText));
            } catch (NumberFormatException numberFormatException) {
                rowDataList.add(new Integer(0));
            }
        } else if (ComparatorUtils.equals(BigDecimal.class, cls)) {
            try {
                rowDataList.add(new BigDecimal(lineText));
            } catch (NumberFormatException numberFormatException) {
                rowDataList.add(lineText);
            }
        } else if (ComparatorUtils.equals(Boolean.class, cls)) {
            // Only the text "true", ignoring case, gives TRUE; anything else, including empty,
            // gives FALSE.
            rowDataList.add(Boolean.valueOf(lineText));
        } else if (ComparatorUtils.equals(Image.class, cls)) {
            readClass(lineText, rowDataList);
        } else if (ComparatorUtils.equals(Date.class, cls)) {
            // 不要改格式
            rowDataList.add(DateUtils.object2Date(lineText, false));
        } else {
            // Every other class keeps the unescaped text as a String.
            rowDataList.add(lineText);
        }
    }

    private void readClass(String lineText, List rowDataList) {
        // Three parts are read as width, height and pixel bytes. One part is read with the newer
        // image encoding. Any other count logs an error and adds no cell, so later cells in that
        // row move one position left.
        String[] imageAllStr = StableUtils.splitString(lineText, ",;,");
        // 为了兼容以前版本的模版，在imageAllStr.length == 3的时候，
        // 仍然用老的单位为Px的方法
        if (imageAllStr.length == 3) {
            // 编码为像素编码, 老程序
            try {
                rowDataList.add(GeneralXMLTools.deprecatedDecodeImage(Integer.parseInt(imageAllStr[0]),
                        Integer.parseInt(imageAllStr[1]), imageAllStr[2].getBytes()));
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        } else if (imageAllStr.length == 1) {
            // 编码为平台无关编码, 新程序
            rowDataList.add(GeneralXMLTools.imageDecode(imageAllStr[0].getBytes()));
        } else {
            FRLogger.getLogger().error("Error to load embbed image object");
        }
    }

    /**
     * Names, types and rows are always written in this order, which readXML's RowData parsing
     * depends on.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("DSName").textNode(dsName).end();
        writer.startTAG("ColumnNames").textNode(StableUtils.join(columnNameList, ",,.,,")).end();
        writer.startTAG("ColumnTypes").textNode(StableUtils.join(StableUtils.map(columnClassList, CLASS2NAME), ",")).end();
        // An empty table writes no RowData element; reading it back then leaves the rows
        // untouched.
        if (rowData.size() <= 0) {
            return;
        }
        StringBuffer rowDataBuf = new StringBuffer();
        writeAllData(rowDataBuf);
        writer.startTAG("RowData");
        try {
            // Stored as UTF-8 bytes, which the newer-version branch of readRowData decodes.
            GeneralXMLTools.writeByteArray(writer, rowDataBuf.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        writer.end();
    }

    /**
     * Rows are separated by newline and cells by tab, with no trailing separator. A null cell
     * writes nothing but still keeps its tab, so column positions stay aligned.
     */
    private void writeAllData(StringBuffer rowDataBuf) {
        for (int i = 0; i < rowData.size(); i++) {
            if (i != 0) {
                rowDataBuf.append('\n');
            }

            List rowDataList = (List) rowData.get(i);
            for (int j = 0; j < rowDataList.size(); j++) {
                if (j != 0) {
                    rowDataBuf.append('\t');
                }

                Object object = rowDataList.get(j);
                if (object == null) {
                    rowDataBuf.append(StringUtils.EMPTY);
                    continue;
                }

                Class columnClass = (Class) columnClassList.get(j);
                // 几个数字类型的列不需要有特殊字符处理
                if ((columnClass == Integer.class) || (columnClass == Double.class) ||
                        (columnClass == Float.class) || (columnClass == BigDecimal.class) || (columnClass == Boolean.class)) {
                    // Numbers and booleans print without tabs or newlines, so no escaping is
                    // needed for them.
                    rowDataBuf.append(GeneralUtils.objectToString(object));
                } else if ((columnClass == Date.class) && (object instanceof Date)) {
                    DefaultValues defaultValues = GeneralContext.getDefaultValues();
                    rowDataBuf.append(defaultValues.getDateTimeFormat().format(object));
                } else if (columnClass == Image.class) {
                    Image image = (Image) object;
                    byte[] buf1 = GeneralXMLTools.imageEncode(image);
                    rowDataBuf.append(buf1 != null ? new String(buf1) : null);
                } else if (columnClass == Timestamp.class) {
                    writeTimeType(object, rowDataBuf);
                } else {
                    String objectText = GeneralUtils.objectToString(object);
                    // Escapes tab and newline in free text so they cannot break the row and cell
                    // separators; readRowData turns &t; and &n; back.
                    objectText = CodeUtils.encodeString(objectText, new String[][]{
                            {"&t;", "&n;"},
                            {"\t", "\n"}
                    });
                    rowDataBuf.append(objectText);
                }
            }
        }
    }

    /**
     * Normalises Strings and Dates to a Timestamp at second precision, then prints it with the
     * shared date-time format. Blank strings and other types write nothing.
     */
    private void writeTimeType(Object object, StringBuffer rowDataBuf) {
        DefaultValues defaultValues = GeneralContext.getDefaultValues();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Timestamp temp;
        if (object instanceof String) {
            if (StringUtils.isBlank((String) object)) {
                temp = null;
            } else if (((String) object).indexOf(":") == -1) {
                java.sql.Date dd = java.sql.Date.valueOf((String) object);
                String date = df.format(dd);
                temp = Timestamp.valueOf(date);
            } else {
                temp = Timestamp.valueOf((String) object);
            }

        } else if (object instanceof Date) {
            String date = df.format((Date) object);
            temp = Timestamp.valueOf(date);
        } else if (object instanceof Timestamp) {
            temp = (Timestamp) object;
        } else {
            temp = null;
        }
        if (temp != null) {
            // 用通用的时间格式输出
            rowDataBuf.append(defaultValues.getDateTimeFormat().format(new Date(temp.getTime())));
        }
    }


    public static EmbeddedTableData embedify(TableData tableData, Calculator calculator) throws TableDataException {
        // A row limit of -1 means every row is copied.
        return embedify(tableData, calculator, -1);
    }

    /**
     * Empties all three lists but keeps dsName and any cached view, which then reports the empty
     * table.
     */
    public void clear() {
        columnClassList.clear();
        columnNameList.clear();
        rowData.clear();
    }

    /**
     * rowCount为-1就是不截取
     *
     * @param tableData
     * @return
     * @throws TableDataException
     */
    public static EmbeddedTableData embedify(TableData tableData, Calculator calculator, int rowCount) throws TableDataException {
        // A null source yields an empty table instead of an exception.
        EmbeddedTableData res = new EmbeddedTableData();
        if (tableData != null) {
            DataModel resultSet = createDataModel(tableData, calculator, rowCount);
            // With a limit of 0, a source whose column count cannot be read is opened again with a
            // one-row limit, so the column names can still be collected.
            if (!isValidSQL(resultSet, rowCount)) {
                resultSet = createDataModel(tableData, calculator, 1);
            }
            int columnCount = resultSet.getColumnCount();
            Class[] columnClasses = new Class[columnCount];
            String[] columnNames = new String[columnCount];
            for (int i = 0; i < columnCount; i++) {
                columnNames[i] = resultSet.getColumnName(i);
            }

            // A negative limit takes every row. A positive limit is kept only if that last row
            // exists. With a limit of 100 and a source of 30 rows, hasRow(99) is false, so 30 rows
            // are copied.
            if (rowCount < 0) {
                // 需要读取全部数据
                rowCount = resultSet.getRowCount();
            } else if (rowCount != 0 && !resultSet.hasRow(rowCount - 1)) {
                // 没有读到截取数据的最后一行就读取全部数据
                rowCount = resultSet.getRowCount();
            }
            for (int i = 0; i < rowCount; i++) {
                List rowDataList = new ArrayList();
                for (int j = 0; j < columnCount; j++) {
                    Object v = resultSet.getValueAt(i, j);
                    // Each column class is the class of the first non-null value in that column; a
                    // column with only nulls is left with a null class.
                    if (columnClasses[j] == null && v != null) {
                        columnClasses[j] = v.getClass();
                    }
                    rowDataList.add(v);
                }
                // Rows are added while the column lists are still empty, so addRow does no
                // padding; names and classes are set afterwards.
                res.addRow(rowDataList);
            }

            res.columnClassList = new ArrayList();
            res.columnClassList.addAll(Arrays.asList(columnClasses));

            res.columnNameList = new ArrayList();
            res.columnNameList.addAll(Arrays.asList(columnNames));

            try {
                // The source model is released only after all rows are copied, and a failure to
                // release is rethrown as TableDataException.
                resultSet.release();
            } catch (Exception e) {
                throw new TableDataException(e.getMessage(), e);
            }
        }

        return res;
    }

    /**
     * Replaces dsName, names and rows. Each entry of data must be an Object array. Column classes
     * are appended once, from the first non-null row: the class of each non-null value, or String
     * for a null value.
     */
    public void addColumnNameAndData(String[] columnNames, List data, String dsName) {
        this.dsName = dsName;
        columnNameList = new ArrayList();
        columnNameList.addAll(Arrays.asList(columnNames));
        List rowData = new ArrayList();
        this.rowData = rowData;
        boolean isInitColumnClass = false;
        for (int i = 0; i < data.size(); i++) {
            List newInnerData = new ArrayList();
            rowData.add(newInnerData);

            Object[] orgInnerData = (Object[]) data.get(i);
            if (orgInnerData != null) {
                for (int j = 0; j < orgInnerData.length; j++) {
                    Object ob = orgInnerData[j];
                    newInnerData.add(ob);
                    if (!isInitColumnClass) {
                        columnClassList.add((ob != null) ? orgInnerData[j].getClass() : String.class);
                    }
                }
                isInitColumnClass = true;
            }
        }
    }

    /**
     * 创建dataModel
     *
     * @param tableData
     * @param rowCount
     * @return
     */
    private static DataModel createDataModel(TableData tableData, Calculator calculator, int rowCount) {
        // A null model from the source is replaced by the empty model, so callers never need a
        // null check.
        DataModel resultSet = tableData.createDataModel(calculator, rowCount);
        if (resultSet == null) {
            resultSet = DataModel.EMPTY_DATAMODEL;
        }
        return resultSet;
    }

    /**
     * 判断SQL模板语句是否有效
     *
     * @param resultSet
     * @param rowCount
     * @return
     */
    private static boolean isValidSQL(DataModel resultSet, int rowCount) {
        // Only a zero-row request is probed, by asking for the column count; any other limit
        // counts as valid.
        if (rowCount == 0) {
            try {
                if (resultSet != null) {
                    resultSet.getColumnCount();
                    return true;
                } else {
                    return false;
                }

            } catch (TableDataException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return false;
            }
        }
        return true;
    }

    /**
     * Equals.
     *
     * @param obj compared object.
     * @return if equals return true.
     */
    public boolean equals(Object obj) {
        // Compares column classes, names and row contents; dsName is not part of equality.
        return obj instanceof EmbeddedTableData &&
                ComparatorUtils.equals(this.columnClassList, ((EmbeddedTableData) obj).columnClassList) &&
                ComparatorUtils.equals(this.columnNameList, ((EmbeddedTableData) obj).columnNameList) &&
                ComparatorUtils.equals(this.rowData, ((EmbeddedTableData) obj).rowData);
    }


    /**
     * Reads the enclosing table directly, with no copy, so edits made after it is created are
     * visible through it.
     */
    public class EmbeddedTDDataModel extends AbstractDataModel {

        public int getColumnCount() throws TableDataException {
            return EmbeddedTableData.this.getColumnCount();
        }

        public Class getColumnClass(int columnIndex) {
            return EmbeddedTableData.this.getColumnClass(columnIndex);
        }

        public String getColumnName(int columnIndex) throws TableDataException {
            return EmbeddedTableData.this.getColumnName(columnIndex);
        }

        public int getRowCount() throws TableDataException {

            return EmbeddedTableData.this.getRowCount();
        }

        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            return EmbeddedTableData.this.getValueAt(rowIndex, columnIndex);
        }

        /**
         * Nothing is held outside the enclosing table, so releasing the view does nothing.
         */
        public void release() throws Exception {
        }
    }

    /**
     * 获取数据模型
     *
     * @return 基于内置数据的数据模型
     */
    public DataModel createDataModel(Calculator calculator) {
        // The calculator is not used; one view is created per instance and returned on every later
        // call.
        if (dataModel == null) {
            dataModel = new EmbeddedTDDataModel();
        }
        return dataModel;
    }

    /**
     * Default for a new cell: numbers give 0, a Date column gets the current time, Boolean gets
     * TRUE, Image gets the text "Image", and anything else gets an empty string. A Float column
     * gets a Double.
     */
    private Object getDefaultValueOfClass(Class columnClass) {
        if (columnClass == Integer.class) {
            return new Integer(0);
        } else if (columnClass == Double.class || columnClass == Float.class) {
            return new Double(0);
        } else if (columnClass == Date.class) {
            return new Date();
        } else if (columnClass == Boolean.class) {
            return Boolean.TRUE;
        } else if (columnClass == Image.class) {
            return "Image";
        } else {
            return StringUtils.EMPTY;
        }
    }

    /**
     * Turns each Class in the list into its fully qualified name for the ColumnTypes text. Entries
     * that are not a Class become null.
     */
    private static final Mapper CLASS2NAME = new Mapper() {
        public Object map(int index, Object o, List l) {
            return o instanceof Class ? ((Class) o).getName() : null;
        }
    };
}
