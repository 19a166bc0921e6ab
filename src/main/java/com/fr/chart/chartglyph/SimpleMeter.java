/*
 * Draws a simple gauge: a 300-degree arc that starts at 240 degrees and runs clockwise, with a
 * translucent grey full track under a coloured arc that reaches the clamped value.
 * calculateMeterShape builds both arcs, and draw depends on them being set. draw chooses
 * lightColor from the interval that holds the value and paints both arcs, then the value text in
 * that same colour, the units, the start and end tick labels, and the title.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.chart.base.GlyphUtils;
import com.fr.general.FRFont;
import com.fr.stable.CoreConstants;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * 普通仪表盘.
 */
public class SimpleMeter extends Meter {
    /**
     * The arcs' bounding box starts 0.88 times the radius above the middle, so the arc centre sits
     * 0.12 times the radius below meterMiddleY, which equals the stroke width.
     */
    private static final double INNER_RADIUS = 0.88;
    /**
     * Arc2D angles count counter-clockwise from three o'clock. 240 is lower left, and a sweep of
     * -300 ends at lower right, leaving a 60-degree opening at the bottom.
     */
    private static final double START_ANGLE = 240.0;
    private static final double EXTEND_ANGLE = -300.0;
    /**
     * Tick labels sit 5 degrees inside each end of the arc.
     */
    private static final double GAP_ANGLE = 5.0;

    /**
     * Pixels added to each tick label's baseline.
     */
    private static final double TICK_Y_GAP = 4.0;
    private Arc2D bellowCircleShape;
    private Color bellowCircleColor = new Color(214, 214, 214);
    private Color unitColor = new Color(96, 96, 96);
    private Color tickColor = new Color(51, 51, 51);
    /**
     * Set in draw and read by drawStrings, so the value text matches the arc.
     */
    private Color lightColor;

    /**
     * 构造函数
     *
     * @param title 题目
     * @param value 值
     */
    public SimpleMeter(TextGlyph title, double value, MeterStyle meterStyle) {
        super(title, value, meterStyle);
        // Matches the 300-degree magnitude of EXTEND_ANGLE.
        meterStyle.setMaxArrowAngle(300);
    }

