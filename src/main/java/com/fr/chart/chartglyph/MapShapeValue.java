package com.fr.chart.chartglyph;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * A named area of a map: a scatter mark (mark type 0) at its first point, or otherwise the
 * regions of the map picture that its points are clicked in.
 * In XML: {@code <ShapeValue name="..." markType="1" points="x,y;x,y"/>}.
 */
public class MapShapeValue implements XMLReadable {

    public static final String XML_TAG = "ShapeValue";

    private String name;
    private int markType;
    private Point[] shape = new Point[0];

    public String getName() {
        return name;
    }

    public int getMarkType() {
        return markType;
    }

    public Point[] getShape() {
        return shape;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
            markType = reader.getAttrAsInt("markType", 0);
            List points = new ArrayList();
            // No points attribute gives an empty string, whose split is one empty part, and so no
            // points.
            String text = reader.getAttrAsString("points", "");
            String[] pairs = text.split(";");
            for (int i = 0; i < pairs.length; i++) {
                String[] xy = pairs[i].split(",");
                // A part without exactly two numbers, such as "5" or a trailing ";", is skipped. A
                // number that is not an integer stops the read with a NumberFormatException.
                // "1,2;3,4" gives two points.
                if (xy.length == 2) {
                    points.add(new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim())));
                }
            }
            shape = (Point[]) points.toArray(new Point[points.size()]);
        }
    }
}
