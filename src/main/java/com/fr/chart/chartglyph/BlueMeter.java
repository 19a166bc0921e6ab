/*
 * Renders a circular gauge onto a Graphics2D: a metallic rim and blue face, one coloured band per
 * interval, white tick marks with labels, a two-tone pointer over a blue hub, and the current
 * value with its units. draw first stores a 300-degree sweep in the style and initialises the
 * shared radius and centre through the superclass. It then translates to the bounds and paints the
 * layers in a fixed order, so that later layers cover earlier ones. All geometry is given as
 * fractions of the inherited radius around meterMiddleX/meterMiddleY, and every angle comes from
 * valueToAngle with the style's maximum arrow angle. Most helpers put back the colour, paint or
 * stroke they change.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FRFont;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;

/**
 * 仪表盘
 */
public class BlueMeter extends Meter {

    private static final double PIE_ANGLE = 90D;     // 开口角度

    private static final double ARC_WIDTH = 0.07;   // 圆环宽度

    private static final double ARC_RADIUS = 0.75;  // 刻度线起点半径

    private static final double SHORT_TICK_LEN = 0.08;  //刻度线短线长度

    private static final double LONG_TICK_LEN = 0.12;  // 刻度线长线长度

    private static final double ARROW_OUTER_R = 0.36;     // 箭头外圆半径

    private static final double ARROW_BACK_R = 0.44;      // 箭头底圆半径

    private static final double ARROW_INNER_R = 0.12;     // 箭头内圆半径

    private static final double ARROW_LENGTH = 0.72;      // 箭头长度

    /**
     * Full sweep in degrees; it is written into the style and every helper reads it back from
     * there.
     */
    private static final int MAX_ANGLE = 300;

    public BlueMeter(TextGlyph title, double value, MeterStyle meterStyle) {
        super(title, value, meterStyle);
    }


