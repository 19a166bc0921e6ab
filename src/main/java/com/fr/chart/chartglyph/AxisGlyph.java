package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.GraphHelper;
import com.fr.base.Utils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.SwingConstants;

/**
 * The glyph of an axis: where it lies, how its line, grid, ticks and labels are drawn, its title,
 * and the range and units its values are laid out in, each either custom or worked out from the
 * data.
 * The axis lies along the side of its bounds that faces the plot: position 1 (top) along the
 * bottom side, 2 (left) along the right side, 3 (bottom) along the top side and 4 (right) along
 * the left side; its ticks, labels and title lie outside it, away from the plot. Positions 2 and
 * 4 are vertical, with values growing upwards; the others horizontal, growing to the right;
 * a reversed axis grows the other way. Points are in the coordinates of the bounds' corner.
 */
public abstract class AxisGlyph extends GeneralGlyph {

    private static final long serialVersionUID = 1L;

    protected int position;
    protected boolean axisReversed;
    protected int tickMarkType;
    protected int secTickMarkType;
    protected int mainGridStyle;
    protected Color mainGridColor;
    protected Color lineColor;
    protected int lineStyle;
    protected TextAttr textAttr = new TextAttr();
    protected Format format;
    protected int labelNumber;
    protected boolean isShowAxisLabel = true;
    protected boolean isArrowShow;
    protected TitleGlyph titleGlyph;
    protected boolean isCustomMaxValue;
    protected double maxValue;
    protected boolean isCustomMinValue;
    protected double minValue;
    protected boolean isCustomMainUnit;
    protected BigDecimal mainUnit = new BigDecimal("1");
    protected boolean isCustomSecUnit;
    protected double secUnit = 1;
    protected boolean isZoom;

    /**
     * Tick types as stored in tickMarkType and secTickMarkType; 0 means no tick.
     */
    private static final int TICK_INSIDE = 1;
    private static final int TICK_OUTSIDE = 2;
    private static final int TICK_CROSS = 3;
    private static final double LABEL_GAP = 5.0;
    private static final double TITLE_GAP = 4.0;
    private static final double ARROW_SIZE = 6.0;
    /**
     * Ticks reach this far, and only outside ticks take room from the plot.
     */
    private static final int TICK_LENGTH = 5;

    protected Rectangle2D bounds = new Rectangle2D.Double();
    protected Point2D originPoint = new Point2D.Double();
    protected double axisLength;
    /**
     * One per unit until calculateAxisLengthUnit works it out.
     */
    protected double unitLength = 1.0;
    /**
     * The room the labels take outside the axis line, ticks included.
     */
    protected double axisLabelWidth;
    protected Dimension2D titleDim = new DoubleDimension2D(0, 0);
    protected Dimension2D startLabelDim = new DoubleDimension2D(0, 0);
    protected Dimension2D endLabelDim = new DoubleDimension2D(0, 0);
    /**
     * The plot area in the axis' coordinates, that the grid lines cross; null while unknown.
     */
    protected Rectangle2D plotLastBounds;
    protected boolean isDrawBetweenTick = true;
    /**
     * The plot area before the axes took their room from it; null while unknown.
     */
    protected Rectangle2D plotZeroBounds;
    /**
     * The box of a 3D plot the axis lies on; null for a flat plot.
     */
    protected Cubic cubic;
    protected boolean isPercentage;

    /**
     * The value at the axis' origin: the minimum.
     */
    public double getCrossValue() {
        return minValue;
    }

    /**
     * The value at the axis' far end: the maximum.
     */
    public double getArrowValue() {
        return maxValue;
    }

    /**
     * Works out the length of one unit of value: the axis length over the range, kept while the
     * range is empty.
     */
    protected void calculateAxisLengthUnit() {
        // A range of zero or less keeps the previous unit length. Length 300 over 0 to 150 gives 2
        // per unit.
        if (maxValue - minValue > 0) {
            unitLength = axisLength / (maxValue - minValue);
        }
    }

