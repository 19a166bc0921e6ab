package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.Utils;
import com.fr.chart.base.GlyphUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The axis of a radar chart: one spoke per category from the centre, the first straight up and
 * the others clockwise at even angles; a value lies on its category's spoke at its distance from
 * the minimum, the maximum at the end of the spoke. The grid joins the points of each main unit
 * into a polygon. The category labels are written beyond the spoke ends.
 */
public class RadarAxisGlyph extends AxisGlyph {

    private static final long serialVersionUID = 1L;
    /**
     * The space between a spoke's end and its label.
     */
    private static final double LABEL_GAP = 4.0;

    private List categoryLabelList = new ArrayList();
    private Point2D center = new Point2D.Double();
    private double maxLabelWidth;
    private double maxLabelHeight;

    public void addCategoryLabel(Object label) {
        categoryLabelList.add(label);
    }

    /**
     * Measures the category labels, which take room around the spokes.
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int resolution) {
        // Reset first, so hidden labels take no room.
        maxLabelWidth = 0;
        maxLabelHeight = 0;
        if (!isShowAxisLabel) {
            return;
        }
        for (int i = 0; i < categoryLabelList.size(); i++) {
            Dimension2D dim = getAxisLabelDim(Utils.objectToString(categoryLabelList.get(i)), resolution);
            maxLabelWidth = Math.max(maxLabelWidth, dim.getWidth());
            maxLabelHeight = Math.max(maxLabelHeight, dim.getHeight());
        }
    }

    /**
     * Lays the axis out in the bounds: centred, the spokes as long as the bounds allow with the
     * labels around them.
     */
    public void init(Rectangle2D axisBounds) {
        this.bounds = axisBounds;
        // The centre is in the bounds' own coordinates, measured from their corner.
        center = new Point2D.Double(axisBounds.getWidth() / 2, axisBounds.getHeight() / 2);
        // For example, bounds 400 by 300 with labels at most 60 wide and 20 high give radii 136
        // and 126, so each spoke is 126 long.
        double radiusX = axisBounds.getWidth() / 2 - maxLabelWidth - LABEL_GAP;
        double radiusY = axisBounds.getHeight() / 2 - maxLabelHeight - LABEL_GAP;
        // Held at 0 when the labels take more room than the bounds.
        axisLength = Math.max(0, Math.min(radiusX, radiusY));
        originPoint = center;
    }

    /**
     * The centre, where the minimum lies.
     */
    public Point2D getOrigin() {
        // A copy, so callers cannot move the centre.
        return (Point2D) center.clone();
    }

    /**
     * The point of the value, held within the range, on the category's spoke.
     */
    public Point2D getPointInBounds(int categoryIndex, double value) {
        // Values outside the range are held to its ends. unitLength turns a distance in value into
        // a distance on the spoke.
        double clamped = Math.max(minValue, Math.min(maxValue, value));
        double radius = (clamped - minValue) * unitLength;
        double angle = getAngle(categoryIndex);
        // Screen y grows downward, so -90 degrees points up and larger angles turn clockwise.
        return new Point2D.Double(center.getX() + radius * Math.cos(angle), center.getY() + radius * Math.sin(angle));
    }

    private double getAngle(int categoryIndex) {
        // At least 1, so an axis with no categories does not divide by zero. With 4 categories the
        // spokes point up, right, down and left.
        int count = Math.max(1, categoryLabelList.size());
        return -Math.PI / 2 + 2 * Math.PI * categoryIndex / count;
    }

    private GeneralPath getPolygon(double value) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < categoryLabelList.size(); i++) {
            Point2D p = getPointInBounds(i, value);
            if (i == 0) {
                path.moveTo((float) p.getX(), (float) p.getY());
            } else {
                path.lineTo((float) p.getX(), (float) p.getY());
            }
        }
        path.closePath();
        return path;
    }

    /**
     * Draws the polygon of each main unit above the minimum, up to the maximum.
     */
    public void drawAxisGrid(Graphics g) {
        // No grid without a style, a color, a positive unit or at least one spoke. A unit of 0 or
        // less would never reach the maximum.
        if (getMainGridStyle() == 0 || getMainGridColor() == null || getMainUnit() <= 0 || categoryLabelList.isEmpty()) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke oldStroke = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();
        g2d.setStroke(GraphHelper.getStroke(getMainGridStyle()));
        g2d.setPaint(getMainGridColor());
        // Starts one unit out, since the minimum is the centre alone. The maximum gets a polygon
        // only when the steps land on it.
        for (double value = minValue + getMainUnit(); value <= maxValue; value += getMainUnit()) {
            g2d.draw(getPolygon(value));
        }
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    /**
     * Fills every other band between the polygons of the main units with the color, the first
     * band (around the centre) included.
     */
    public void paintRadarBackground(Graphics2D g2d, Color color) {
        if (getMainUnit() <= 0 || categoryLabelList.isEmpty()) {
            return;
        }
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(color);
        int band = 0;
        // Bands are counted from 0 at the centre, and even ones are filled.
        for (double value = minValue; value < maxValue; value += getMainUnit(), band++) {
            if (band % 2 == 0) {
                // The last band is cut at the maximum. A range of 0 to 25 with unit 10 gives bands
                // 0-10, 10-20 and 20-25, and the first and third are filled.
                Area area = new Area(getPolygon(Math.min(value + getMainUnit(), maxValue)));
                // Taking away the inner polygon leaves a ring. For the first band the inner
                // polygon is the centre alone and takes nothing away.
                area.subtract(new Area(getPolygon(value)));
                g2d.fill(area);
            }
        }
        g2d.setPaint(oldPaint);
    }

    /**
     * Draws the spokes and writes the category labels beyond their ends.
     */
    protected void drawAxisLine(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        if (getLineColor() != null && getLineStyle() != 0) {
            Stroke oldStroke = g2d.getStroke();
            Paint oldPaint = g2d.getPaint();
            g2d.setStroke(GraphHelper.getStroke(getLineStyle()));
            g2d.setPaint(getLineColor());
            for (int i = 0; i < categoryLabelList.size(); i++) {
                // Each spoke runs from the centre to the maximum.
                g2d.draw(new Line2D.Double(center, getPointInBounds(i, maxValue)));
            }
            g2d.setStroke(oldStroke);
            g2d.setPaint(oldPaint);
        }
        if (!isShowAxisLabel) {
            return;
        }
        for (int i = 0; i < categoryLabelList.size(); i++) {
            String label = Utils.objectToString(categoryLabelList.get(i));
            Dimension2D dim = getAxisLabelDim(label, resolution);
            double angle = getAngle(i);
            // The label's centre sits beyond the spoke's end by the gap plus half its size, along
            // the spoke's direction, so the label clears the end. The width is used for x and the
            // height for y.
            double x = center.getX() + (axisLength + LABEL_GAP + dim.getWidth() / 2) * Math.cos(angle);
            double y = center.getY() + (axisLength + LABEL_GAP + dim.getHeight() / 2) * Math.sin(angle);
            GlyphUtils.drawStrings(g2d, label,
                    textAttr, new Rectangle2D.Double(x - dim.getWidth() / 2, y - dim.getHeight() / 2, dim.getWidth(), dim.getHeight()), resolution);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        RadarAxisGlyph cloned = (RadarAxisGlyph) super.clone();
        // The copy gets its own list holding the same labels, and its own centre.
        cloned.categoryLabelList = new ArrayList(categoryLabelList);
        cloned.center = (Point2D) center.clone();
        return cloned;
    }
}