    @Override
    public void draw(Graphics g, int resolution) {
        this.resetBeforeDraw();
        initTransientValue(resolution);

        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(bounds.getX(), bounds.getY());

        // 抗锯齿效果
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // Stroke width is 12% of the radius; for example, a radius of 100 gives a 12-pixel arc.
        arcWidth = radius * 0.12;

        maxOuterSize = Math.max(maxOuterSize, arcWidth);

        // 画刻度线
        g2d.setStroke(new BasicStroke((float) arcWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        // The full track is drawn at 50% opacity, so only the value arc is opaque.
        AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
        g2d.setComposite(alpha);
        g2d.setPaint(bellowCircleColor);
        g2d.draw(bellowCircleShape);

        alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
        g2d.setComposite(alpha);
        // The first interval whose begin and end enclose the value wins, so a boundary value
        // shared by two intervals takes the lower index.
        for (int i = 0; i < meterStyle.getIntervalCount(); i++) {
            MeterInterval interval = meterStyle.getInterval(i);
            double beginValue = deal4Begin(i, interval);
            double endValue = deal4End(i, interval);
            if (beginValue <= value && endValue >= value) {
                lightColor = interval.getBackgroundColor();
                break;
            }
        }
        // Values below the start or above the end fall outside every interval, so they take the
        // first or last interval's colour.
        if (value < meterStyle.getStartValueResult()){
            lightColor = meterStyle.getInterval(0).getBackgroundColor();
        }
        if (value > meterStyle.getEndValueFormula()){
            lightColor = meterStyle.getInterval(meterStyle.getIntervalCount()-1).getBackgroundColor();
        }
        g2d.setPaint(lightColor);
        g2d.draw(meterShape);

        drawStrings(g2d, resolution);

        drawTitle(g2d, resolution);

        g2d.translate(- bounds.getX(), - bounds.getY());
    }

    private void drawStrings(Graphics2D g2d, int resolution) {
        String valueString = "No value";
        // The value is divided by the order before it is formatted.
        valueString = "" + dealWithDoubleValue(getValue() / getOrder());
        // 显示数字
        Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(valueString, meterStyle.getValueTextAttr(), resolution);
        // The text is centred on meterMiddleX and its box starts at meterMiddleY.
        double stringX = meterMiddleX - dim.getWidth() / 2.0;
        double stringY = meterMiddleY;
        Rectangle2D boun = new Rectangle2D.Double(stringX, stringY, dim.getWidth(),
                dim.getHeight());
        //图形所用颜色与字一致
        meterStyle.getValueTextAttr().setFRFontColor(lightColor);

        GlyphUtils.drawStrings(g2d, valueString, meterStyle.getValueTextAttr(), boun, resolution);


        // 仪表盘单位
        String units = meterStyle.getUnits();
        Dimension2D unitDim = GlyphUtils.calculateTextDimensionWithNoRotation(units, meterStyle.getUnitTextAttr(), resolution);
        double unitX = meterMiddleX - unitDim.getWidth() / 2.0;
        // The units' bottom edge lies 0.1 times the radius above the value box; for example,
        // radius 100, unit height 14 and middle 120 give unitY = 96.
        double unitY = stringY - radius * 0.1 - unitDim.getHeight();
        Rectangle2D bound = new Rectangle2D.Double(unitX, unitY, unitDim.getWidth(),
                unitDim.getHeight());
        meterStyle.getUnitTextAttr().setFRFontColor(unitColor);
        GlyphUtils.drawStrings(g2d, units, meterStyle.getUnitTextAttr(), bound, resolution);

        // 画刻度值
        double leftX = meterMiddleX + radius * Math.cos(Math.PI * (START_ANGLE + GAP_ANGLE ) / 180);
        double leftY = meterMiddleY - radius * Math.sin(Math.PI * (START_ANGLE + GAP_ANGLE ) / 180);
        double rightX =  meterMiddleX + radius * Math.cos(Math.PI * (EXTEND_ANGLE + START_ANGLE - GAP_ANGLE ) / 180);
        double rightY = meterMiddleY - radius * Math.sin(Math.PI * (EXTEND_ANGLE + START_ANGLE - GAP_ANGLE ) / 180);

        FRFont tickFont = FRFont.getInstance("Century Gothic", Font.PLAIN, 15);
        g2d.setFont(tickFont);
        g2d.setPaint(tickColor);
        String leftString = Utils.doubleToString(meterStyle.getStartValueResult());
        g2d.drawString(leftString, (int) leftX, (int) (leftY + TICK_Y_GAP));

        String rightString = Utils.doubleToString(meterStyle.getEndValueFormula());
        Rectangle2D rightBounds = tickFont.getStringBounds(rightString, CoreConstants.DEFAULT_FRC);
        // Subtracting the measured width right-aligns the end label on its anchor.
        g2d.drawString(rightString, (int) (rightX - rightBounds.getWidth()), (int) (rightY + TICK_Y_GAP));
    }

    @Override
    protected void calculateMeterShape() {
        double dis = meterStyle.getEndValueFormula() - meterStyle.getStartValueResult();

        //保证指针位置在区间内
        double drawValue = Math.min(value, meterStyle.getEndValueFormula());
        drawValue = Math.max(drawValue, meterStyle.getStartValueResult());
        // Example: range 0 to 100 and value 50 give -150 degrees, half the sweep; a value of 150
        // clamps to 100 and gives -300.
        double angle = EXTEND_ANGLE * (drawValue - meterStyle.getStartValueResult()) / dis;
        meterShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - INNER_RADIUS * radius, 2.0 * radius, 2.0 * radius, START_ANGLE, angle, Arc2D.OPEN);
        bellowCircleShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - radius * INNER_RADIUS, 2.0 * radius, 2.0 * radius, START_ANGLE, EXTEND_ANGLE, Arc2D.OPEN);
    }

}
