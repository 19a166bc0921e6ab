package com.fr.chart.chartglyph;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A plot of meters side by side, each taking an equal share of the bounds' width.
 */
public class MeterPlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = 1L;

    private List meters = new ArrayList();

    public void addMeter(Meter meter) {
        meters.add(meter);
    }

    public int getMeterCount() {
        return meters.size();
    }

    public Meter getMeter(int index) {
        return (Meter) meters.get(index);
    }

    /**
     * A meter has no axes.
     */
    public void layoutAxisGlyph(int resolution) {
    }

    /**
     * Gives each meter its share of the bounds, in the coordinates of the bounds' corner.
     */
    public void layoutDataSeriesGlyph(int resolution) {
        int count = meters.size();
        // With no meters the width stays 0 rather than dividing by zero. For example, bounds 300
        // wide with 3 meters give each a share 100 wide, at x 0, 100 and 200.
        double width = count == 0 ? 0 : getBounds().getWidth() / count;
        for (int i = 0; i < count; i++) {
            getMeter(i).setBounds(new Rectangle2D.Double(i * width, 0, width, getBounds().getHeight()));
        }
    }

    public void draw(Graphics g, int resolution) {
        drawInfo(g);
        // The meters' bounds are relative to the plot's corner, so the graphics is moved there
        // first. The int casts drop fractions, and the same casts undo the move below.
        g.translate((int) getBounds().getX(), (int) getBounds().getY());
        for (int i = 0; i < meters.size(); i++) {
            getMeter(i).draw(g, resolution);
        }
        g.translate(-(int) getBounds().getX(), -(int) getBounds().getY());
    }

    public String getPlotGlyphType() {
        return "MeterPlotGlyph";
    }

    public Object clone() throws CloneNotSupportedException {
        MeterPlotGlyph cloned = (MeterPlotGlyph) super.clone();
        // The copy gets its own list of cloned meters, so laying out one plot never moves the
        // other's meters.
        cloned.meters = new ArrayList();
        for (int i = 0; i < meters.size(); i++) {
            cloned.meters.add(getMeter(i).clone());
        }
        return cloned;
    }
}
