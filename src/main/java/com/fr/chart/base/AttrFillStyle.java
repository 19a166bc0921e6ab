/*
 * Keeps an ordered list of fill colors, filled either by addFillColor or by readXML with one color
 * per OColor child. writeXML writes the colors back as one OColor per color, holding its ARGB
 * value. toJSONObject gives the web client the same colors as six-digit hex strings without alpha.
 * Equality compares the lists, and clone gives the copy its own list, so adding a color to one
 * does not change the other.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The colors a plot fills its series with, taken in turn; none leaves the default colors.
 */
public class AttrFillStyle implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrFillStyle";

    /**
     * Raw list whose entries are always Color, since addFillColor and readXML add only colors; its
     * order is the order the colors are taken in.
     */
    private List colorList = new ArrayList();

    public int getColorSize() {
        return colorList.size();
    }

    public Color getColorIndex(int index) {
        return (Color) colorList.get(index);
    }

    public void addFillColor(Color color) {
        colorList.add(color);
    }

    /**
     * The colors, in turn; null without any.
     */
    public Color[] getColors() {
        return colorList.isEmpty() ? null : (Color[]) colorList.toArray(new Color[colorList.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "OColor".equals(reader.getTagName())) {
            // The second argument true keeps the alpha byte of colvalue, so a value that writeXML
            // wrote from getRGB reads back as the same color, transparency included; a missing
            // attribute gives 0, fully transparent black.
            colorList.add(new Color(reader.getAttrAsInt("colvalue", 0), true));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < colorList.size(); i++) {
            // getRGB packs alpha into the high byte, so an opaque red is written as -65536.
            writer.startTAG("OColor").attr("colvalue", getColorIndex(i).getRGB()).end();
        }
        writer.end();
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = new JSONObject();
        JSONArray colors = new JSONArray();
        for (int i = 0; i < colorList.size(); i++) {
            // The mask drops alpha: opaque red 0xFFFF0000 becomes 0xFF0000 and is written
            // "#ff0000", and a half-transparent color loses its transparency here.
            colors.put(String.format("#%06x", getColorIndex(i).getRGB() & 0xFFFFFF));
        }
        js.put("colorList", colors);
        return js;
    }

    public boolean equals(Object ob) {
        return ob instanceof AttrFillStyle && ComparatorUtils.equals(((AttrFillStyle) ob).colorList, colorList);
    }

    public Object clone() throws CloneNotSupportedException {
        AttrFillStyle cloned = (AttrFillStyle) super.clone();
        // The copy gets its own list; the Color objects themselves are shared, and a Color cannot
        // be changed once made.
        cloned.colorList = new ArrayList(colorList);
        return cloned;
    }
}
