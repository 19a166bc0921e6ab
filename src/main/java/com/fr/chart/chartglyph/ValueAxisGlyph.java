/*
 * Implements a numeric chart axis, linear or logarithmic, that turns data values into screen
 * points and draws its line, ticks, tick labels, unit text, main grid and alert lines. Scale state
 * kept in inherited fields (minValue, maxValue, axisLength, unitLength, originPoint) is shared by
 * every mapping and drawing method: calculateAxisLengthUnit sets unitLength, which getPoint2D then
 * multiplies by the offset from the cross value. Layout runs before drawing: dealAlertLabelWidth
 * measures alert labels into maxLeftAlert and maxRightAlert, and dealPlotBoundsWithAlert and
 * getPreLeftWidth4DataSheet read those widths to shrink the plot. Tick and label loops step values
 * through BigDecimal and pick log or linear branches.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/*
 * 数值坐标轴.
 */
public class ValueAxisGlyph extends NumberAxisGlyph {

    private static final long serialVersionUID = 2649354991884111487L;
    private static final int UNIT_GAP_LABEL = 3;// 单位与轴之间的距离
    private static final int ALERT_LABEL_LINE_GAP = 2;// 预警线label与轴线之间的距离
    //警戒线label自动换行最大值为plot区域得percent
    private static final double ALERT_LABEL_MAX_WIDTH_PERCENT = 0.12D;
    // 默认的tickLable的宽度
    private static final double LABEL_WIDTH = 8.0;
    /**
     * Floor for log mapping: getPoint2D replaces any value at or below this with the cross value,
     * so Math.log never sees zero or a negative number.
     */
    private static final double LOG_MIN = 1.0E-10;

    // 对数底数。目前只是10
    private static final double BASE_LOG = 10.0;

    /**
     * Upper bound for the count loop in getTickSamplingTime; once count passes it, the loop stops
     * and falls back to tickNumber / TICK_NUMBER.
     */
    private static final double MAX_TICK = 1000.0;
    /**
     * Divisor for that fallback: with tickNumber 5000 the sampling interval becomes (int)(5000 /
     * 20) = 250.
     */
    private static final double TICK_NUMBER = 20.0;

    //条形图最大宽度
    private static final double DEFAULT_WIDTH = 30;
    //标签占空间位置的百分比
    private static final double MAX_LABEL_PERCENT = 0.28;
    //标签间隙
    private static final double LABEL_GAP = 8;
    //决定数值轴是否和0值重合.默认是否
    private boolean alignZeroValue = false;

    public void setAlignZeroValue(boolean alignZeroValue) {
        this.alignZeroValue = alignZeroValue;
    }

    public boolean isAlignZeroValue() {
        return alignZeroValue;
    }

