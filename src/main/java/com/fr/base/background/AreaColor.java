/*
 * Holds one value band's bounds and colour, exported as JSON and saved as an AreaColor element
 * whose single Attr child carries every field. When the colour is null, both toJSONObject and
 * writeXML leave it out.
 */
package com.fr.base.background;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;

/**
 * The color of a band of values, from min to max; the bounds may be given in either order.
 */
public class AreaColor implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AreaColor";

    private double min;
    private double max;
    private Color areaColor;

    public AreaColor() {
    }

    public AreaColor(double min, double max, Color areaColor) {
        this.min = min;
        this.max = max;
        this.areaColor = areaColor;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public Color getAreaColor() {
        return areaColor;
    }

    /**
     * {"min", "max", "color": "#rrggbb", "alpha": 0 to 1}.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        js.put("min", min);
        js.put("max", max);
        if (areaColor != null) {
            // getRGB packs alpha into the top byte, so the mask keeps only RGB and %06x zero-pads
            // it; Color(255,0,0,128) gives "#ff0000" with alpha 128/255.0 ≈ 0.502.
            js.put("color", String.format("#%06x", areaColor.getRGB() & 0xFFFFFF));
            js.put("alpha", areaColor.getAlpha() / 255.0);
        }
        return js;
    }

    /**
     * Reads the bounds and the color from the "Attr" child.
     */
    public void readXML(XMLableReader reader) {
        // Only an Attr child is read; any other node is ignored, and missing bounds fall back to
        // 0.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            min = reader.getAttrAsDouble("min", 0);
            max = reader.getAttrAsDouble("max", 0);
            areaColor = reader.getAttrAsColor("color", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("min", min).attr("max", max);
        if (areaColor != null) {
            // The packed ARGB int is written, alpha included.
            writer.attr("color", areaColor.getRGB());
        }
        // The first end closes Attr and the second closes AreaColor, so the two calls must stay in
        // this order.
        writer.end();
        writer.end();
    }

    /**
     * Bounds are compared with ==, so a NaN bound never equals itself, while 0.0 and -0.0 count as
     * equal.
     */
    public boolean equals(Object ob) {
        return ob instanceof AreaColor
                && ((AreaColor) ob).min == this.min
                && ((AreaColor) ob).max == this.max
                && ComparatorUtils.equals(((AreaColor) ob).areaColor, this.areaColor);
    }

    /**
     * The copy is shallow, so it shares the same Color instance.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
