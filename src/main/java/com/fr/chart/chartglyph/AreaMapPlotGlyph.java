/*
 * Draws a map plot. putAreaValue records one value per area name. layoutDataSeriesGlyph passes the
 * lowest and highest of these values to hotAreaColor. draw stretches the map image over the bounds
 * and fills each named shape that has a value in the color for that value. Values should be put
 * before layout so that the color range matches what draw uses.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A plot of a map: its picture stretched over the bounds, each area of it that has a value
 * filled in the color the value falls in.
 */
public class AreaMapPlotGlyph extends MapPlotGlyph {

    private static final long serialVersionUID = 1L;

    private MapAttr mapAttr;
    private MapHotAreaColor hotAreaColor = new MapHotAreaColor();
    private Map areaValues = new HashMap();

    public void setMapAttr(MapAttr mapAttr) {
        this.mapAttr = mapAttr;
    }

    public MapHotAreaColor getHotAreaColor() {
        return hotAreaColor;
    }

    public void setHotAreaColor(MapHotAreaColor hotAreaColor) {
        this.hotAreaColor = hotAreaColor;
    }

    /**
     * The value shown in the area of the name.
     */
    public void putAreaValue(String areaName, double value) {
        areaValues.put(areaName, new Double(value));
    }

    /**
     * A map has no axes.
     */
    public void layoutAxisGlyph(int resolution) {
    }

    /**
     * Spreads the colors over the range of the areas' values.
     */
    public void layoutDataSeriesGlyph(int resolution) {
        // These start at opposite extremes so that the first value sets both. For example, values
        // 3 and 8 give min 3 and max 8.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (Iterator it = areaValues.values().iterator(); it.hasNext(); ) {
            double value = ((Double) it.next()).doubleValue();
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        // With no values the extremes are left unused, so the color range keeps whatever it had
        // before.
        if (!areaValues.isEmpty()) {
            hotAreaColor.refreshMinMax(min, max);
        }
    }

    public void draw(Graphics g, int resolution) {
        // The info is drawn before the image check, so it appears even when there is no map image.
        drawInfo(g);
        Image image = mapAttr == null ? null : mapAttr.getMapImage();
        if (image == null) {
            return;
        }
        // This works on a copy of the graphics, so the translate and scale do not leak to the
        // caller; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.translate(getBounds().getX(), getBounds().getY());
        // For example, bounds 400 wide and an image 200 wide give scaleX 2.
        double scaleX = getBounds().getWidth() / image.getWidth(null);
        double scaleY = getBounds().getHeight() / image.getHeight(null);
        g2d.drawImage(image, AffineTransform.getScaleInstance(scaleX, scaleY), null);
        // The image is drawn with its own transform. The context is then scaled so that shape
        // points, given in image pixels, land on the stretched image.
        g2d.scale(scaleX, scaleY);
        Paint oldPaint = g2d.getPaint();
        for (Iterator it = mapAttr.shapeValuesIterator(); it.hasNext(); ) {
            String name = (String) it.next();
            Double value = (Double) areaValues.get(name);
            MapShapeValue shape = mapAttr.getShapeValue(name);
            // Areas with no value, or with no shape points, are left as the image shows them.
            if (value == null || shape == null || shape.getShape() == null) {
                continue;
            }
            Polygon polygon = new Polygon();
            for (int i = 0; i < shape.getShape().length; i++) {
                polygon.addPoint(shape.getShape()[i].x, shape.getShape()[i].y);
            }
            Color color = hotAreaColor.getColorWithValue(value.doubleValue());
            g2d.setPaint(color);
            g2d.fill(polygon);
        }
        g2d.setPaint(oldPaint);
        g2d.dispose();
    }

    public String getPlotGlyphType() {
        return "MapPlotGlyph";
    }
}