    /**
     * 处理绘图区的大小（主要考虑左右预警线）
     */
    @Override
    public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int resolution) {
        // The superclass adjusts the bounds first, so the alert shrink below applies to bounds
        // that are already reduced.
        super.dealPlotBoundsWithAxisLabel(plotBounds, resolution);
        dealPlotBoundsWithAlert(plotBounds, resolution);
    }


    /**
     * 当预警线在水平方向延展时，绘图区的位置大小会因此而改变，做处理函数将绘图区缩小使预警线延展方向所展宽度算在绘图区内
     *
     * @param plotBounds 绘图区边界
     */
    public void dealPlotBoundsWithAlert(Rectangle2D plotBounds, int resolution) {
        // Refreshes maxLeftAlert and maxRightAlert, because the margins below depend on the
        // current alert label sizes.
        dealAlertLabelWidth(resolution);
        double x = plotBounds.getX();
        double y = plotBounds.getY();
        // Each side reserves room only when an alert label exists there, plus a 2-pixel gap: a
        // 30-pixel left label reserves 32.
        double preLeftAlert = (maxLeftAlert > 0) ? maxLeftAlert + ALERT_LABEL_LINE_GAP : 0; // 左预警lable的高度
        double preRightAlert = (maxRightAlert > 0) ? maxRightAlert + ALERT_LABEL_LINE_GAP : 0; // 右预警lable的高度
        // The unit label takes the size returned by getMaxLabelWidth, and only when a unit is set
        // and axis labels are shown.
        double preUnitLabel = (StringUtils.isNotEmpty(getShowUnit()) && isShowAxisLabel())
                ? getMaxLabelWidth(resolution) : 0;
        // Positions 2 and 4 are the ones getPoint2D moves along y, so alert margins come off the
        // width; other positions move along x, so margins come off the height.
        if (getPosition() == 2 || getPosition() == 4) {//如果是水平左右放置的y轴
            // Only the reversed vertical axis also loses height for the unit label; drawUnitGlyph
            // places that label below the axis in this case.
            if (axisReversed) {
                plotBounds.setRect(x + preLeftAlert,
                        y,
                        plotBounds.getWidth() - preRightAlert - preLeftAlert,
                        plotBounds.getHeight() - preUnitLabel);
            } else {
                // 绘图区x轴不变，但是向左右扩展label的最大宽度和预警线铺展宽度
                plotBounds.setRect(x + preLeftAlert,
                        y,
                        plotBounds.getWidth() - preRightAlert - preLeftAlert,
                        plotBounds.getHeight());
            }
        } else {//上下，放置的y轴
            // On a reversed horizontal axis the unit label sits before the axis start, so the plot
            // moves right by preUnitLabel as well as getting narrower.
            if (axisReversed) {
                plotBounds.setRect(x + preUnitLabel, y + preRightAlert, plotBounds.getWidth() - preUnitLabel, plotBounds.getHeight() - preLeftAlert - preRightAlert);

            } else {
                // 绘图区y轴不变，但是向上下扩展label的最大高度和预警线铺展高度
                plotBounds.setRect(x,
                        y + preRightAlert,
                        plotBounds.getWidth() - preUnitLabel,
                        plotBounds.getHeight() - preLeftAlert - preRightAlert);
            }
        }
    }

    @Override
    public double getPreLeftWidth4DataSheet(int resolution) {
        // titleDim must be current before it is read in the position-2 sum below.
        calculateTitleDimesion(resolution);
        dealAlertLabelWidth(resolution);

        double preAlert = maxLeftAlert == 0 ? 0 : ALERT_LABEL_LINE_GAP + maxLeftAlert; // 左预警lable的高度
        // Position 2 reserves labels, left alerts, title and tick length; position 4 reserves only
        // the left alert room; any other position reserves nothing.
        if (position == 2) {
            return getMaxLabelWidthAndInitStartEndLabelDim(resolution) +
                    preAlert + titleDim.getWidth() + getTickLengthShow();
        }
        if (position == 4) {
            return preAlert;
        }
        return 0;
    }

    /**
     * 主要是数值轴labels的最大宽度.
     */
    @Override
    protected double getMaxLabelWidthAndInitStartEndLabelDim(int resolution) {
        // Hidden labels take no space at all, not even the LABEL_WIDTH floor.
        if (!isShowAxisLabel) {
            return 0.0;
        }

        // An 8-pixel floor: with label widths 5 and 6 the result is still 8.
        double labelWidth = LABEL_WIDTH;

        List dimList = getAxisLabelDimList(resolution);
        // A null list (non-positive increment) or an empty one returns the floor and leaves
        // startLabelDim and endLabelDim unchanged.
        if (dimList == null || dimList.isEmpty()) {
            return labelWidth;
        }

        int size = dimList.size();
        for (int i = 0; i < size; i++) {
            Dimension2D labelDim = (Dimension2D) dimList.get(i);
            // Measures whichever side of the label lies across the axis; getMaxLabelWidth reads
            // the opposite side for the same flag.
            double tmpWidth = shouldBeHeight()
                    ? labelDim.getHeight()
                    : labelDim.getWidth();
            labelWidth = (tmpWidth < labelWidth) ? labelWidth : tmpWidth;
            // The first and last dimensions are stored as side effects, so callers that need
            // startLabelDim and endLabelDim must call this method first.
            if (i == 0) {
                startLabelDim = labelDim;
            }

            if (i == (size - 1)) {
                endLabelDim = labelDim;
            }
        }
        return labelWidth;
    }

    /**
     * 格式化坐标轴刻度的属性.
     *
     * @return list
     */
    private List getAxisLabelDimList(int resolution) {

        // Picks the custom main unit, the log base, or an automatically computed step, whichever
        // applies.
        BigDecimal increment = calculateIncrementValue();
        // A zero or negative step would never move the loop below past maxValue, so the method
        // gives up with null.
        if (increment.doubleValue() <= 0) {// 防止increment为0时陷入死循环
            return null;
        }

        // 各刻度标签的尺寸.
        List dimList = new ArrayList();

        BigDecimal minBig = new BigDecimal(Double.toString(minValue));
        BigDecimal incrementBig = increment;
        // Stays 1 unless a display unit is set, in which case label values are multiplied by 1 /
        // divide_unit.
        double divide_unit = 1.0;

        String showUnit = getShowUnit();
        if (StringUtils.isNotEmpty(showUnit)) {
            divide_unit = AxisHelper.getDivideUnit(showUnit);
        }

        // Log scale cannot start at 0, so minValue itself is changed to 1; the change remains on
        // the field after this call.
        if (isLog() && this.minValue == 0) {
            this.minValue = 1;
        }

        // Only the loop counter uses the checked step; minBig, which gives the label text, still
        // advances by the original incrementBig.
        increment = checkIncrementNotTooSmall(increment, this.maxValue - this.minValue);

        // 逐个计算刻度标签的尺寸.
        for (double min = this.minValue; min <= this.maxValue; min = isLog() ? min * increment.doubleValue() : min + increment.doubleValue()) {
            BigDecimal unitValue = minBig.multiply(new BigDecimal(Double.toString(1 / divide_unit)));
            Dimension2D dim = getAxisLabelDim(value2String(unitValue.doubleValue()), resolution);
            dimList.add(dim);

            minBig = isLog() ? minBig.multiply(incrementBig) : minBig.add(incrementBig);
        }
        return dimList;
    }

    //防止设置的increment大小和值的大小差别过大，出现重叠的情况
    private BigDecimal checkIncrementNotTooSmall(BigDecimal increment, double allValue) {
        // Applies only to linear axes. If 1000 steps still fall short of the range, the step is
        // replaced by the tick sampling interval: step 0.01 over a range of 50 gives 10 < 50, so
        // it is replaced.
        if (!isLog()) {
            BigDecimal inValue = increment.multiply(new BigDecimal(1000));
            if (inValue.doubleValue() < allValue) {
                return new BigDecimal(getTickSamplingTime());
            }
        }
        return increment;
    }

    /**
     * 主要是数值轴labels的最大宽度.
     */
    private double getMaxLabelWidth(int resolution) {
        // Same scan as getMaxLabelWidthAndInitStartEndLabelDim with the same 8-pixel floor, but it
        // measures the other side of each label and records no start or end dimension;
        // dealPlotBoundsWithAlert and drawUnitGlyph use it for the unit label.
        if (!isShowAxisLabel) {
            return 0.0;
        }

        double labelWidth = LABEL_WIDTH;

        List dimList = getAxisLabelDimList(resolution);
        if (dimList == null || dimList.isEmpty()) {
            return labelWidth;
        }

        int size = dimList.size();
        for (int i = 0; i < size; i++) {
            Dimension2D labelDim = (Dimension2D) dimList.get(i);
            double tmpWidth = shouldBeHeight()
                    ? labelDim.getWidth()
                    : labelDim.getHeight();
            labelWidth = (tmpWidth < labelWidth) ? labelWidth : tmpWidth;
        }

        return labelWidth;
    }

    private BigDecimal calculateIncrementValue() {
        // A user-set main unit wins; otherwise log axes step by getBaseLog() and linear axes use
        // AxisHelper's step for the current min and max.
        if (isCustomMainUnit()) {
            return getBigDecimalMainUnit();
        } else if (isLog()) {
            return new BigDecimal(Double.toString(getBaseLog()));
        } else {
            return AxisHelper.calculateIncrement(minValue, maxValue);
        }
    }

    /**
     * 预警线Label预留的宽度和高度（左，右）
     * ValueAxis：（上下）, LeftValueAxis：（左右），目前左右预警线分别画在左右两边。如果都画在左边应该有所改变。
     */
    protected void dealAlertLabelWidth(int resolution) {

        // Reset first so that a label removed since the last layout no longer reserves space.
        maxLeftAlert = 0;
        maxRightAlert = 0;

        for (int i = 0; i < getAlertValues().length; i++) {
            ChartAlertValueGlyph chartAlertValue = getAlertValues()[i];

            // 预警线名
            TextAttr alertTextAttr = new TextAttr();
            alertTextAttr.setFRFont(chartAlertValue.getAlertFont());

            String alertString = chartAlertValue.getAlertContent();
            // The formula result decides the shown value. If it is null, the model value for this
            // index is used; if it is an array, the first numeric element; if it is a numeric
            // string, that number. Each shown value is formatted by value2String inside
            // parentheses.
            Object valueString = chartAlertValue.getAlertValueFormula().getResult();
            // 预警线值
            if (valueString == null) {
                valueString = "(" + value2String(getModelAlertValue(chartAlertValue, i)) + ")";
            } else {
                if (valueString instanceof FArray) {
                    String resString = calWithFArray((FArray) valueString);
                    // An array with no numeric element leaves valueString as the array object,
                    // which is then appended through string concatenation.
                    if (StringUtils.isNotEmpty(resString)) {
                        valueString = resString;
                    }
                } else {
                    String alertValueString = valueString.toString();
                    if (Utils.string2Number(alertValueString) != null) {
                        double lineValue = Utils.string2Number(alertValueString).doubleValue();
                        valueString = "(" + value2String(lineValue) + ")";
                    }
                }
            }

            alertString += valueString;
            // Wrapping is limited to 12% of the plot width, and only for vertical axes with known
            // plotZeroBounds; a 500-pixel plot allows 60 pixels.
            if (isNeedAutoWrap()) {
                alertString = ChartBaseUtils.dealLabelStringAutoWrap(alertString, alertTextAttr, resolution, plotZeroBounds.getWidth() * ALERT_LABEL_MAX_WIDTH_PERCENT);
            }
            Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(alertString, alertTextAttr, resolution);

            // Vertical axes push alert labels sideways, so width is what matters; horizontal axes
            // stack them, so height is what matters.
            double alertLength = (getPosition() == 2 || getPosition() == 4)
                    ? dim.getWidth()
                    : dim.getHeight();

            // Alert position 2 counts toward the left margin; every other value counts toward the
            // right.
            if (chartAlertValue.getAlertPosition() == 2) {
                maxLeftAlert = Math.max(alertLength, maxLeftAlert);
            } else {
                maxRightAlert = Math.max(alertLength, maxRightAlert);
            }
        }
    }

    public boolean isNeedAutoWrap() {
        // The null check protects dealAlertLabelWidth, which reads plotZeroBounds.getWidth() only
        // when this returns true.
        return (getPosition() == 2 || getPosition() == 4) && plotZeroBounds != null;
    }

    /**
     * 和左右y轴对应的cateLabelWidth
     */
    @Override
    protected double getCateLabelWidth(Rectangle2D plotBounds, int resolution) {
        // The override applies only when getCubic() is non-null; otherwise the superclass rule is
        // used.
        if (getCubic() == null) {
            return super.getCateLabelWidth(plotBounds, resolution);
        }

        // Label width plus 8-pixel gaps on both sides, at least 30, at most 28% of the plot side:
        // labels of 20 give 36, which a 100-pixel plot caps to 28.
        double cateLabelWidth = getMaxLabelWidthAndInitStartEndLabelDim(resolution);
        cateLabelWidth += 2 * LABEL_GAP;//标签间隙
        cateLabelWidth = Math.max(DEFAULT_WIDTH, cateLabelWidth);
        // 因为是左右放置的y轴,加一个相对于plot区域width的比例作为上限
        if (shouldBeHeight()) {
            return Math.min(plotBounds.getHeight() * MAX_LABEL_PERCENT, cateLabelWidth);
        } else {
            return Math.min(plotBounds.getWidth() * MAX_LABEL_PERCENT, cateLabelWidth);
        }
    }

    /**
     * 数组类型预警线Label算法
     *
     * @param alerts 预警线组
     * @return 数组预警线组
     */
    private String calWithFArray(FArray alerts) {
        // Returns the first element that parses as a number, formatted in parentheses; later
        // elements are ignored, and null comes back when none parses.
        for (int alertsIndex = 0; alertsIndex < alerts.length(); alertsIndex++) {
            Number num = Utils.string2Number(alerts.elementAt(alertsIndex).toString());
            if (num != null) {
                double lineValue = num.doubleValue();
                return "(" + value2String(lineValue) + ")";
            }
        }
        return null;
    }

    /**
     * 计算当前轴线的单位长度.
     */
    @Override
    public void calculateAxisLengthUnit() {
        // Log scale spreads decades evenly: axisLength 300 from 1 to 1000 with main unit 10 covers
        // three decades, so unitLength is 100 per decade.
        if (isLog()) {
            unitLength = axisLength
                    / (Math.log(maxValue) / Math.log(getMainUnit()) - Math.log(minValue) / Math.log(getMainUnit()));
        } else if ((maxValue - minValue) > 0) {
            this.unitLength = axisLength / (maxValue - minValue);
        }
    }

    /**
     * 相交坐标轴的值, 即 minValue.
     */
    @Override
    public double getCrossValue() {
        return minValue;
    }

    @Override
    public double getCrossValueInPlot(){
        // The in-plot cross value is the value whose offset is zero on each scale: log(1) = 0 for
        // log axes, 0 for linear ones.
        return isLog() ? 1.0 : 0.0;
    }

    /**
     * 箭头画向的坐标点.
     */
    @Override
    public double getArrowValue() {
        return maxValue;
    }

    /**
     * 将所给值限制在坐标轴范围内后取得坐标点.
     *
     * @param value 逻辑值
     * @return Point2D
     */
    @Override
    public Point2D getPointInBounds(double value) {

        // Values are clamped to [minValue, maxValue] except on a log axis with a positive cross
        // value, where they pass through unclamped.
        if (!isLog() || !(getCrossValue() > 0)) {
            if (value < getCrossValue()) {
                value = getCrossValue();
            }
            if (value > getArrowValue()) {
                value = getArrowValue();
            }
        }

        return getPoint2D(value);
    }

    /**
     * 取得指定逻辑坐标的2D坐标点（可能超过坐标轴范围）.
     *
     * @param value 逻辑值
     * @return Point2D
     */
    @Override
    public Point2D getPoint2D(double value) {
        // Log branch: the offset is the number of main-unit powers above the cross value, so cross
        // 1, main unit 10 and value 100 give 2, which is multiplied by unitLength.
        if (isLog() && getCrossValue() > 0) {
            if (value <= LOG_MIN) {
                value = getCrossValue();
            }
            value = (Math.log(value) - Math.log(getCrossValue())) / Math.log(getMainUnit());
        } else {
            value -= getCrossValue();
        }
        double det = unitLength * value;
        // Screen y grows downward, so a normal vertical axis subtracts the offset; reversing flips
        // the sign for both directions.
        double detY = hasAxisReversed() ? det : -det;
        double detX = hasAxisReversed() ? -det : det;
        // Every position other than 2 and 4 moves along x from originPoint; positions 2 and 4 move
        // along y.
        if (getPosition() != 2 && getPosition() != 4) {
            return new Point2D.Double(originPoint.getX() + detX, originPoint.getY());
        } else {
            return new Point2D.Double(originPoint.getX(), originPoint.getY() + detY);
        }
    }

    /**
     * @return int 数值坐标轴刻度时的刻度取样间隔 取值只与刻度密集度相关.
     */
    @Override
    public int getTickSamplingTime() {
        int count = 1;
        // Returns how many main units lie between two drawn ticks. With a range of 100, main unit
        // 1 and axisLength 300, count rises until 300 / ceil(100 / count) reaches 15, which gives
        // 5.
        double tickNumber = (getMaxValue() - getMinValue()) / mainUnit.doubleValue();
        // On log axes tickNumber becomes the exponent x with unitM^x < range < unitM^(x+1): with
        // base 10 and range 999 that is 2.
        if (isLog()) {
            double mainValue = Math.abs(getMaxValue() - getMinValue());
            int x = 0;
            double unitM = BASE_LOG;
            // A negative main unit falls back to base 10.
            if (mainUnit.doubleValue() >= 0) {
                unitM = mainUnit.doubleValue();
            }
            for (; Math.pow(unitM, x) < mainValue; x++) {
                if (Math.pow(unitM, x + 1) > mainValue) {
                    tickNumber = x;
                    break;
                }
            }
        }
        // Axes of 15 pixels or less keep count 1; otherwise ticks are thinned until each gap is at
        // least 15 pixels.
        while (axisLength > 15.0 && (axisLength / Math.ceil(tickNumber / count)) < 15.0) {
            count++;
            if (count > MAX_TICK) {
                count = (int) (tickNumber / TICK_NUMBER);
                break;
            }
        }
        return count;
    }

    @Override
    public void draw4ThreeD(Graphics g, int resolution) {
        //移动到plot区域的右上角，重新开始画坐标轴.
        Graphics2D g2d = (Graphics2D) g;
        // Drawing is offset to the cubic's fifth corner point and translated back at the end;
        // without the back-translation every later drawing on this Graphics would be shifted.
        Point2D p = this.getCubic().getPoints()[4];//后面的另一个点
        g2d.translate(p.getX(), p.getY());
        drawValueAxisBackground(g, resolution);
        drawAxisGrid(g);
        drawTickLable(g, resolution);
        // Position 3 puts the title below the axis; all other positions use the inherited title
        // placement.
        if (position == 3) {
            //title放底下
            drawAxisTitleBottom(g2d, resolution);
        } else {
            drawAxisTitle(g2d, resolution);
        }
        //重新画预警线
        drawAfterPlot4AlertValues(g2d, resolution);
        g2d.translate(-p.getX(), -p.getY());
    }

    private void drawAxisTitleBottom(Graphics2D g2d, int resolution) {
        if (titleGlyph != null) {
            Rectangle2D chartBounds = calculatorTitleBounds(resolution);
            // The title bounds are moved down by the axis bounds' y.
            chartBounds.setRect(chartBounds.getX(), chartBounds.getY() + bounds.getY(),
                    chartBounds.getWidth(), chartBounds.getHeight());
            titleGlyph.setBounds(chartBounds);
            titleGlyph.drawAxisTitle(g2d, resolution);
        }
    }

    private void drawValueAxisBackground(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldCompo = g2d.getComposite();

        Color startColor = new Color(145, 151, 156);
        Color endColor = new Color(198, 205, 210);

        // Shadows the inherited bounds field with the getBounds() result for the fills below.
        Rectangle2D bounds = getBounds();
        // Uses an 18% opacity fill; composite and paint are restored at the end so later drawing
        // is unaffected.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                0.18F));
        // Position 2 gets a bottom-to-top gradient and position 3 a left-to-right one; other
        // positions draw no background.
        if (position == 2) {
            Point2D startPoint = new Point2D.Double(bounds.getX(), bounds
                    .getY()
                    + bounds.getHeight());
            Point2D endPoint = new Point2D.Double(bounds.getX(), bounds.getY());
            Paint paint = new GradientPaint(startPoint, startColor, endPoint,
                    endColor);
            g2d.setPaint(paint);
            g2d.fill(bounds);
        } else if (position == 3) {
            Point2D startPoint = new Point2D.Double(bounds.getX(),
                    bounds.getY());
            Point2D endPoint = new Point2D.Double(bounds.getX()
                    + bounds.getWidth(), bounds.getY());
            Paint paint = new GradientPaint(startPoint, startColor, endPoint,
                    endColor);
            g2d.setPaint(paint);
            g2d.fill(bounds);
        }
        g2d.setComposite(oldCompo);
        g2d.setPaint(oldPaint);
    }

    /**
     * 画坐标轴网格线
     */
    @Override
    public void drawAxisGrid(Graphics g) {
        // Too short to hold ticks; this matches the 15-pixel guards in drawTicks and
        // drawTickLable.
        if (axisLength <= 15.0) {
            return;
        }
        int tickSamplingTime = getTickSamplingTime();
        Graphics2D g2d = (Graphics2D) g;
        // The grid is drawn only with a non-zero style, a positive main unit and a set color.
        if ((this.getMainGridStyle() != 0) && (this.getMainUnit() > 0)
                && this.getMainGridColor() != null) {// 轴可视，主网格存在。
            drawMainGridLine(g2d, tickSamplingTime);
        }
    }

    @Override
    protected void drawAfterPlot4AlertValues(Graphics2D g2d, int resolution) {
        if (getAlertValues() != null) {
            //先对预警线label名处理
            dealWithAlertLinesLabel();
            for (int alertIndex = 0; alertIndex < getAlertValues().length; alertIndex++) {
                // 再画预警线
                ChartAlertValueGlyph alertValueGlyph = getAlertValues()[alertIndex];
                //处理alert标签长度
                alertValueGlyph.dealWithAlertLine();
                alertValueGlyph.draw(g2d,resolution);
            }
        }
    }

    private void drawMainGridLine(Graphics2D g2d, int tickSamplingTime) {
        // Stroke and paint are saved and restored around the grid drawing so the axis line keeps
        // its own style.
        Stroke oldStoke = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(getMainGridColor());
        g2d.setStroke(GraphHelper.getStroke(getMainGridStyle()));

        if (this.isLog()) {// 画主网格线 (log)
            drawMainGridLineWithLog(g2d);
        } else {// 画主网格线 (非log)
            drawMainGridLineWithGeneral(g2d, tickSamplingTime);
        }

        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStoke);
    }

    // 画主网格线
    // (log)
    private void drawMainGridLineWithLog(Graphics2D g2d) {
        // Needs a main unit above 1; otherwise the powers would not grow and nothing is drawn.
        if (getMainUnit() > 1) {
            double value = getCrossValue();
            double i = Math.log(value) / Math.log(getMainUnit());
            while (value <= this.maxValue) {
                Line2D[] lines = getGridLine(value);
                for (int k = 0; k < lines.length; k++) {
                    g2d.draw(lines[k]);
                }
                // Steps to the next integer power of the main unit: from cross 1 with unit 10 the
                // lines sit at 1, 10, 100, and so on up to maxValue.
                value = Math.exp(((++i) * Math.log(getMainUnit())));
            }
        }
    }

    /*
     * (非log)
     */
    private void drawMainGridLineWithGeneral(Graphics2D g2d, int tickSamplingTime) {
        double value;
        // Steps are added in BigDecimal so repeated decimal steps such as 0.1 do not drift as they
        // would in plain double addition.
        BigDecimal valueBig = new BigDecimal(Double.toString(this.minValue));
        BigDecimal unitBig = new BigDecimal(Double.toString(getMainUnit() * tickSamplingTime));
        value = this.minValue;
        // The tolerance lets the line at maxValue still be drawn when the accumulated value sits a
        // hair above it: min 0, unit 10 and sampling 2 draw lines at 0, 20, 40, and so on.
        while (value - this.maxValue < 0.000001) {
            Line2D[] lines = getGridLine(value);
            for (int i = 0; i < lines.length; i++) {
                g2d.draw(lines[i]);
            }
            valueBig = valueBig.add(unitBig);
            value = valueBig.doubleValue();
        }
    }

    /**
     * @param g2d 图形句柄
     */
    private void drawAlertValueLines(Graphics2D g2d, int resolution) {
        if (getAlertValues() != null) {
            for (int alertIndex = 0; alertIndex < getAlertValues().length; alertIndex++) {
                getAlertValues()[alertIndex].draw(g2d,resolution);
            }
        }
    }
 
    /**
     * 画坐标轴（横或竖）.
     *
     * @param g           图形句柄
     * @param resolution
     */
    @Override
    protected void drawAxisLine(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        // A zero range leaves unitLength unset for this scale, so nothing is drawn, not even
        // ticks.
        if (minValue == maxValue) {
            return;
        }
        Paint oldPaint = g2d.getPaint();
        Color color = g2d.getColor();
        Stroke oldStroke = g2d.getStroke();

        // 轴
        int lineStyle = getLineStyle();
        // The line and arrow need both a color and a non-zero style; ticks below are drawn either
        // way.
        if (getLineColor() != null && lineStyle != 0) {
            g2d.setStroke(GraphHelper.getStroke(lineStyle));
            g2d.setPaint(this.getLineColor());
            Line2D.Double line = new Line2D.Double(getPoint2D(minValue), getPoint2D(maxValue));
            g2d.draw(line);
            drawArrow(g2d, getPoint2D(minValue), getPoint2D(maxValue));
        }

        drawTicks(g2d, resolution);

        g2d.setColor(color);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    /**
     * 画刻度线
     */
    @Override
    protected void drawTicks(Graphics g, int resolution) {
        if (axisLength <= 15.0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // A 1-pixel stroke shared by main and secondary tick lines.
        BasicStroke mainStroke = new BasicStroke(1, 1, 0);
        int tickSamplingTime = getTickSamplingTime();
        if (isLog()) {
            drawTicks4Log(g2d, mainStroke);
        } else if ((this.maxValue > this.minValue) && (getMainUnit() > 0) && (getSecUnit() > 0)) {
            drawTicks4General(g2d, mainStroke, tickSamplingTime);
        }
        // Tick labels are drawn here as part of the tick pass.
        drawTickLable(g, resolution);
    }

    private void drawTickLable(Graphics g, int resolution) {
        if (axisLength <= 15.0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // 单位
        double divide_unit = 1.0;
        String showUnit = getShowUnit();
        if (StringUtils.isNotEmpty(showUnit) && isShowAxisLabel()) {
            divide_unit = AxisHelper.getDivideUnit(showUnit);
            drawUnitGlyph(g2d, ChartConstants.getUnitKey2Value(showUnit), resolution);
        }

        // 取样间隔
        int labelCrement = getLabelNumber() > 0 ? getLabelNumber()
                : getTickSamplingTime();

        BigDecimal tickLengthBig = getBigDecimalMainUnit();
        BigDecimal labelCrementBig = new BigDecimal(Double.toString(labelCrement));

        // The label range check matches drawTicks: labels need a positive range and positive main
        // and secondary units.
        if (isLog()) {// 画刻度值 (Log)
            drawLabel4Log(g, divide_unit, tickLengthBig, labelCrementBig, resolution);
        } else if ((this.maxValue > this.minValue) && (getMainUnit() > 0) && (getSecUnit() > 0)) {// 画刻度值
            drawLabel4General(g, divide_unit, tickLengthBig, labelCrementBig, resolution);
        }
    }

    private void drawTicks4Log(Graphics g, BasicStroke mainStroke) {
        // Main log ticks (length 5) sit on integer powers of the main unit, as in
        // drawMainGridLineWithLog.
        if (getMainUnit() > 1) {
            double value = getCrossValue();
            double i = Math.log(value) / Math.log(getMainUnit());
            while (value <= this.maxValue) {
                Line2D line = getTickLine(value, 5, getTickMarkType());
                drawTickLine(g, line, mainStroke);
                value = Math.exp(((++i) * Math.log(getMainUnit())));
            }
        }
        // Secondary log ticks (length 3) advance by 0, 1, 2, ... in turn, so from cross 1 they
        // fall at 1, 1, 2, 4, 7, 11.
        if (getSecUnit() > 1) {
            double value = getCrossValue();
            int k = 0;
            while (value <= this.maxValue) {
                Line2D line = getTickLine(value, 3, getSecTickMarkType());
                drawTickLine(g, line, mainStroke);
                value += k;
                k++;
            }
        }
    }

    private void drawTicks4General(Graphics g, BasicStroke mainStroke, int tickSamplingTime) {

        // Main ticks start one step above minValue, not at it; main unit 5 with sampling 2 puts
        // them at min+10, min+20, and so on.
        double tmp = getMainUnit() * tickSamplingTime;
        for (double value = this.minValue + tmp; value <= this.maxValue; value += tmp) {
            Line2D line = getTickLine(value, 5, getTickMarkType());
            drawTickLine(g, line, mainStroke);
        }
        // Secondary ticks are drawn only when no thinning happened; thinned axes show main ticks
        // only.
        if (tickSamplingTime <= 1) {
            // sec grid
            for (double value = this.minValue + getSecUnit(); value <= this.maxValue; value += getSecUnit()) {
                Line2D line = getTickLine(value, 3, getSecTickMarkType());
                drawTickLine(g, line, mainStroke);
            }
        }
    }

    private void drawUnitGlyph(Graphics2D g2d, String showUnit, int resolution) {
        TextGlyph unitGlyph = new TextGlyph(showUnit, new TextAttr());
        Dimension2D dim = unitGlyph.preferredDimension(resolution);
        double maxLabelWidth = getMaxLabelWidth(resolution);
        Rectangle2D chartBounds = null;

        TextAttr labelAttr = getTextAttr();
        double labelSize = labelAttr.getFRFont().getSize();
        // Positions 2 and 4 put the unit above the axis, or below it when reversed, with a 3-pixel
        // gap plus half the label font size. Positions 1 and 3 put it past the far end, or before
        // the start when reversed, clearing half the widest label. Any other position leaves
        // chartBounds null when it is passed to setBounds.
        if (getPosition() == 1) {
            if (axisReversed) {
                chartBounds = new Rectangle2D.Double(-(dim.getWidth() + UNIT_GAP_LABEL + maxLabelWidth / 2.0),
                        dim.getHeight() / 2.0, dim.getWidth(), dim.getHeight());
            } else {
                chartBounds = new Rectangle2D.Double(getBounds().getWidth() + maxLabelWidth / 2.0 + UNIT_GAP_LABEL,
                        dim.getHeight() / 2.0, dim.getWidth(), dim.getHeight());
            }
        } else if (getPosition() == 2) {
            if (axisReversed) {
                chartBounds = new Rectangle2D.Double(0, getBounds().getHeight() + UNIT_GAP_LABEL + labelSize / 2.0,
                        dim.getWidth(), dim.getHeight());
            } else {
                chartBounds = new Rectangle2D.Double(0, -dim.getHeight() - UNIT_GAP_LABEL - labelSize / 2.0,
                        dim.getWidth(), dim.getHeight());
            }
        } else if (getPosition() == 3) {
            if (axisReversed) {
                chartBounds = new Rectangle2D.Double(-(dim.getWidth() + UNIT_GAP_LABEL + maxLabelWidth / 2.0),
                        -dim.getHeight() / 2.0, dim.getWidth(), dim.getHeight());
            } else {
                chartBounds = new Rectangle2D.Double(getBounds().getWidth() + maxLabelWidth / 2.0 + UNIT_GAP_LABEL,
                        -dim.getHeight() / 2.0, dim.getWidth(), dim.getHeight());
            }
        } else if (getPosition() == 4) {
            if (axisReversed) {
                chartBounds = new Rectangle2D.Double(maxLabelWidth - dim.getWidth(),
                        getBounds().getHeight() + UNIT_GAP_LABEL + labelSize / 2.0, dim.getWidth(), dim.getHeight());
            } else {
                chartBounds = new Rectangle2D.Double(maxLabelWidth - dim.getWidth(),
                        -dim.getHeight() - UNIT_GAP_LABEL - labelSize / 2.0, dim.getWidth(), dim.getHeight());
            }
        }
        unitGlyph.setBounds(chartBounds);
        unitGlyph.draw(g2d, resolution);
    }

    private void drawLabel4Log(Graphics g, double divide_unit, BigDecimal tickLengthBig, BigDecimal labelCrementBig, int resolution) {
        double value;
        if (getMainUnit() > 1) {
            BigDecimal valueBig = new BigDecimal(Double.toString(getCrossValue()));
            // The label step is main unit ^ label interval: main unit 10 with interval 2 labels 1,
            // 100, 10000.
            BigDecimal creBig = new BigDecimal(Math.pow(tickLengthBig.doubleValue(), labelCrementBig.doubleValue()));
            value = getCrossValue();
            while (value <= this.maxValue) {
                // Only the text is scaled by the display unit; the value passed to drawLabel for
                // placement stays unscaled.
                BigDecimal unitValue = valueBig.multiply(new BigDecimal(Double.toString(1 / divide_unit)));
                drawLabel(g, value, 0.0, value2String(unitValue.doubleValue()), resolution);
                valueBig = creBig.multiply(valueBig);
                value = valueBig.doubleValue();
            }
        }
    }

    /*
     * 画刻度值
     */
    private void drawLabel4General(Graphics g, double divide_unit, BigDecimal tickLengthBig, BigDecimal labelCrementBig, int resolution) {
        BigDecimal bigValue = new BigDecimal(Double.toString(this.minValue));
        double value = this.minValue;
        // One path is shared by every label drawn in this pass.
        GeneralPath labelPath = new GeneralPath();

        while (value - this.maxValue < 0.000001) {
            BigDecimal unitValue = bigValue.multiply(new BigDecimal(Double.toString(1 / divide_unit)));
            String labelString = value2String(unitValue.doubleValue());

            drawLabel(g, value, 0.0, labelString, labelPath, resolution);
            // Each label advances by main unit times label interval in BigDecimal, with the same
            // 1e-6 end tolerance as the grid.
            bigValue = bigValue.add(tickLengthBig.multiply(labelCrementBig));
            value = bigValue.doubleValue();
        }
    }

    /**
     * 处理预警线的值，使预警线顺序排列
     */
    private void dealWithAlertLinesLabel() {
        List alertOrderList = new ArrayList();//预警线按数值顺序存放
        for (int alertIndex = 0; alertIndex < getAlertValues().length; alertIndex++) {
            ChartAlertValueGlyph chartAlertValue = getAlertValues()[alertIndex];
            Object result = chartAlertValue.getAlertValueFormula().getResult();
            // Alerts without a formula result use their model value, which is not checked against
            // the axis range; computed values outside [min, max] are dropped.
            if (result == null) {
                addAlertValueInOrder(alertOrderList, getModelAlertValue(chartAlertValue, alertIndex), chartAlertValue);
                continue;
            }
            if (result instanceof FArray) {
                addMultipleAlertValueInOrder(((FArray) result), alertOrderList, chartAlertValue);
            } else {
                addSingleAlertValueInOrder(Utils.string2Number(result.toString()), alertOrderList, chartAlertValue);
            }
        }

        // All left-side alerts share one path and all right-side alerts share another, so labels
        // on the same side see each other.
        GeneralPath rightLabelPath = new GeneralPath();
        GeneralPath leftLabelPath = new GeneralPath();
        for (int alertIndex = 0; alertIndex < alertOrderList.size(); alertIndex++) {
            List alertIndexList = (List) alertOrderList.get(alertIndex);
            double alertIndexValue = Utils.string2Number(alertIndexList.get(0).toString()).doubleValue();
            GeneralPath alertValuePath;
            ChartAlertValueGlyph chartAlertValue = (ChartAlertValueGlyph) alertIndexList.get(1);
            if (chartAlertValue.getAlertPosition() == 2) {
                alertValuePath = leftLabelPath;
            } else {
                alertValuePath = rightLabelPath;
            }

            // An array alert can appear several times in the list; since the list is ascending,
            // the last call leaves its largest in-range value.
            chartAlertValue.setIndexValue(alertIndexValue);
            chartAlertValue.setAlertLabelPaths(alertValuePath);//设置该label是左还是右
        }
    }

    @Override
    protected Rectangle2D getLabelBounds(double value, double offset, String labelString, int resolution) {
        // The override applies only when getCubic() is non-null, and returns null until
        // plotLastBounds exists.
        if (getCubic() == null) {
            return super.getLabelBounds(value, offset, labelString, resolution);
        }
        if (plotLastBounds == null) {
            return null;
        }
        Rectangle2D labelBounds = null;
        Point2D centerP = getPoint2D(value + offset);
        TextAttr textAttr = getTextAttr();
        if (textAttr == null) {
            textAttr = new TextAttr();
        }
        Dimension2D dim = GlyphUtils.calculateTextDimensionWithRotation(labelString, textAttr, resolution);
        int position = getPosition();
        double height = dim.getHeight();
        double width = dim.getWidth();
        // Position 2 centers the label half the axis width left of the tick point; position 3 puts
        // it half the axis height below; other positions return null.
        if (position == 2) {
            labelBounds = new Rectangle2D.Double(
                    centerP.getX() - getBounds().getWidth() / 2.0 - width / 2.0,
                    centerP.getY() - height / 2.0,
                    width, height);
        } else if (position == 3) {
            labelBounds = new Rectangle2D.Double(
                    centerP.getX() - width / 2.0,
                    centerP.getY() + bounds.getHeight() / 2.0 - height / 2.0,
                    width, height);
        }
        return labelBounds;
    }

    private void addMultipleAlertValueInOrder(FArray alerts, List alertOrderList, ChartAlertValueGlyph chartAlertValue) {
        // Each numeric element inside the axis range becomes a separate entry; non-numeric
        // elements are skipped.
        for (int i = 0; i < alerts.length(); i++) {
            Number num = Utils.string2Number(alerts.elementAt(i).toString());
            if (num != null) {
                double alertValue = num.doubleValue();
                if (alertValue >= getMinValue() && alertValue <= getMaxValue()) {
                    //在该轴范围内的预警线 放入预警线队列中
                    addAlertValueInOrder(alertOrderList, alertValue, chartAlertValue);
                }
            }
        }

    }

    //预警线向量中只有一个数值
    private void addSingleAlertValueInOrder(Number num, List alertOrderList, ChartAlertValueGlyph chartAlertValue) {
        if (num != null) {
            double alertValue = num.doubleValue();
            if (alertValue >= getMinValue() && alertValue <= getMaxValue()) {
                //在该轴范围内的预警线 放入预警线队列中
                addAlertValueInOrder(alertOrderList, alertValue, chartAlertValue);
            }
        }
    }

    /**
     * 将预警线标签按升序排列放在alertOrderList中
     *
     * @param alertOrderList 预警线标签值列表（预警线模型中的），在数值轴中升序排列
     * @param alertValue     待插入的预警线数值
     * @param chartAlertValue
     */
    private void addAlertValueInOrder(List alertOrderList, double alertValue, ChartAlertValueGlyph chartAlertValue) {
        // Each entry is a two-element list: the value as a Double, then the alert glyph.
        List valueList = new ArrayList();
        valueList.add(new Double(alertValue)) ;
        valueList.add(chartAlertValue);
        for (int alertIndex = 0; alertIndex < alertOrderList.size(); alertIndex++) {
            List alertIndexList = (List) alertOrderList.get(alertIndex);
            double alertIndexValue = Utils.string2Number(alertIndexList.get(0).toString()).doubleValue();
            // Inserts before the first strictly greater value, so equal values keep their arrival
            // order: [10, 30] plus 20 gives [10, 20, 30], and a second 20 lands after the first.
            if (alertIndexValue > alertValue) {
                alertOrderList.add(alertIndex, valueList);
                return;
            }
        }
        alertOrderList.add(valueList);
    }

    public double getModelAlertValue(ChartAlertValueGlyph chartAlertValue, int alertIndex) {
        // Spreads fallback values evenly by index over the range width (minValue is not added):
        // range 0 to 100 with 3 alerts gives 20, 40 and 60.
        return (this.maxValue - this.minValue) * (alertIndex + 1) / (getAlertValues().length + 2);
    }

    @Override
    public boolean equals(Object ob) {
        // alignZeroValue counts toward equality on top of the superclass state.
        return (ob instanceof ValueAxisGlyph) && super.equals(ob) &&
                ((ValueAxisGlyph) ob).alignZeroValue == alignZeroValue;
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);
        // alignZeroValue is written next to the superclass fields so the serialized axis carries
        // it.
        js.put("alignZeroValue", alignZeroValue);

        return js;
    }

    @Override
    public String getJSAxisType() {
        // A fixed type name that identifies this axis class in the JSON-side output.
        return "ValueAxisGlyph";
    }
}
