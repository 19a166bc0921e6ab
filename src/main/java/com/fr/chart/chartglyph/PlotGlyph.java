package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.stable.web.Repository;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.js.NameJavaScriptGroup;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * The glyph of a chart's plot area: it lays out its axes and data series in its bounds and draws
 * them.
 */
public abstract class PlotGlyph extends RectangleGlyph {

    private static final long serialVersionUID = 1L;

    /**
     * The colors series take in turn when no fill style gives others.
     */
    private static final Color[] DEFAULT_SERIES_COLORS = {
            new Color(0x4572A7), new Color(0xAA4643), new Color(0x89A54E), new Color(0x80699B),
            new Color(0x3D96AE), new Color(0xDB843D), new Color(0x92A8CD), new Color(0xA47D7C)
    };
    /**
     * The space between a label and its point's bounds.
     */
    private static final double LABEL_GAP = 2.0;

    private List seriesList = new ArrayList();
    private ConditionCollection conditionCollection = new ConditionCollection();
    /**
     * By default a null value breaks the line.
     */
    private boolean isNullValueBreak = true;

    /**
     * The look the points are painted with, 0 for plain.
     */
    protected int plotStyle;

    private AttrFillStyle plotFillStyle;
    private NameJavaScriptGroup hotHyperLink;
    private AttrContents hotTooltipStyle;
    private int autoRefreshPerSecond;
    private boolean seriesDragEnable;

    public AttrFillStyle getPlotFillStyle() {
        return plotFillStyle;
    }

    /**
     * The colors the series take in turn instead of the default ones.
     */
    public void setPlotFillStyle(AttrFillStyle plotFillStyle) {
        this.plotFillStyle = plotFillStyle;
    }

    public NameJavaScriptGroup getHotHyperLink() {
        return hotHyperLink;
    }

    public void setHotHyperLink(NameJavaScriptGroup hotHyperLink) {
        this.hotHyperLink = hotHyperLink;
    }

    public AttrContents getHotTooltipStyle() {
        return hotTooltipStyle;
    }

    public void setHotTooltipStyle(AttrContents hotTooltipStyle) {
        this.hotTooltipStyle = hotTooltipStyle;
    }

    /**
     * Every how many seconds the web client refreshes the chart; 0 for never.
     */
    public int getAutoRefreshPerSecond() {
        return autoRefreshPerSecond;
    }

    public void setAutoRefreshPerSecond(int autoRefreshPerSecond) {
        this.autoRefreshPerSecond = autoRefreshPerSecond;
    }

    public boolean isSeriesDragEnable() {
        return seriesDragEnable;
    }

    public void setSeriesDragEnable(boolean seriesDragEnable) {
        this.seriesDragEnable = seriesDragEnable;
    }

    /**
     * Whether the points have hyperlinks or tooltips for the web client to work out.
     */
    public boolean isNeedDealHotHyperlink() {
        // Hyperlinks count only when the group holds at least one. A tooltip style counts whenever
        // it is set.
        return (hotHyperLink != null && hotHyperLink.size() > 0) || hotTooltipStyle != null;
    }

