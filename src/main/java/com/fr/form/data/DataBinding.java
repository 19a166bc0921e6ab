package com.fr.form.data;

import com.fr.base.FRContext;
import com.fr.data.impl.NameTableData;
import com.fr.form.ui.WidgetValue;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a widget's value to a column of a named table data: a single value is the column's first
 * value, a multiple one all of its values.
 */
public class DataBinding implements XMLable {

    private String dataSourceName;
    private String dataBindingKey;

    public DataBinding() {
    }

    /**
     * @param dataBindingKey the name of the column
     */
    public DataBinding(String dataSourceName, String dataBindingKey) {
        this.dataSourceName = dataSourceName;
        this.dataBindingKey = dataBindingKey;
    }

    /**
     * The binding written as "tableDataName,columnName"; null for a text without a comma.
     */
    public static DataBinding String2DataBinding(String text) {
        // Only the first comma splits the text, so "t,a,b" binds column "a,b" of table "t". Both
        // parts are trimmed.
        int index = text == null ? -1 : text.indexOf(',');
        if (index < 0) {
            return null;
        }
        return new DataBinding(text.substring(0, index).trim(), text.substring(index + 1).trim());
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public String getDataBindingKey() {
        return dataBindingKey;
    }

    /**
     * The bound value for the widget: the column's first value (null when there is none), or,
     * for a multiple widget, all of its values, each once when repeats are removed. The column is
     * read once per cache.
     */
    public Object getBindingValue(WidgetValue.WidgetValueInfo info, Calculator c, JSONObject attrSourceCache) {
        try {
            JSONArray column = readColumn(c, attrSourceCache);
            if (!info.isMultiple()) {
                // A missing table or column gives an empty column, and so null.
                return column.length() == 0 ? null : column.get(0);
            }
            List values = new ArrayList();
            for (int i = 0; i < column.length(); i++) {
                Object item = column.get(i);
                // Repeats are found with equals through List.contains. The first occurrence keeps
                // its place.
                if (!info.isRemoveRepeat() || !values.contains(item)) {
                    values.add(item);
                }
            }
            return values.toArray();
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    private JSONArray readColumn(Calculator c, JSONObject attrSourceCache) throws JSONException {
        // The cache key has the same "table,column" form as the text form. Bindings with equal
        // names share one read.
        String key = dataSourceName + "," + dataBindingKey;
        if (attrSourceCache != null && attrSourceCache.has(key)) {
            return attrSourceCache.getJSONArray(key);
        }
        JSONArray column = new JSONArray();
        DataModel model = new NameTableData(dataSourceName).createDataModel(c);
        try {
            int columnIndex = -1;
            for (int i = 0; i < model.getColumnCount(); i++) {
                if (ComparatorUtils.equals(dataBindingKey, model.getColumnName(i))) {
                    columnIndex = i;
                    break;
                }
            }
            // columnIndex stays -1 when no column has the name, which gives an empty column. That
            // empty column is still cached.
            for (int row = 0; columnIndex >= 0 && row < model.getRowCount(); row++) {
                column.put(model.getValueAt(row, columnIndex));
            }
            model.release();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // Empty and partial columns are cached as well, so widgets sharing the cache never read
        // the table data again.
        if (attrSourceCache != null) {
            attrSourceCache.put(key, column);
        }
        return column;
    }

    /**
     * Reads the names from the current element's attributes.
     */
    public void readXML(XMLableReader reader) {
        // Only attributes are read; a missing attribute gives null.
        if (reader.isAttr()) {
            dataSourceName = reader.getAttrAsString("dataSourceName", null);
            dataBindingKey = reader.getAttrAsString("dataBindingKey", null);
        }
    }

    /**
     * Writes the names as attributes of the element that the caller started.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Null names are left out, and reading the element back gives null again.
        if (dataSourceName != null) {
            writer.attr("dataSourceName", dataSourceName);
        }
        if (dataBindingKey != null) {
            writer.attr("dataBindingKey", dataBindingKey);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof DataBinding
                && ComparatorUtils.equals(dataSourceName, ((DataBinding) obj).dataSourceName)
                && ComparatorUtils.equals(dataBindingKey, ((DataBinding) obj).dataBindingKey);
    }

    /**
     * This is a field copy; both fields are immutable Strings.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
