/*
 * Base glyph for map plots, with a static helper that writes shape outlines into JSON for the web
 * client. putPathMap2Json walks the map's shape names in reading order and looks up each outline
 * in shapePaths. toSVGPath turns each outline into path text, and number formats every coordinate.
 */
package com.fr.chart.chartglyph;

import com.fr.stable.web.Device;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.Iterator;
import java.util.Map;

/**
 * The glyph of a map plot, with the forms of its shapes for the web client.
 */
public abstract class MapPlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = 1L;

    /**
     * Puts the shapes under "shapes", in the map's order: each with its "name" and its "path" in
     * SVG path form (M, L, Q, C and Z commands). Mobile clients get whole-pixel coordinates.
     */
    public static void putPathMap2Json(Device device, MapAttr mapAttr, Map shapePaths, JSONObject js)
            throws JSONException {
        // A null device counts as not mobile, so its coordinates keep their fractions.
        boolean round = device != null && device.isMobile();
        JSONArray shapes = new JSONArray();
        for (Iterator it = mapAttr.shapeValuesIterator(); it.hasNext(); ) {
            String name = (String) it.next();
            Shape shape = (Shape) shapePaths.get(name);
            // A name with no outline is skipped. Outlines in shapePaths that the map does not name
            // are never written.
            if (shape == null) {
                continue;
            }
            JSONObject shapeJS = new JSONObject();
            shapeJS.put("name", name);
            shapeJS.put("path", toSVGPath(shape, round));
            shapes.put(shapeJS);
        }
        js.put("shapes", shapes);
    }

    private static String toSVGPath(Shape shape, boolean round) {
        StringBuffer sb = new StringBuffer();
        // Six slots hold the up to three points that currentSegment fills for a cubic segment.
        double[] coords = new double[6];
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(coords);
            // count is the number of points the segment carries. A close segment carries none and
            // writes only its letter.
            int count = 0;
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    sb.append('M');
                    count = 1;
                    break;
                case PathIterator.SEG_LINETO:
                    sb.append('L');
                    count = 1;
                    break;
                case PathIterator.SEG_QUADTO:
                    sb.append('Q');
                    count = 2;
                    break;
                case PathIterator.SEG_CUBICTO:
                    sb.append('C');
                    count = 3;
                    break;
                default:
                    sb.append('Z');
                    break;
            }
            // Coordinates follow the letter directly and are separated by single spaces, with no
            // separator before the next letter: a square comes out as "M0 0L10 0L10 10Z".
            for (int i = 0; i < count * 2; i++) {
                sb.append(i == 0 ? "" : " ").append(number(coords[i], round));
            }
        }
        return sb.toString();
    }

    private static String number(double value, boolean round) {
        // Whole values print without ".0", so 3.0 becomes "3". When rounding, Math.round takes
        // halves upward: 2.5 gives "3" and -2.5 gives "-2".
        if (round || value == Math.rint(value)) {
            return String.valueOf(Math.round(value));
        }
        // Other values use Java's double text, which may take exponent form, e.g. 1.0E-4.
        return String.valueOf(value);
    }
}