    /**
     * Gives every point its hyperlinks and its tooltip for the web client.
     */
    public void dealPlotHotAttr(Repository repo) {
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries dataSeries = getSeries(i);
            for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
                DataPoint dataPoint = dataSeries.getDataPoint(j);
                dataPoint.createDataPointHotHyperLink(hotHyperLink, repo);
                dataPoint.createHotTooltip(hotTooltipStyle);
            }
        }
    }

    public void setPlotStyle(int plotStyle) {
        this.plotStyle = plotStyle;
    }

    /**
     * The number of categories: the number of points of the first series.
     */
    public int getCategoryCount() {
        // Only the first series is counted. With no series there are no categories.
        return getSeriesSize() == 0 ? 0 : getSeries(0).getDataPointCount();
    }

    /**
     * Paints what lies under the series: the background and border.
     */
    public void drawInfo(Graphics g) {
        paint(g);
    }

    public void addSeries(DataSeries dataSeries) {
        seriesList.add(dataSeries);
    }

    public int getSeriesSize() {
        return seriesList.size();
    }

    public DataSeries getSeries(int index) {
        return (DataSeries) seriesList.get(index);
    }

    public ConditionCollection getConditionCollection() {
        return conditionCollection;
    }

    public void setConditionCollection(ConditionCollection conditionCollection) {
        this.conditionCollection = conditionCollection;
    }

    /**
     * Whether a null value breaks a line (drawn at the origin) rather than being skipped.
     */
    public boolean isNullValueBreak() {
        return isNullValueBreak;
    }

    public void setIsNullValueBreak(boolean isNullValueBreak) {
        this.isNullValueBreak = isNullValueBreak;
    }

    /**
     * The colors of the series, taken in turn by series index.
     */
    public Color[] createColors4Series() {
        // A fill style that gives no colors falls back to the defaults as well.
        Color[] colors = plotFillStyle == null ? null : plotFillStyle.getColors();
        // The defaults are handed out as a copy, so a caller changing the array cannot change them
        // for every plot.
        return colors != null ? colors : (Color[]) DEFAULT_SERIES_COLORS.clone();
    }

    /**
     * Fills the bounds with the background and draws the border.
     */
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        if (getBackground() != null) {
            getBackground().paint(g2d, getBounds());
        }
        // A border style of 0 or a missing color means no border is drawn.
        if (getBorderStyle() != 0 && getBorderColor() != null) {
            // The stroke and paint are put back afterwards, so later drawing on the same graphics
            // keeps its own.
            Stroke oldStroke = g2d.getStroke();
            Paint oldPaint = g2d.getPaint();
            g2d.setStroke(GraphHelper.getStroke(getBorderStyle()));
            g2d.setPaint(getBorderColor());
            g2d.draw(getBounds());
            g2d.setStroke(oldStroke);
            g2d.setPaint(oldPaint);
        }
    }

    /**
     * Draws the series in their drawing order, then the labels of their points, in the
     * coordinates of the bounds' corner.
     */
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        // Series and labels are laid out relative to the plot's corner.
        g2d.translate(getBounds().getX(), getBounds().getY());
        int[] sequence = getDrawSequence();
        for (int i = 0; i < sequence.length; i++) {
            getSeries(sequence[i]).draw(g2d, resolution);
        }
        // Labels come in a second pass after every series, so no series is painted over another's
        // labels.
        for (int i = 0; i < sequence.length; i++) {
            getSeries(sequence[i]).drawLabel(g2d, resolution);
        }
        // Undoes the move so the caller gets its graphics back as it was.
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    /**
     * Whether the plot is drawn in three dimensions.
     */
    public boolean is3DPlotGlyph() {
        return false;
    }

    /**
     * The indices of the series in the order they are drawn: their own order.
     */
    public int[] getDrawSequence() {
        // The default order is the series' own order: 3 series give {0, 1, 2}.
        int[] sequence = new int[getSeriesSize()];
        for (int i = 0; i < sequence.length; i++) {
            sequence[i] = i;
        }
        return sequence;
    }

    /**
     * Places the point's label, if it has one, above the point's glyph.
     */
    protected void dealDataPointLabel(DataPoint dataPoint, int resolution) {
        TextGlyph label = dataPoint.getDataLabel();
        // A point without a label, or without a drawn shape, gets no label bounds.
        if (label == null || dataPoint.getDrawImpl() == null || dataPoint.getDrawImpl().getShape() == null) {
            return;
        }
        // The label is measured with its rotation, so its bounds fit the rotated text.
        Dimension2D dim = GlyphUtils.calculateTextDimensionWithRotation(label.getText(), label.getTextAttr(), resolution);
        Rectangle2D pointBounds = dataPoint.getDrawImpl().getShape().getBounds2D();
        label.setBounds(getDataPointLabelBoundsWithPosition(dim, pointBounds, SwingConstants.TOP));
    }

    /**
     * The bounds of a label of the size by the point's bounds at the position.
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dataPointRect, int position) {
        return getDataPointLabelBoundsWithPosition4Line(labelPreDim, dataPointRect, position);
    }

    /**
     * The bounds of a label by a point of a line: above it (SwingConstants.TOP), below it
     * (BOTTOM), left or right of it, otherwise centred on it.
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition4Line(Dimension2D labelPreDim, Rectangle2D dataPointRect, int position) {
        double width = labelPreDim.getWidth();
        double height = labelPreDim.getHeight();
        double centerX = dataPointRect.getCenterX();
        double centerY = dataPointRect.getCenterY();
        switch (position) {
            case SwingConstants.TOP:
                // For example, a label 40 by 10 above a point whose bounds span x 100 to 110 and y
                // 50 to 60 lies at x 85, y 38 (50 - 2 - 10).
                return new Rectangle2D.Double(centerX - width / 2, dataPointRect.getMinY() - LABEL_GAP - height, width, height);
            case SwingConstants.BOTTOM:
                return new Rectangle2D.Double(centerX - width / 2, dataPointRect.getMaxY() + LABEL_GAP, width, height);
            case SwingConstants.LEFT:
                return new Rectangle2D.Double(dataPointRect.getMinX() - LABEL_GAP - width, centerY - height / 2, width, height);
            case SwingConstants.RIGHT:
                return new Rectangle2D.Double(dataPointRect.getMaxX() + LABEL_GAP, centerY - height / 2, width, height);
            default:
                return new Rectangle2D.Double(centerX - width / 2, centerY - height / 2, width, height);
        }
    }

    /**
     * Goes through the labels of all points in series order; a label that overlaps one kept
     * before it is dropped.
     */
    protected void dealLabelBoundsInOrder() {
        // Holds the bounds of every label kept so far.
        GeneralPath placed = new GeneralPath();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries dataSeries = getSeries(i);
            for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
                DataPoint dataPoint = dataSeries.getDataPoint(j);
                TextGlyph label = dataPoint.getDataLabel();
                if (label == null) {
                    continue;
                }
                // Earlier series, and earlier points within a series, keep their labels. A later
                // label that overlaps is removed from its point.
                if (placed.intersects(label.getBounds())) {
                    dataPoint.setDataLabel(null);
                } else {
                    // Appended unconnected, so each rectangle stays a separate subpath and no
                    // joining lines add area.
                    placed.append(label.getBounds(), false);
                }
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        PlotGlyph cloned = (PlotGlyph) super.clone();
        // The copy gets its own list of cloned series, so changing one plot's series never changes
        // the other's.
        cloned.seriesList = new ArrayList();
        for (int i = 0; i < getSeriesSize(); i++) {
            cloned.seriesList.add(getSeries(i).clone());
        }
        return cloned;
    }

    /**
     * Lays out the axes in the bounds.
     */
    public abstract void layoutAxisGlyph(int resolution);

    /**
     * Lays out the data series in the bounds.
     */
    public abstract void layoutDataSeriesGlyph(int resolution);

    /**
     * The name of this kind of plot glyph for the web client.
     */
    public abstract String getPlotGlyphType();

    /**
     * Adds the kind of plot glyph under "plotGlyphType".
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);
        js.put("plotGlyphType", getPlotGlyphType());
        return js;
    }
}