    /**
     * Draws the axis line from the origin to the far end, with its arrow.
     */
    protected void drawAxisLine(Graphics g, int resolution) {
        // Style 0 or no color draws neither the line nor its arrow.
        if (lineColor == null || lineStyle == 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke oldStroke = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();
        g2d.setStroke(GraphHelper.getStroke(lineStyle));
        g2d.setPaint(lineColor);
        Point2D start = getPoint2D(getCrossValue());
        Point2D end = getPoint2D(getArrowValue());
        g2d.draw(new Line2D.Double(start, end));
        drawArrow(g2d, start, end);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    /**
     * Draws the grid lines of the main units from the origin to the far end.
     */
    public void drawAxisGrid(Graphics g) {
        // A unit of zero or less would never end the loop below.
        if (mainGridStyle == 0 || mainGridColor == null || getMainUnit() <= 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke oldStroke = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();
        g2d.setStroke(GraphHelper.getStroke(mainGridStyle));
        g2d.setPaint(mainGridColor);
        // A line for every main unit from the minimum up to and including the maximum.
        for (double value = getCrossValue(); value <= getArrowValue(); value += getMainUnit()) {
            Line2D[] lines = getGridLine(value);
            for (int i = 0; i < lines.length; i++) {
                g2d.draw(lines[i]);
            }
        }
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * Sets the bounds; the axis takes their width (horizontal) or height (vertical) as its length.
     */
    public void setBounds(Rectangle2D bounds) {
        // The rectangle is kept, not copied. The origin comes from the position and reversal, so
        // set those first.
        this.bounds = bounds;
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        if (isVertical()) {
            axisLength = height;
            // Position 2 lies along the right side. A 50 by 300 bound there gives length 300 and
            // origin (50, 300).
            double x = position == 2 ? width : 0;
            originPoint = new Point2D.Double(x, axisReversed ? 0 : height);
        } else {
            axisLength = width;
            double y = position == 1 ? height : 0;
            originPoint = new Point2D.Double(axisReversed ? width : 0, y);
        }
    }

    public Shape getShape() {
        return bounds;
    }

    /**
     * An axis has no selectable children.
     */
    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }

    public double getAxisLength() {
        return axisLength;
    }

    public int getPosition() {
        return position;
    }

    public boolean hasAxisReversed() {
        return axisReversed;
    }

    public int getTickMarkType() {
        return tickMarkType;
    }

    public int getSecTickMarkType() {
        return secTickMarkType;
    }

    public int getMainGridStyle() {
        return mainGridStyle;
    }

    public Color getMainGridColor() {
        return mainGridColor;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public int getLabelNumber() {
        return labelNumber;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMainUnit() {
        return mainUnit.doubleValue();
    }

    public double getSecUnit() {
        return secUnit;
    }

    /**
     * Whether values lie between the ticks (a category takes the unit after its tick) rather than
     * on them.
     */
    public boolean isDrawBetweenTick() {
        return isDrawBetweenTick;
    }

    private boolean isVertical() {
        return position == 2 || position == 4;
    }

    /**
     * The unit vector from the axis line away from the plot.
     */
    private Point2D outward() {
        // Position 3, and any other value, points downwards.
        switch (position) {
            case 1:
                return new Point2D.Double(0, -1);
            case 2:
                return new Point2D.Double(-1, 0);
            case 4:
                return new Point2D.Double(1, 0);
            default:
                return new Point2D.Double(0, 1);
        }
    }

    /**
     * The point of the value on the axis line.
     */
    public Point2D getPoint2D(double value) {
        // With a minimum of 0, 2 per unit and origin y 300, the value 10 lies at y 280 on an
        // upright vertical axis.
        double det = unitLength * (value - getCrossValue());
        if (isVertical()) {
            return new Point2D.Double(originPoint.getX(), originPoint.getY() + (axisReversed ? det : -det));
        }
        return new Point2D.Double(originPoint.getX() + (axisReversed ? -det : det), originPoint.getY());
    }

    /**
     * The tick of the value: of the length outside the axis (type 2), inside (1) or across it
     * (3); null for no tick (0).
     */
    protected Line2D getTickLine(double value, int length, int tickType) {
        // Inside ticks point against the outward vector, towards the plot.
        Point2D p = getPoint2D(value);
        Point2D out = outward();
        double dx = out.getX() * length;
        double dy = out.getY() * length;
        switch (tickType) {
            case TICK_INSIDE:
                return new Line2D.Double(p.getX(), p.getY(), p.getX() - dx, p.getY() - dy);
            case TICK_OUTSIDE:
                return new Line2D.Double(p.getX(), p.getY(), p.getX() + dx, p.getY() + dy);
            case TICK_CROSS:
                return new Line2D.Double(p.getX() - dx, p.getY() - dy, p.getX() + dx, p.getY() + dy);
            default:
                return null;
        }
    }

    /**
     * Draws the tick, if any, with the stroke in the axis line's color.
     */
    protected void drawTickLine(Graphics g, Line2D line, BasicStroke stroke) {
        if (line == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke oldStroke = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();
        g2d.setStroke(stroke);
        // Without a line color, the current paint is used.
        if (lineColor != null) {
            g2d.setPaint(lineColor);
        }
        g2d.draw(line);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    /**
     * The grid line of the value across the plot; none while the plot bounds are unknown.
     */
    protected Line2D[] getGridLine(double value) {
        // plotLastBounds is in the axis' coordinates, so the lines need no translation.
        if (plotLastBounds == null) {
            return new Line2D[0];
        }
        Point2D p = getPoint2D(value);
        if (isVertical()) {
            // A vertical axis crosses the plot with horizontal lines, and a horizontal axis with
            // vertical ones.
            return new Line2D[]{new Line2D.Double(plotLastBounds.getMinX(), p.getY(), plotLastBounds.getMaxX(), p.getY())};
        }
        return new Line2D[]{new Line2D.Double(p.getX(), plotLastBounds.getMinY(), p.getX(), plotLastBounds.getMaxY())};
    }

    /**
     * Draws an arrow head at the end point, pointing away from the start, when arrows are shown.
     */
    protected void drawArrow(Graphics2D g2d, Point2D start, Point2D end) {
        double length = start.distance(end);
        // A zero length would divide by zero below.
        if (!isArrowShow || length == 0) {
            return;
        }
        double ux = (end.getX() - start.getX()) / length;
        double uy = (end.getY() - start.getY()) / length;
        GeneralPath arrow = new GeneralPath();
        // The tip lies ARROW_SIZE beyond the end, with the base corners half that size to either
        // side. Going right from an end at x 100 gives a tip at 106 and corners at y ± 3.
        arrow.moveTo((float) (end.getX() + ux * ARROW_SIZE), (float) (end.getY() + uy * ARROW_SIZE));
        arrow.lineTo((float) (end.getX() - uy * ARROW_SIZE / 2), (float) (end.getY() + ux * ARROW_SIZE / 2));
        arrow.lineTo((float) (end.getX() + uy * ARROW_SIZE / 2), (float) (end.getY() - ux * ARROW_SIZE / 2));
        arrow.closePath();
        g2d.fill(arrow);
    }

    /**
     * The size of the label as written with the axis' text attributes.
     */
    protected Dimension2D getAxisLabelDim(String label, int resolution) {
        return GlyphUtils.calculateTextDimensionWithRotation(label, textAttr, resolution);
    }

    /**
     * The room the label takes away from the axis: its height on a horizontal axis, its width on
     * a vertical one.
     */
    protected double getAxisLabelWidth(String label, int resolution) {
        Dimension2D dim = getAxisLabelDim(label, resolution);
        return isVertical() ? dim.getWidth() : dim.getHeight();
    }

    public double getAxisLabelWidth() {
        return axisLabelWidth;
    }

    /**
     * The bounds of the label of the value, centred on the value (moved on by the offset) just
     * beyond the ticks.
     */
    protected Rectangle2D getLabelBounds(double value, double offset, String labelString, int resolution) {
        Point2D p = getPoint2D(value + offset);
        Dimension2D dim = getAxisLabelDim(labelString, resolution);
        double width = dim.getWidth();
        double height = dim.getHeight();
        switch (position) {
            case 1:
                // Position 1 puts the label above the point, clear of it by LABEL_GAP.
                return new Rectangle2D.Double(p.getX() - width / 2, p.getY() - LABEL_GAP - height, width, height);
            case 2:
                return new Rectangle2D.Double(p.getX() - LABEL_GAP - width, p.getY() - height / 2, width, height);
            case 4:
                return new Rectangle2D.Double(p.getX() + LABEL_GAP, p.getY() - height / 2, width, height);
            default:
                return new Rectangle2D.Double(p.getX() - width / 2, p.getY() + LABEL_GAP, width, height);
        }
    }

    /**
     * Writes the label of the value with the axis' text attributes, when labels are shown.
     */
    protected void drawLabel(Graphics g, double value, double offset, String labelString, int resolution) {
        if (!isShowAxisLabel) {
            return;
        }
        // No check for overlap here; the overload taking a path skips overlapping labels.
        GlyphUtils.drawStrings(g, labelString, textAttr, getLabelBounds(value, offset, labelString, resolution), resolution);
    }

    /**
     * Works out the size of the title; none without a title.
     */
    protected void calculateTitleDimesion(int resolution) {
        if (titleGlyph == null) {
            titleDim = new DoubleDimension2D(0, 0);
        } else {
            titleDim = GlyphUtils.calculateTextDimensionWithRotation(titleGlyph.getText(), titleGlyph.getTextAttr(), resolution);
        }
    }

    /**
     * The x of a title on a horizontal axis by its alignment: at the start, centred or at the end.
     */
    protected double getTopBottomX(int titlePosition) {
        // Only LEFT and RIGHT are told apart; any other alignment centres. Length 300 with a title
        // 100 wide starts at 100.
        if (titlePosition == SwingConstants.LEFT) {
            return 0;
        } else if (titlePosition == SwingConstants.RIGHT) {
            return axisLength - titleDim.getWidth();
        }
        return (axisLength - titleDim.getWidth()) / 2;
    }

    /**
     * The title's bounds below a bottom axis, beyond its labels.
     */
    protected Rectangle2D getBottomTitleBounds(Dimension2D titleDim, int titlePosition) {
        // Position 3 has its line at y 0, so the title sits below the labels' room.
        return new Rectangle2D.Double(getTopBottomX(titlePosition), axisLabelWidth + TITLE_GAP,
                titleDim.getWidth(), titleDim.getHeight());
    }

    /**
     * Writes the title outside the labels.
     */
    protected void drawAxisTitle(Graphics2D g2d, int resolution) {
        if (titleGlyph == null) {
            return;
        }
        // The size is worked out again at drawing time, from the current text.
        calculateTitleDimesion(resolution);
        int align = titleGlyph.getTextAttr().getAlignText();
        double gap = axisLabelWidth + TITLE_GAP;
        Rectangle2D titleBounds;
        switch (position) {
            case 1:
                titleBounds = new Rectangle2D.Double(getTopBottomX(align), originPoint.getY() - gap - titleDim.getHeight(),
                        titleDim.getWidth(), titleDim.getHeight());
                break;
            case 2:
                // Centred along the axis' length, from y 0, whichever way the axis runs.
                titleBounds = new Rectangle2D.Double(originPoint.getX() - gap - titleDim.getWidth(),
                        (axisLength - titleDim.getHeight()) / 2, titleDim.getWidth(), titleDim.getHeight());
                break;
            case 4:
                titleBounds = new Rectangle2D.Double(originPoint.getX() + gap,
                        (axisLength - titleDim.getHeight()) / 2, titleDim.getWidth(), titleDim.getHeight());
                break;
            default:
                titleBounds = getBottomTitleBounds(titleDim, align);
                break;
        }
        titleGlyph.setBounds(titleBounds);
        titleGlyph.draw(g2d, resolution);
    }

    /**
     * Draws the axis line, ticks, labels and title in the bounds.
     */
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        // Drawing is in the bounds' coordinates. The shift is undone so the caller's graphics end
        // where they began.
        g2d.translate(bounds.getX(), bounds.getY());
        drawAxisLine(g2d, resolution);
        drawAxisTitle(g2d, resolution);
        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    public Cubic getCubic() {
        return cubic;
    }

    public void setCubic(Cubic cubic) {
        this.cubic = cubic;
    }

    public boolean isPercentage() {
        return isPercentage;
    }

    public void setPercentage(boolean isPercentage) {
        this.isPercentage = isPercentage;
    }

    public boolean isShowAxisLabel() {
        return isShowAxisLabel;
    }

    public boolean isCustomMainUnit() {
        return isCustomMainUnit;
    }

    public BigDecimal getBigDecimalMainUnit() {
        return mainUnit;
    }

    public void setPlotZeroBounds(Rectangle2D plotZeroBounds) {
        this.plotZeroBounds = plotZeroBounds;
    }

    public void setPlotLastBounds(Rectangle2D plotLastBounds) {
        this.plotLastBounds = plotLastBounds;
    }

    /**
     * The value where the other axis crosses this one in the plot.
     */
    public double getCrossValueInPlot() {
        return getCrossValue();
    }

    /**
     * The point of the value held within the axis' range.
     */
    public Point2D getPointInBounds(double value) {
        double min = Math.min(getCrossValue(), getArrowValue());
        double max = Math.max(getCrossValue(), getArrowValue());
        // Values beyond the range are held at its ends. With 0 to 100, 150 lies at 100's point.
        return getPoint2D(Math.max(min, Math.min(max, value)));
    }

    /**
     * Every how many main units a tick is drawn.
     */
    public int getTickSamplingTime() {
        return 1;
    }

    /**
     * Whether the room a label takes from the plot is its height: on a horizontal axis.
     */
    protected boolean shouldBeHeight() {
        return !isVertical();
    }

    /**
     * The length the ticks reach outside the axis line.
     */
    public int getTickLengthShow() {
        // Inside ticks lie over the plot, so they take no room outside.
        return tickMarkType == TICK_OUTSIDE || tickMarkType == TICK_CROSS ? TICK_LENGTH : 0;
    }

    /**
     * The widest room one of the labels takes from the plot; it also keeps the sizes of the first
     * and the last label.
     */
    protected double getMaxLabelWidthAndInitStartEndLabelDim(int resolution) {
        // Takes no room here, and leaves the first and last labels' sizes at zero.
        return 0;
    }

    /**
     * The room left of the plot that a data sheet under it must leave free.
     */
    public double getPreLeftWidth4DataSheet(int resolution) {
        return 0;
    }

    /**
     * The room a category takes along the axis.
     */
    protected double getCateLabelWidth(Rectangle2D plotBounds, int resolution) {
        return unitLength;
    }

    /**
     * Takes the room of the title, then of the labels, from the side of the plot the axis lies
     * on.
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int resolution) {
        // The title's room is taken first, then the labels', from what the title left.
        dealPlotBoundsWithAxisTitle(plotBounds, resolution);
        dealPlotBoundsWithLabel(plotBounds, resolution);
    }

    /**
     * Takes the room of the title from the side of the plot the axis lies on.
     */
    public void dealPlotBoundsWithAxisTitle(Rectangle2D plotBounds, int resolution) {
        // Worked out before the check, so without a title titleDim goes back to zero.
        calculateTitleDimesion(resolution);
        if (titleGlyph == null) {
            return;
        }
        // A horizontal axis takes the title's height, a vertical one its width, plus the gap.
        cutPlotBounds(plotBounds, (shouldBeHeight() ? titleDim.getHeight() : titleDim.getWidth()) + TITLE_GAP);
    }

    /**
     * Takes the room of the ticks and labels from the side of the plot the axis lies on.
     */
    public void dealPlotBoundsWithLabel(Rectangle2D plotBounds, int resolution) {
        // Kept for placing the title later, so this must run before the title's bounds are worked
        // out.
        axisLabelWidth = getMaxLabelWidthAndInitStartEndLabelDim(resolution);
        // The larger of tick length and labels, not their sum. Labels 20 wide with outside ticks
        // take 25.
        double room = Math.max(getTickLengthShow(), isShowAxisLabel ? LABEL_GAP + axisLabelWidth : 0);
        cutPlotBounds(plotBounds, room);
        if (isShowAxisLabel && isVertical()) {
            // the label at the far end reaches half its height beyond the axis
            double half = endLabelDim.getHeight() / 2;
            // Unreversed, the far end is the top, so the top moves down. Reversed, it is the
            // bottom, so only the height shrinks.
            double y = axisReversed ? plotBounds.getY() : plotBounds.getY() + half;
            plotBounds.setRect(plotBounds.getX(), y, plotBounds.getWidth(), plotBounds.getHeight() - half);
        }
    }

    private void cutPlotBounds(Rectangle2D plotBounds, double room) {
        double x = plotBounds.getX();
        double y = plotBounds.getY();
        double width = plotBounds.getWidth();
        double height = plotBounds.getHeight();
        switch (position) {
            case 1:
                // Position 1 lies on top: the top moves down.
                plotBounds.setRect(x, y + room, width, height - room);
                break;
            case 2:
                // Position 2 lies on the left: the left side moves right.
                plotBounds.setRect(x + room, y, width - room, height);
                break;
            case 4:
                // Position 4 lies on the right: only the width shrinks.
                plotBounds.setRect(x, y, width - room, height);
                break;
            default:
                // Position 3, and any other value, lies below: only the height shrinks.
                plotBounds.setRect(x, y, width, height - room);
                break;
        }
    }

    /**
     * The bounds of the title beside the labels, in the axis' coordinates.
     */
    protected Rectangle2D calculatorTitleBounds(int resolution) {
        // Needs a title: its alignment is read from titleGlyph.
        calculateTitleDimesion(resolution);
        double gap = axisLabelWidth + TITLE_GAP;
        switch (position) {
            case 1:
                return new Rectangle2D.Double(getTopBottomX(titleGlyph.getTextAttr().getAlignText()),
                        originPoint.getY() - gap - titleDim.getHeight(), titleDim.getWidth(), titleDim.getHeight());
            case 2:
                return new Rectangle2D.Double(originPoint.getX() - gap - titleDim.getWidth(),
                        (axisLength - titleDim.getHeight()) / 2, titleDim.getWidth(), titleDim.getHeight());
            case 4:
                return new Rectangle2D.Double(originPoint.getX() + gap,
                        (axisLength - titleDim.getHeight()) / 2, titleDim.getWidth(), titleDim.getHeight());
            default:
                return getBottomTitleBounds(titleDim, titleGlyph.getTextAttr().getAlignText());
        }
    }

    /**
     * Writes the label of the value unless it would overlap a label already written, whose
     * bounds the path gathers.
     */
    protected void drawLabel(Graphics g, double value, double offset, String labelString, GeneralPath labelPath, int resolution) {
        if (!isShowAxisLabel) {
            return;
        }
        Rectangle2D labelBounds = getLabelBounds(value, offset, labelString, resolution);
        // The first label written wins; a later one overlapping it is skipped, so the order of
        // calls decides which show.
        if (labelBounds == null || labelPath.intersects(labelBounds)) {
            return;
        }
        // Appended unconnected, so each label stays its own rectangle in the path.
        labelPath.append(labelBounds, false);
        GlyphUtils.drawStrings(g, labelString, textAttr, labelBounds, resolution);
    }

    /**
     * The text of a value on the axis: by the format, or as a plain number.
     */
    public String value2String(double value) {
        if (format != null) {
            // The format is given a Double.
            return format.format(new Double(value));
        }
        return Utils.doubleToString(value);
    }

    /**
     * Draws the ticks; a flat axis has them drawn with its line.
     */
    protected void drawTicks(Graphics g, int resolution) {
    }

    /**
     * Draws what lies over the plot once it is painted, such as alert lines.
     */
    protected void drawAfterPlot4AlertValues(Graphics2D g2d, int resolution) {
    }

    /**
     * Draws the axis on the back of the box of a 3D plot.
     */
    public void draw4ThreeD(Graphics g, int resolution) {
        draw(g, resolution);
    }

    /**
     * The name of this kind of axis for the web client.
     */
    public String getJSAxisType() {
        return "AxisGlyph";
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAxisReversed(boolean axisReversed) {
        this.axisReversed = axisReversed;
    }

    public void setTickMarkType(int tickMarkType) {
        this.tickMarkType = tickMarkType;
    }

    public void setSecTickMarkType(int secTickMarkType) {
        this.secTickMarkType = secTickMarkType;
    }

    public void setMainGridStyle(int mainGridStyle) {
        this.mainGridStyle = mainGridStyle;
    }

    public void setMainGridColor(Color mainGridColor) {
        this.mainGridColor = mainGridColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    /**
     * Every how many labels one is written; 0 lets the glyph choose.
     */
    public void setLabelNumber(int labelNumber) {
        this.labelNumber = labelNumber;
    }

    public void setShowAxisLabel(boolean isShowAxisLabel) {
        this.isShowAxisLabel = isShowAxisLabel;
    }

    public void setArrowShow(boolean isArrowShow) {
        this.isArrowShow = isArrowShow;
    }

    public void setTitleGlyph(TitleGlyph titleGlyph) {
        this.titleGlyph = titleGlyph;
    }

    public void setCustomMaxValue(boolean isCustomMaxValue) {
        this.isCustomMaxValue = isCustomMaxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setCustomMinValue(boolean isCustomMinValue) {
        this.isCustomMinValue = isCustomMinValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setCustomMainUnit(boolean isCustomMainUnit) {
        this.isCustomMainUnit = isCustomMainUnit;
    }

    public void setMainUnit(BigDecimal mainUnit) {
        this.mainUnit = mainUnit;
    }

    public void setCustomSecUnit(boolean isCustomSecUnit) {
        this.isCustomSecUnit = isCustomSecUnit;
    }

    public void setSecUnit(double secUnit) {
        this.secUnit = secUnit;
    }

    public void setZoom(boolean isZoom) {
        this.isZoom = isZoom;
    }

    public Object clone() throws CloneNotSupportedException {
        // Bounds, origin, plot bounds, text attributes, format and title get their own copies.
        // Other fields, such as plotZeroBounds, cubic and the label sizes, are shared with the
        // copy.
        AxisGlyph cloned = (AxisGlyph) super.clone();
        if (bounds != null) {
            cloned.bounds = (Rectangle2D) bounds.clone();
        }
        if (originPoint != null) {
            cloned.originPoint = (Point2D) originPoint.clone();
        }
        if (plotLastBounds != null) {
            cloned.plotLastBounds = (Rectangle2D) plotLastBounds.clone();
        }
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        if (format != null) {
            cloned.format = (Format) format.clone();
        }
        if (titleGlyph != null) {
            cloned.titleGlyph = (TitleGlyph) titleGlyph.clone();
        }
        return cloned;
    }
}
