package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A series of a plot: its data points, one per category, and the glyph that draws the series as
 * a whole (a line, an area).
 */
public class DataSeries implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int seriesIndex;
    /**
     * Holds only DataPoints, in the order added; getDataPoint casts each back.
     */
    private List dataPoints = new ArrayList();
    private Glyph drawImpl;
    private String seriesName = "";
    private boolean seriesDragEnable;
    private List trendLines = new ArrayList();

    /**
     * The index is fixed here; the class has no setter for it.
     */
    public DataSeries(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void addDataPoint(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }

    public int getDataPointCount() {
        return dataPoints.size();
    }

    public DataPoint getDataPoint(int index) {
        return (DataPoint) dataPoints.get(index);
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public boolean isSeriesDragEnable() {
        return seriesDragEnable;
    }

    public void setSeriesDragEnable(boolean seriesDragEnable) {
        this.seriesDragEnable = seriesDragEnable;
    }

    /**
     * Adds a trend line fitted through the series, drawn over its points.
     */
    public void addTrendLine(FoldLine trendLine) {
        trendLines.add(trendLine);
    }

    public void clearTrendLines() {
        trendLines.clear();
    }

    public Glyph getDrawImpl() {
        return drawImpl;
    }

    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    /**
     * Draws the series' glyph, then its points over it.
     */
    public void draw(Graphics g, int resolution) {
        // Later drawing lies over earlier: the series glyph first, then each point in the order
        // added, then the trend lines.
        if (drawImpl != null) {
            drawImpl.draw(g, resolution);
        }
        for (int i = 0; i < dataPoints.size(); i++) {
            getDataPoint(i).draw(g, resolution);
        }
        for (int i = 0; i < trendLines.size(); i++) {
            ((FoldLine) trendLines.get(i)).draw(g, resolution);
        }
    }

    /**
     * Writes the labels of the points that have one, each after the line leading to it, drawn
     * in the label's color.
     */
    public void drawLabel(Graphics g, int resolution) {
        // g must be a Graphics2D.
        Graphics2D g2d = (Graphics2D) g;
        for (int i = 0; i < dataPoints.size(); i++) {
            DataPoint dataPoint = getDataPoint(i);
            TextGlyph label = dataPoint.getDataLabel();
            if (label == null) {
                continue;
            }
            // The lead line takes the label's font color, and the paint is restored so the label
            // and later drawing keep their own. A point with a lead line needs a label with text
            // attributes.
            if (dataPoint.getLeadLine() != null) {
                Paint oldPaint = g2d.getPaint();
                g2d.setPaint(label.getTextAttr().getFRFont().getForeground());
                g2d.draw(dataPoint.getLeadLine());
                g2d.setPaint(oldPaint);
            }
            label.draw(g, resolution);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DataSeries cloned = (DataSeries) super.clone();
        cloned.dataPoints = new ArrayList();
        // Points are copied one by one, but the copy's trend line list holds the same FoldLine
        // objects.
        cloned.trendLines = new ArrayList(trendLines);
        for (int i = 0; i < dataPoints.size(); i++) {
            cloned.dataPoints.add(getDataPoint(i).clone());
        }
        if (drawImpl != null) {
            cloned.drawImpl = (Glyph) drawImpl.clone();
        }
        return cloned;
    }
}
