package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * The mark drawn at a data point of a line or a legend: a small shape of a given size, centred on
 * the point and filled with its background.
 */
public abstract class Marker implements XMLable {

    private static final long serialVersionUID = 1L;
    /**
     * Also the size taken when an Attr child has no size.
     */
    private static final double DEFAULT_SIZE = 8;

    private double size = DEFAULT_SIZE;
    private Background background;

    /**
     * The name of this kind of marker, as MarkerFactory knows it.
     */
    public abstract String getMarkerType();

    /**
     * The marker's shape, of width and height size, centred on (x, y); null for no shape.
     */
    protected abstract Shape createShape(double x, double y, double size);

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * Paints the marker centred on (x, y); nothing without a background or a shape.
     */
    public void paint(Graphics g, double x, double y) {
        // The shape is made anew at each paint, so a change of size shows at the next paint.
        Shape shape = createShape(x, y, size);
        if (background != null && shape != null) {
            background.paint(g, shape);
        }
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("size", size);
        if (background != null) {
            js.put("background", ChartBaseUtils.background2JS(repo, background));
        }
        return js;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attr".equals(tagName)) {
                // Without a size attribute the marker goes back to 8, not to its size before the
                // read.
                this.size = reader.getAttrAsDouble("size", DEFAULT_SIZE);
            } else if ("Background".equals(tagName)) {
                this.background = BaseXMLUtils.readBackground(reader);
            }
        }
    }

    /**
     * Writes the size and the background; MarkerFactory writes the element around them.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Must stay the Attr child and Background that readXML looks for.
        writer.startTAG("Attr").attr("size", size).end();
        BaseXMLUtils.writeBackground(writer, background);
    }

    public boolean equals(Object ob) {
        // The classes must match, so a round and a square marker of the same size and background
        // are not equal.
        return ob instanceof Marker && ob.getClass() == this.getClass()
                && ((Marker) ob).size == this.size
                && ComparatorUtils.equals(((Marker) ob).background, this.background);
    }

    public Object clone() throws CloneNotSupportedException {
        Marker cloned = (Marker) super.clone();
        if (background != null) {
            // Gives the clone its own background, so changing one marker's fill leaves the other's
            // alone.
            cloned.background = (Background) background.clone();
        }
        return cloned;
    }
}
