package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A dictionary read from the rows of table data: each row gives an entry whose model is the
 * row's value in the key column and whose view is its value in the value column. The entries
 * are read again for every lookup unless the table data they came from is shared.
 */
public abstract class FormulaDisplayDictionary extends AbstractDict {

    private int keyColumnIndex;
    private int valueColumnIndex;

    /**
     * Transient, so cached entries are not serialized; a deserialized dictionary reads its rows
     * again.
     */
    private transient List entries;
    private transient boolean fromSharedTableData;

    public void setKeyColumnIndex(int keyColumnIndex) {
        this.keyColumnIndex = keyColumnIndex;
    }

    public void setValueColumnIndex(int valueColumnIndex) {
        this.valueColumnIndex = valueColumnIndex;
    }

    /**
     * The column of the models in the data model that this dictionary's table data gives.
     */
    public int getKeyColumnIndex(DataModel model) {
        // The model is not used here; this returns the index that was set or read from XML.
        return keyColumnIndex;
    }

    /**
     * The column of the views in the data model that this dictionary's table data gives.
     */
    public int getValueColumnIndex(DataModel model) {
        return valueColumnIndex;
    }

    /**
     * Forgets the entries read last, so that the next lookup reads the rows again.
     */
    public void reset() {
        entries = null;
    }

    /**
     * The table data whose rows give the entries in this calculation.
     */
    protected abstract TableData asTableData(Calculator c);

    /**
     * Whether the entries read last may be used again: they were read, and from table data that
     * shares its data (a DB query marked shared).
     */
    protected boolean isShareAvailable(Calculator c) {
        // The calculator is not consulted, so shared entries serve every calculation until reset.
        return entries != null && fromSharedTableData;
    }

    public Object get(Object key, Calculator c) {
        List list = entryList(c);
        for (int i = 0; i < list.size(); i++) {
            Dictionary.MV entry = (Dictionary.MV) list.get(i);
            // The first entry with an equal model wins, so a later duplicate key is never
            // returned.
            if (ComparatorUtils.equals(entry.getModel(), key)) {
                return entry.getView();
            }
        }
        // This gives null both for a missing key and for a key whose view is null.
        return null;
    }

    public Iterator entrys(Calculator c) {
        return entryList(c).iterator();
    }

    /**
     * The entries from index start (counting from 0) up to, not including, end.
     */
    public Iterator entrys(Calculator c, int start, int end) {
        List list = entryList(c);
        // The bounds are clamped to the list. On 3 entries, start -2 and end 5 give all 3, and
        // start 4 gives none.
        int from = Math.max(0, start);
        int to = Math.min(list.size(), end);
        // subList is a view of the cached list, not a copy.
        return (from < to ? list.subList(from, to) : new ArrayList()).iterator();
    }

    /**
     * Reads the entries; a row that can't be read ends the list with the rows before it.
     */
    private List entryList(Calculator c) {
        if (c == null) {
            // A default calculator is made when none is given.
            c = Calculator.createCalculator();
        }
        if (isShareAvailable(c)) {
            return entries;
        }
        TableData tableData = asTableData(c);
        List list = new ArrayList();
        // Missing table data reads as an empty model, so the dictionary is then empty.
        DataModel model = tableData == null ? DataModel.EMPTY_DATAMODEL : tableData.createDataModel(c);
        try {
            int rowCount = model.getRowCount();
            for (int row = 0; row < rowCount; row++) {
                // The column indexes are asked of the model, so an override can choose them from
                // the model's columns.
                list.add(new Dictionary.MV(model.getValueAt(row, getKeyColumnIndex(model)), model.getValueAt(row, getValueColumnIndex(model))));
            }
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                // The model is released even when reading fails. A failed release is only logged,
                // so the entries are still returned.
                model.release();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        // The entries are stored even for data that is not shared, but isShareAvailable then
        // refuses to reuse them.
        entries = list;
        // Whether the next lookup may reuse these entries depends on the table data they were just
        // read from.
        fromSharedTableData = tableData instanceof DBTableData && ((DBTableData) tableData).isShareTableData();
        return list;
    }

    /**
     * Reads the columns from "FormulaDictAttr" (counting from 1) and the condition.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "FormulaDictAttr".equals(reader.getTagName())) {
            // XML counts columns from 1 and the fields from 0. Missing attributes give columns 0
            // and 1.
            keyColumnIndex = reader.getAttrAsInt("keyColumnIndex", 1) - 1;
            valueColumnIndex = reader.getAttrAsInt("valueColumnIndex", 2) - 1;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The +1 undoes the -1 of readXML, so a written dictionary reads back with the same
        // indexes.
        writer.startTAG("FormulaDictAttr")
                .attr("keyColumnIndex", keyColumnIndex + 1)
                .attr("valueColumnIndex", valueColumnIndex + 1)
                .end();
    }

    public boolean equals(Object obj) {
        return obj instanceof FormulaDisplayDictionary
                && super.equals(obj)
                && ((FormulaDisplayDictionary) obj).keyColumnIndex == keyColumnIndex
                && ((FormulaDisplayDictionary) obj).valueColumnIndex == valueColumnIndex;
    }

    /**
     * The copy reads its entries afresh.
     */
    public Object clone() throws CloneNotSupportedException {
        FormulaDisplayDictionary cloned = (FormulaDisplayDictionary) super.clone();
        // The copy would otherwise share the original's list. fromSharedTableData may stay true,
        // but isShareAvailable also needs entries.
        cloned.entries = null;
        return cloned;
    }
}
