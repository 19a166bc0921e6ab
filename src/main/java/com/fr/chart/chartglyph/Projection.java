package com.fr.chart.chartglyph;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * An oblique projection of chart space onto the plane: x and y stay as they are, and depth, the
 * negative z, moves a point right and up along a slanted axis, shortened by a ratio.
 */
public class Projection implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    private static final double DEFAULT_ANGLE = 45;
    private static final double DEFAULT_RATIO = 0.5;

    /**
     * The angle of the depth axis above the horizontal, in degrees.
     */
    private double angle = DEFAULT_ANGLE;
    /**
     * How much of its length a depth keeps on the plane.
     */
    private double ratio = DEFAULT_RATIO;

    /**
     * The point on the plane of (x, y, z); z is 0 at the front and negative behind it.
     */
    public Point2D projectee(double x, double y, double z) {
        // The depth behind the front is -z, shortened by the ratio. At 45 degrees and ratio 0.5, z
        // = -20 gives depth 10, which moves the point about 7.07 right and 7.07 up (screen y grows
        // downward).
        double depth = -z * ratio;
        double radians = Math.toRadians(angle);
        return new Point2D.Double(x + depth * Math.cos(radians), y - depth * Math.sin(radians));
    }

    /**
     * The x on the plane of the point (x, y) at the depth behind the front.
     */
    public double projecteeRX(double x, double y, double deep) {
        // The depth is given as a positive distance behind the front, so it is passed as a
        // negative z.
        return projectee(x, y, -deep).getX();
    }

    /**
     * The y on the plane of the point (x, y) at the depth behind the front.
     */
    public double projecteeRY(double x, double y, double deep) {
        return projectee(x, y, -deep).getY();
    }

    /**
     * The depth whose projection on the plane is as long as the base.
     */
    public int projecteeDeep(int deepBase) {
        // Undoes the shortening: base 10 at ratio 0.5 gives depth 20.
        return (int) Math.round(deepBase / ratio);
    }

    /**
     * {"angle", "ratio"}.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        js.put("angle", angle);
        js.put("ratio", ratio);
        return js;
    }

    public boolean equals(Object ob) {
        // Angle and ratio are compared exactly, as doubles.
        return ob instanceof Projection && ((Projection) ob).angle == this.angle && ((Projection) ob).ratio == this.ratio;
    }

    public int hashCode() {
        // Equal projections share angle and ratio, so they hash alike: 45 and 0.5 give 1395.
        return (int) (angle * 31 + ratio);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
