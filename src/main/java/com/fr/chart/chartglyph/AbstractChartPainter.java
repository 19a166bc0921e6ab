package com.fr.chart.chartglyph;

import com.fr.base.AbstractPainter;
import com.fr.general.ComparatorUtils;
import com.fr.general.NameObject;
import com.fr.stable.FCloneable;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell value holding named charts (or their glyphs), one of them selected: the one shown.
 */
public abstract class AbstractChartPainter extends AbstractPainter {

    private static final long serialVersionUID = 1L;

    /**
     * The named objects, NameObjects in their order.
     */
    protected List nameObjectList = new ArrayList();
    /**
     * Kept as set or read. Nothing here holds it within the list's size, not even when the list is
     * cleared.
     */
    private int selectedIndex;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void removeAllNameObject() {
        nameObjectList.clear();
    }

    /**
     * The names of the objects and the selected one, for the web page of the size.
     */
    public JSONObject toJSONObject(Repository repo, int width, int height) throws JSONException {
        JSONObject js = new JSONObject();
        JSONArray names = new JSONArray();
        for (int i = 0; i < nameObjectList.size(); i++) {
            // The list must hold only NameObjects; anything else throws ClassCastException here
            // and in clone.
            names.put(((NameObject) nameObjectList.get(i)).getName());
        }
        js.put("names", names);
        js.put("selectedIndex", selectedIndex);
        js.put("width", width);
        js.put("height", height);
        return js;
    }

    /**
     * Reads the selected index from the "SelectedIndex" element.
     */
    public void readXML(XMLableReader reader) {
        // Only the selected index is read here. The named objects are not read back by this
        // method.
        if (reader.isChildNode() && "SelectedIndex".equals(reader.getTagName())) {
            // A missing value attribute reads as 0.
            selectedIndex = reader.getAttrAsInt("value", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only the selected index is written; the named objects are not.
        writer.startTAG("SelectedIndex").attr("value", selectedIndex).end();
    }

    public boolean equals(Object ob) {
        // Equal only with the same selected index and named objects by ComparatorUtils, so a
        // differing selection alone makes two painters unequal.
        return ob instanceof AbstractChartPainter && ((AbstractChartPainter) ob).selectedIndex == selectedIndex
                && ComparatorUtils.equals(((AbstractChartPainter) ob).nameObjectList, nameObjectList);
    }

    /**
     * The copy has its own list, with copies of the objects that can be copied.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractChartPainter cloned = (AbstractChartPainter) super.clone();
        // A new list, so adding to or removing from the copy leaves this one alone.
        cloned.nameObjectList = new ArrayList();
        for (int i = 0; i < nameObjectList.size(); i++) {
            NameObject nameObject = (NameObject) nameObjectList.get(i);
            Object object = nameObject.getObject();
            // Objects that are not FCloneable stay shared between this painter and the copy.
            if (object instanceof FCloneable) {
                object = ((FCloneable) object).clone();
            }
            cloned.nameObjectList.add(new NameObject(nameObject.getName(), object));
        }
        return cloned;
    }
}