    public void draw(Graphics g, final int resolution) {
        resetBeforeDraw();
        initTransientValue(resolution);
        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(bounds.getX(), bounds.getY());
        // Background goes first because the bands, ticks, pointer and text are all painted over
        // it.
        drawBackground(g2d, resolution);
        //绘制圆弧
        int iCount = meterStyle.getIntervalCount();
        // The index is passed so that only the first and last bands get rounded outer ends.
        for (int i = 0; i < iCount; i++) {
            this.drawArcForInterval(g2d, resolution, meterStyle.getInterval(i), i);
        }
        drawTicks(g2d, resolution);
        // The pointer is drawn after the ticks so it lies over them, and the value text after the
        // pointer so it sits on top of the hub.
        drawArrow(g2d, resolution);
        drawDisplay(g2d, resolution);
        drawTitle(g2d, resolution);

        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    /**
     * 设置最大角度后初始化瞬时状态.
     */
    protected void initTransientValue(int resolution) {
        // Set before the superclass call so the 300-degree sweep is already in the style while the
        // transient values are initialised.
        meterStyle.setMaxArrowAngle(MAX_ANGLE);
        super.initTransientValue(resolution);
    }

    /**
     * 根据表盘宽高计算半径和圆心y坐标
     *
     * @param meterW 表盘宽度
     * @param meterH 表盘高度
     */
    protected void calculateMiddleYAndRadius(double meterW, double meterH) {
        // Uses the smaller side, so the face fits both ways; a 200 by 120 meter gives radius 60.
        radius = Math.min(meterW, meterH) / 2;
        meterMiddleY = bounds.getHeight() / 2;
    }

    /**
     * 绘制箭头
     *
     * @param g2d 绘制图形
     * @param res 分辨率
     */
    private void drawArrow(Graphics2D g2d, int res) {
        Paint p = g2d.getPaint();

        // A value below the start or above the end value draws no pointer, leaving only the dial.
        if (getValue() >= meterStyle.getStartValueResult() && getValue() <= meterStyle.getEndValueFormula()) {
            drawArrowAngle(g2d, res);
        }
        g2d.setPaint(p);
    }

    /**
     * 获取指针的path对象
     *
     * @param pathA    指针左部分
     * @param pathB    指针右部分
     * @return 整个指针的path对象
     */
    private GeneralPath getPointerPath(GeneralPath pathA, GeneralPath pathB) {
        //初始角度
        double iniAngle = Math.toRadians(-90);
        double actionValue = value;
        // iniAngle is -90 degrees, so A and B sit on the inner radius at valueAngle plus and minus
        // 90 degrees. They are opposite ends of a diameter, and their midpoint is the centre. For
        // valueAngle 90: tip (mx, my-0.72r), A (mx-0.12r, my), B (mx+0.12r, my).
        double valueAngle = valueToAngle(actionValue, meterStyle.getMaxArrowAngle());
        //左边顶点的x,y
        double xA = meterMiddleX + radius * ARROW_INNER_R * Math.cos(Math.PI * (valueAngle / 180) - iniAngle);
        double yA = meterMiddleY - radius * ARROW_INNER_R * Math.sin(Math.PI * (valueAngle / 180) - iniAngle);
        // 右边顶点的x,y
        double xB = meterMiddleX + radius * ARROW_INNER_R * Math.cos(Math.PI * (valueAngle / 180) + iniAngle);
        double yB = meterMiddleY - radius * ARROW_INNER_R * Math.sin(Math.PI * (valueAngle / 180) + iniAngle);
        // 指针尖端的x,y
        double xMax = meterMiddleX + ARROW_LENGTH * radius * Math.cos(valueAngle * Math.PI / 180);
        // y is subtracted because screen y grows downward, so a positive angle points up.
        double yMax = meterMiddleY - ARROW_LENGTH * radius * Math.sin(valueAngle * Math.PI / 180);
        // 绘制path 箭头的左边部分
        pathA.moveTo((float) xMax, (float) yMax);// 将画笔移动到点 ( （float）xMax, （float）yMax);
        pathA.lineTo((float) xA, (float) yA);// 从当前坐标绘制一条直线至 ( (float)xA,(float)yA)
        // This midpoint is the centre, so each half is the triangle from the tip to one base
        // corner and the centre.
        pathA.lineTo((float) (xB + xA) / 2, (float) (yB + yA) / 2);// 从当前坐标绘制一条直线至 (xA,yA)到(xB,yB)的中点
        pathA.closePath();
        // 绘制path 箭头的右边部分
        pathB.moveTo((float) xMax, (float) yMax);// 将画笔移动到点 ( （float）xMax, （float）yMax);
        pathB.lineTo((float) xB, (float) yB);// 从当前坐标绘制一条直线至 ( (float)xB,(float)yB)
        pathB.lineTo((float) (xB + xA) / 2, (float) (yB + yA) / 2);// 从当前坐标绘制一条直线至 ( （float）（xB+xA)/2,(float)(yB+yA)/2)
        pathB.closePath();
        // 整个箭头的path对象
        GeneralPath path = new GeneralPath();

        // The full triangle is returned only for the outline; the two halves are filled
        // separately.
        path.moveTo((float) xMax, (float) yMax);
        path.lineTo((float) xA, (float) yA);
        path.lineTo((float) xB, (float) yB);

        path.closePath();

        return path;

    }

    /**
     * 画表盘和指针
     *
     * @param g2d 绘制图形
     * @param res 分辨率
     */
    private void drawArrowAngle(Graphics2D g2d, int res) {
        Paint p = g2d.getPaint();
        g2d.setColor(Color.WHITE);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
        double arrowRad = radius * ARROW_BACK_R;//表盘
        // A faint white disc at 0.44r, drawn at 25% opacity behind the pointer.
        g2d.fill(new Arc2D.Double(meterMiddleX - arrowRad, meterMiddleY - arrowRad, arrowRad * 2, arrowRad * 2, 0, 360, Arc2D.PIE));
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

        GeneralPath pathA = new GeneralPath();
        GeneralPath pathB = new GeneralPath();
        GeneralPath pathLine = getPointerPath(pathA, pathB);
        //绘制静止状态的指针
        g2d.setColor(new java.awt.Color(242, 150, 0));
        // The two halves get different orange shades so the pointer looks ridged.
        g2d.fill(pathA);
        g2d.setColor(new java.awt.Color(216, 110, 30));
        g2d.fill(pathB);
        g2d.setColor(Color.BLACK);
        //带透明度的线
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g2d.draw(pathLine);
        double arrowOutRad = radius * ARROW_OUTER_R;
        // The hub at 0.36r is drawn after the pointer and covers its base corners, which lie at
        // 0.12r.
        Arc2D arrowOutLine = new Arc2D.Double(meterMiddleX - arrowOutRad, meterMiddleY - arrowOutRad, arrowOutRad * 2, arrowOutRad * 2, 0, 360, Arc2D.PIE);
        g2d.setColor(Color.WHITE);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        // Filled white first, then the radial blue gradient is painted over the same disc.
        g2d.fill(arrowOutLine);
        java.awt.Color color[] = {new Color(20, 134, 255), new Color(0, 90, 238)};

        float dist[] = {0.0f, 1.0f};

        RadialGradientPaint arrowOutDraw = new RadialGradientPaint((float) meterMiddleX,
                (float) meterMiddleY, (float) (radius * ARROW_OUTER_R), dist, color);
        g2d.setPaint(arrowOutDraw);
        g2d.fill(arrowOutLine);
        //外边缘线
        g2d.setColor(new Color(16, 68, 160));
        g2d.setStroke(new BasicStroke(2f));
        g2d.draw(arrowOutLine);

        g2d.setPaint(p);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
    }

    /**
     * 画interval对应的圆弧
     *
     * @param g2d      绘制图形
     * @param res      分辨率
     * @param interval 区间
     * @param iIndex   第几个
     */
    private void drawArcForInterval(Graphics2D g2d, final int res, MeterInterval interval, int iIndex) {
        Color origColor = g2d.getColor();
        Stroke strokeOrig = g2d.getStroke();
        g2d.setColor(interval.getBackgroundColor());
        // Start and end values come from the inherited helpers; a band whose start exceeds its end
        // is skipped.
        double valIstart = deal4Begin(iIndex, interval);
        double valIend = deal4End(iIndex, interval);

        if (valIstart > valIend) {
            return;
        }
        double starAngle = valueToAngle(valIstart, getMeterStyle().getMaxArrowAngle());
        double endAngle = valueToAngle(valIend, getMeterStyle().getMaxArrowAngle());
        //arcWidth 是全局属性
        arcWidth = ARC_WIDTH * radius;

        // This is the centre line of the stroke, so the band's outer edge lies at 0.85r. With
        // r=100: arcWidth 7, rad 81.5, band from 78 to 85.
        float rad = (float) (radius * 0.85 - arcWidth * 0.5);

        // The band is drawn as two halves of ext degrees each, starting from endAngle. For start
        // angle 200 and end angle 100, ext is 50, and the halves run 100 to 150 and 150 to 200.
        double ext = (starAngle - endAngle) * 0.5;
        // The half touching endAngle is round-capped only for the last interval, and the half
        // touching startAngle only for the first. Other ends are butt-capped, so neighbouring
        // bands meet flush.
        if (iIndex == meterStyle.getIntervalCount() - 1) {
            g2d.setStroke(new BasicStroke((float) arcWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        } else {
            g2d.setStroke(new BasicStroke((float) arcWidth));
        }
        g2d.draw(new java.awt.geom.Arc2D.Double(meterMiddleX - rad, meterMiddleY - rad,
                rad * 2f, rad * 2f, endAngle, ext, java.awt.geom.Arc2D.OPEN));
        if (iIndex == 0) {
            g2d.setStroke(new BasicStroke((float) arcWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        } else {
            g2d.setStroke(new BasicStroke((float) arcWidth));
        }
        g2d.draw(new java.awt.geom.Arc2D.Double(meterMiddleX - rad, meterMiddleY - rad,
                rad * 2f, rad * 2f, endAngle + ext, ext, java.awt.geom.Arc2D.OPEN));

        g2d.setStroke(strokeOrig);
        g2d.setColor(origColor);
    }

    /**
     * 画刻度
     *
     * @param g2d 绘制图形
     * @param res 分辨率
     */
    private void drawTicks(Graphics2D g2d, final int res) {
        double tickSize = dealWithDoubleValue(meterStyle.getTickSizeFormula());
        // Values are divided by this order, so the steps and labels are in scaled units; val*e
        // turns them back into angles.
        double e = getOrder();
        if (tickSize > 0) {
            double minValue = meterStyle.getStartValueResult() / e;
            double maxValue = meterStyle.getEndValueFormula() / e;

            if (minValue > maxValue) {
                return;
            }
            double minValuereal = minValue;
            double maxValuereal = maxValue;
            Color origColor = g2d.getColor();

            g2d.setColor(Color.BLACK);
            GeneralPath path = new GeneralPath();
            double val = minValue;
            // tick starts one step below the minimum, so the first add in the loop makes it
            // exactly the minimum; the label value is kept in decimal.
            BigDecimal tick = new BigDecimal(Double.toString(val));
            tick = tick.subtract(new BigDecimal(Double.toString(tickSize)));
            // Since minValue is at most maxValue here, the test amounts to val <= maxValue.
            // Stepping through BigDecimal keeps, for example, 0 to 1 by 0.1 on exactly 0.0, 0.1,
            // ..., 1.0.
            for (; val <= minValue || val <= maxValue; val = BigDecimal.valueOf(val).add(BigDecimal.valueOf(tickSize)).doubleValue()) {
                tick = tick.add(new BigDecimal(Double.toString(tickSize)));
                //绘制刻度线
                if (val == minValuereal || val == maxValuereal) {
                    drawTickLine(g2d, val * e, true, true);
                } else {
                    drawTickLine(g2d, val * e, false, true);
                }
                //360度 不显示最后一个标签
                if (meterStyle.getMaxArrowAngle() == 360 && val == maxValuereal) {
                    // do nothing
                } else {
                    drawTickLabel(g2d, tick.doubleValue(), path, res);
                }
            }

            // 添加小刻度线
            for (double pervalue = minValuereal; pervalue <= maxValue; pervalue += tickSize / 5) {
                if ((pervalue - minValuereal) % tickSize == 0) {
                } else {
                    drawTickLine(g2d, pervalue * e, false, false);
                }
            }
            g2d.setColor(origColor);
        }
    }

    /**
     * ticker线
     *
     * @param g2d        绘制图形
     * @param val        值
     * @param isStartEnd 是否开始结束
     * @param isMain     是否主刻度线
     */
    private void drawTickLine(Graphics2D g2d, double val, boolean isStartEnd, boolean isMain) {
        Color origColor = g2d.getColor();
        Stroke strokeOld = g2d.getStroke();
        double valueAngle = valueToAngle(val, getMeterStyle().getMaxArrowAngle());
        //起点半径与刻度长度
        double x0 = radius * ARC_RADIUS;
        double y0 = radius * (LONG_TICK_LEN);
        // The short length is used only when the tick is neither main nor an endpoint.
        if (!isMain && !isStartEnd) {
            y0 = radius * (SHORT_TICK_LEN);
        }
        //端点
        double x1 = (meterMiddleX + x0 * Math.cos(Math.PI * (valueAngle / 180)));
        double y1 = (meterMiddleY - x0 * Math.sin(Math.PI * (valueAngle / 180)));
        double x2 = (meterMiddleX + (x0 - y0) * Math.cos(Math.PI * (valueAngle / 180)));
        double y2 = (meterMiddleY - (x0 - y0) * Math.sin(Math.PI * (valueAngle / 180)));
        g2d.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2d.setColor(Color.WHITE);
        g2d.draw(new java.awt.geom.Line2D.Double(x1, y1, x2, y2));
        g2d.setStroke(strokeOld);
        g2d.setColor(origColor);
    }


    /**
     * 画标签
     *
     * @param g2d   绘制图形
     * @param pt    坐标值
     * @param gPath 路径
     * @param res   分辨率
     */
    private void drawTickLabel(Graphics2D g2d, double pt, GeneralPath gPath, int res) {
        Color origColor = g2d.getColor();
        if (meterStyle.isTickLabelsVisible()) {
            //pt 可能与最大半径不成比例 所以要转换一下
            double siz = getOrder();
            double ptAngle = valueToAngle(pt * siz, getMeterStyle().getMaxArrowAngle());

            String tickContent = "";
            // The style's unit format is used if set; otherwise the plain double-to-string
            // conversion is used.
            if (meterStyle.getUnitFormat() != null) {
                tickContent += meterStyle.getUnitFormat().format(pt);
            } else {
                tickContent += Utils.doubleToString(pt);

            }


            g2d.setColor(Color.WHITE);

            float fontSize = 9f;
            FRFont ft = FRFont.getInstance("Century Gothic", Font.PLAIN, fontSize).applyForeground(Color.WHITE);

            TextAttr attr = new TextAttr(ft);

            Dimension2D ptD = GlyphUtils.calculateTextDimensionWithNoRotation(tickContent, attr, res);
            // The label box is centred on the point at half the radius along the tick's angle.
            double x = (meterMiddleX + radius * 0.5 * Math.cos(Math.PI * (ptAngle / 180)) - ptD.getWidth() / 2);
            double y = (meterMiddleY - radius * 0.5 * Math.sin(Math.PI * (ptAngle / 180)) - ptD.getHeight() / 2);
            Rectangle2D ptR = new Rectangle2D.Double(x, y, ptD.getWidth(), ptD.getHeight());
            //防止右边最后一个刻度值遮挡左边第一个标签
            if (gPath.intersects(ptR)) {
            } else {
                gPath.append(ptR, false);

                GlyphUtils.drawStrings(g2d, tickContent, attr, ptR, res);
            }

        }
        g2d.setColor(origColor);
    }

    /**
     * 绘制表盘里的当前值
     *
     * @param g2d 绘制图形
     * @param res 分辨率
     */
    private void drawDisplay(Graphics2D g2d, int res) {
        // The value is shown in scaled units, divided by the order and then passed through
        // dealWithDoubleValue.
        String valueString = "" + dealWithDoubleValue(getValue() / getOrder());
        TextAttr frFont = meterStyle.getValueTextAttr();
        // Forces a white foreground on the attribute obtained from the style before measuring and
        // drawing.
        frFont.setFRFont(frFont.getFRFont().applyForeground(Color.WHITE));
        Dimension2D textSize = GlyphUtils.calculateTextDimensionWithNoRotation(valueString, frFont, res);
        //draw value text
        g2d.setStroke(new BasicStroke(1.0f));
        double x = meterMiddleX - textSize.getWidth() / 2;
        double y = meterMiddleY;
        GlyphUtils.drawStrings(g2d, valueString, frFont, new Rectangle2D.Double(x, y, textSize.getWidth(), textSize.getHeight()), res);

        // draw unit text
        TextAttr unitFont = meterStyle.getUnitTextAttr();
        unitFont.setFRFont(unitFont.getFRFont().applyForeground(Color.WHITE));
        String units = meterStyle.getUnits();
        textSize = GlyphUtils.calculateTextDimensionWithNoRotation(units, unitFont, res);
        float fontX = (float) (meterMiddleX - textSize.getWidth() / 2);
        float fontY = (float) (meterMiddleY - textSize.getHeight());

        GlyphUtils.drawStrings(g2d, units, unitFont, new Rectangle2D.Double(fontX, fontY, textSize.getWidth(), textSize.getHeight()), res);
    }

    /**
     * 画背景
     *
     * @param g2d 画图
     */
    private void drawBackground(Graphics2D g2d, final int res) {
        Color c[] = {new Color(234, 231, 227), new Color(154, 149, 154), new Color(255, 255, 255), new Color(142, 136, 139), new Color(181, 181, 182)};

        float dist[] = {0.0f, 0.2f, 0.5f, 0.8f, 1.0f};

        // The gradient runs diagonally across the face's bounding square, from top-left to
        // bottom-right.
        Point2D p1 = new Point2D.Double(meterMiddleX - radius, meterMiddleY - radius);
        Point2D p2 = new Point2D.Double(meterMiddleX + radius, meterMiddleY + radius);

        // 两点重合时无法构造渐变
        if (p1.getX() == p2.getX() && p1.getY() == p2.getY()) {
            g2d.setPaint(new Color(154, 149, 154));
        } else {
            LinearGradientPaint pLG = new LinearGradientPaint(p1, p2, dist, c);
            g2d.setPaint(pLG);
        }

        Arc2D arcBack = new Arc2D.Double(meterMiddleX - radius, (float) meterMiddleY - radius,
                radius * 2, radius * 2, 0, 360, Arc2D.PIE);

        g2d.fill(arcBack);

        Color c1[] = {new Color(20, 134, 255), new Color(0, 59, 128), new Color(0, 35, 64)};

        float dist1[] = {0.0f, 0.7f, 1.0f};
        // The blue face at 0.9r leaves an outer ring 0.1r wide of the metallic gradient as the
        // rim.
        double newRad = radius * 0.9;

        // Returns before a radial gradient is built with a zero or vanishing radius.
        if ((float) newRad <= Float.MIN_VALUE) {
            return;
        }


        RadialGradientPaint pRG = new RadialGradientPaint((float) meterMiddleX, (float) meterMiddleY, (float) newRad, dist1, c1);
        g2d.setPaint(pRG);
        Arc2D arc = new Arc2D.Double(meterMiddleX - newRad, (float) meterMiddleY - newRad,
                newRad * 2, newRad * 2, 0, 360, Arc2D.PIE);

        g2d.fill(arc);

    }
}
