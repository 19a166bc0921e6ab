/*
 * Lays out and draws a category axis whose positions are label indices at a fixed unit of 1.
 * Labels are added in order, can be deduplicated, and then set the axis range from 0 to the label
 * count. Drawing thins ticks by getTickSamplingTime and labels by getLabelSamplingTime so they
 * neither crowd nor overlap. Optional second and third label rows each reserve PRE_LABEL_HEIGHT
 * past the main labels, which shrinks the plot and moves the title. JSON output carries only the
 * non-empty label lists.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.Utils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRFont;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 坐标轴分类类型的刻度及刻度标签的显示
 */
public class CategoryAxisGlyph extends AxisGlyph {
    private static final long serialVersionUID = -6116809732597680006L;

    /**
     * 刻度  刻度标签偏移
     */
    public static final double LABEL_OFFSET = 0.5;

    /**
     * Pixel height reserved for each extra label row: it is added to the title offset, subtracted
     * from the plot height, and used to place each row and the length of its ticks.
     */
    public static final double PRE_LABEL_HEIGHT = 20.0;

    /**
     * ...
     */
    private static final String ELLIPSIS = "\u2026";
    /**
     * Lower bound for the widest label width, so a very short label list still reports at least 8.
     */
    private static final double DE_LABEL_WIDTH = 8.0;


    /**
     * 刻度标签列表
     */
    protected ArrayList categoryLabelList = new ArrayList();
    /**
     * Extra label rows spread evenly across the axis width. A non-empty list adds one
     * PRE_LABEL_HEIGHT of space.
     */
    private ArrayList secondLabels = new ArrayList();
    private ArrayList thirdLabels = new ArrayList();
    /**
     * Only read and written through the accessors shown here.
     */
    private int mainType = 1;
    private int secondType = 1;

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getMainType() {
        return mainType;
    }

    public void setSecondType(int secondType) {
        this.secondType = secondType;
    }

    public int getSecondType() {
        return secondType;
    }


    /**
     * 获取最小值 以及 刻度单位的值
     *
     * @param autoMin    自动计算的最小值
     * @param autoMax    自动计算的最大值
     */
    public void initMinMaxValue(double autoMin, double autoMax) {

        // Each category takes one unit, so the range is the category count. The minor unit of 0.2
        // gives four minor ticks between majors when ticks are not sampled.
        maxValue = autoMax;
        minValue = autoMin;
        mainUnit = new BigDecimal("1");
        setSecUnit(0.2);

    }

    /**
     * Records the first label's size as startLabelDim, and every later label overwrites
     * endLabelDim, leaving the last one. With one label, endLabelDim is not touched. Returns 0
     * when labels are hidden.
     */
    protected double getMaxLabelWidthAndInitStartEndLabelDim(int resolution) {
        if (!isShowAxisLabel) {
            return 0.0;
        }
        double labelWidth = DE_LABEL_WIDTH;
        Object[] ob = categoryLabelList.toArray();
        for (int i = 0; i < ob.length; i++) {
            Dimension2D dim = getAxisLabelDim(Utils.objectToString(ob[i]), resolution);
            if (i == 0) {
                startLabelDim = dim;
            } else {
                endLabelDim = dim;
            }
            double tmpWidth = getAxisLabelWidth(Utils.objectToString(ob[i]), resolution);
            labelWidth = tmpWidth < labelWidth ? labelWidth : tmpWidth;
        }
        return labelWidth;
    }

    public double getPreLeftWidth4DataSheet(int resolution) {
        calculateTitleDimesion(resolution);
        double titlePreWidth = 0d;
        if (titleDim.getWidth() > 0) {
            titlePreWidth = (double) titleDim.getWidth() + 4;//4是预留像素
        }
        double labelWidth = getMaxLabelWidthAndInitStartEndLabelDim(resolution);
        // Only position 2 reserves width; other positions return 0 even though the title size has
        // just been computed.
        return position == 2 ? labelWidth + titlePreWidth : 0;
    }

    /**
     * 去除重复的刻度标签，并按新的标签数重新计算最大值最小值
     */
    public void deletedRepeatLabel() {
        // Keeps the first occurrence of each label, in order, comparing by equals; for example
        // A,B,A becomes A,B and the range becomes 0..2.
        ArrayList newList = new ArrayList();
        //保存新的不重复的数据
        Iterator iterator = categoryLabelList.iterator();
        while (iterator.hasNext()) {
            Object tmp = iterator.next();
            if (!newList.contains(tmp)) {//如果不重复的时候给newList添加该元素
                newList.add(tmp);
            }
        }
        categoryLabelList.clear();
        categoryLabelList = newList;
        initMinMaxValue(0, categoryLabelList.size());
    }

    /**
     * 计算每个单位刻度对应的长度
     */
    protected void calculateAxisLengthUnit() {
        // Between ticks, each category gets its own band; on ticks, n categories have n-1 gaps.
        // For length 300 and 4 categories this gives 75 versus 100. The max with 1 avoids dividing
        // by zero for a single category.
        double tickNumber = getMaxValue() - getMinValue();
        if (tickNumber <= 0) {
            unitLength = 1.0;
            return;
        }
        if (isDrawBetweenTick()) {//刻度之间
            unitLength = axisLength / tickNumber;
        } else {
            unitLength = axisLength / Math.max(1.0, tickNumber - 1.0);
        }
    }

    /**
     * 说明:计算坐标轴下侧的标题的区域
     * 标题的纵坐标为坐标标签宽度+4, 每多一层标签再加上一层标签的高度
     *
     * @param titleDim      标题大小
     * @param titlePosition 下侧 上侧
     * @return 标题区域
     */
    protected Rectangle2D getBottomTitleBounds(Dimension2D titleDim,
                                               int titlePosition) {
        // Each non-empty extra row pushes the title down one row height, below the main labels
        // plus a 4-pixel gap.
        double titleY = (double) getAxisLabelWidth() + 4.0;
        if (!secondLabels.isEmpty()) {
            titleY += PRE_LABEL_HEIGHT;
        }
        if (!thirdLabels.isEmpty()) {
            titleY += PRE_LABEL_HEIGHT;
        }
        return new Rectangle2D.Double(getTopBottomX(titlePosition), titleY, titleDim.getWidth(), titleDim.getHeight());
    }

    protected void calBoundsWithMoreLabel4Cate(Rectangle2D plotBounds) {
        // For position 3 with labels shown, both extra rows present take 40 pixels off the plot
        // height.
        if (getPosition() == 3 && isShowAxisLabel) {
            double height = secondLabels.isEmpty() ? 0 : PRE_LABEL_HEIGHT;
            height += thirdLabels.isEmpty() ? 0 : PRE_LABEL_HEIGHT;
            plotBounds.setRect(plotBounds.getX(), plotBounds.getY(), plotBounds.getWidth(), plotBounds.getHeight() - height);
        }
    }


    public void addCategoryLabel(Object label) {
        categoryLabelList.add(label);
    }

    public void addSecondLabel(Object label) {
        secondLabels.add(label);
    }

    public void addThirdLabel(Object label) {
        thirdLabels.add(label);
    }

    /**
     * Smallest count that leaves at most 15 ticks. For a range of 40, count 1 gives 40 and count 2
     * gives 20, so the result is 3 (ceil of 13.33 is 14).
     */
    public int getTickNumber4CalDim() {
        int count = 1;
        double tickNumber = getMaxTickValue() - getMinValue();
        while (Math.ceil(tickNumber / (count * getDateTypeNumber())) > 15) {
            count++;
        }
        return count;
    }

    /**
     * 增大采样间隔，直到相邻刻度之间的长度不小于15
     *
     * @return 刻度采样间隔
     */
    public int getTickSamplingTime() {
        // Smallest step count that keeps ticks at least 15 pixels apart. For length 300, range 40
        // and unit 1, count 1 gives 7.5 pixels, so the result is 2 (15 pixels). Once the divisor
        // reaches 1 the spacing is the whole length, above 15, so the loop ends.
        int count = 1;
        double tickNumber = getMaxTickValue() - getMinValue();
        while (this.axisLength > 15 && this.axisLength / Math.ceil(tickNumber / (getMainUnit() * count * getDateTypeNumber())) < 15) {
            count++;
        }
        return count;
    }

    /**
     * Divisor hook for tick counting; here one unit per category.
     */
    protected double getDateTypeNumber() {
        return 1d;
    }

    /**
     * Lays out the labels at stride tickSamplingTime*labelSamplingTime, collecting their bounds.
     * On the first overlap it raises labelSamplingTime by one and restarts from index 0. It stops
     * once a stride fits, at latest when only index 0 remains. Callers multiply the result by
     * tickSamplingTime.
     */
    public int getLabelSamplingTime(int tickSamplingTime, boolean isToNumber, int labelSamplingTime, int resolution, double offset) {
        int tmp = tickSamplingTime * labelSamplingTime;
        GeneralPath labelPath = new GeneralPath();
        int categoryLabelListSize = categoryLabelList.size();
        for (int value = 0; value < categoryLabelListSize; value += tmp) {
            String labelString = getLabelString(value, isToNumber);
            Rectangle2D labelBounds = getLabelBounds(value, offset, labelString, resolution);
            if (labelPath.intersects(labelBounds)) {
                labelSamplingTime++;
                return getLabelSamplingTime(tickSamplingTime, isToNumber, labelSamplingTime, resolution, offset);
            }
            labelPath.append(labelBounds, false);
        }
        return labelSamplingTime;
    }

    /**
     * True only if every label converts to a Number, and true for an empty list. One non-number
     * switches all labels to date formatting.
     */
    private boolean isToNumber() {
        boolean isToNumber = true;
        int categoryLabelListSize = categoryLabelList.size();
        for (int i = 0; i < categoryLabelListSize; i++) {
            Object[] ob = categoryLabelList.toArray();
            Number number = Utils.objectToNumber(ob[i], true);
            if (number == null) {
                isToNumber = false;
            }
            if (!isToNumber){
                break;
            }
        }
        return isToNumber;
    }

    /**
     * With a format and a non-empty label, all-numeric axes parse the text as a double. Otherwise
     * the label is tried as a date and left raw if it is not one.
     */
    public String getLabelString(int value, boolean isToNumber) {
        Object labelObject = categoryLabelList.get(value);
        String labelString = Utils.objectToString(labelObject);
        if (format != null && !StringUtils.isEmpty(labelString)) {
            if (isToNumber){
                labelString = format.format(Double.valueOf(labelString));
            }else {
                Date date = DateUtils.object2Date(labelObject, true);
                labelString = date == null ? labelString : format.format(date);
            }
        }
        return labelString;
    }

    public void drawAxisGrid(Graphics g) {
        // 长度小于15的话不画网格线
        if (axisLength <= 15) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        double maxTickValue = getMaxTickValue();
        int tickSamplingTime = getTickSamplingTime();

        if (getMainGridStyle() != 0 &&
                getMainUnit() > 0 && getMainGridColor() != null) {
            // Stroke and paint are restored afterwards so later drawing keeps the caller's
            // settings.
            Stroke oldStoke = g2d.getStroke();
            Paint oldPaint = g2d.getPaint();
            g2d.setPaint(getMainGridColor());
            g2d.setStroke(GraphHelper.getStroke(getMainGridStyle()));

            // With cross value 0, unit 1 and sampling 2, grid lines fall at 2, 4, and so on up to
            // the last tick. The cross position itself gets none.
            for (double value = (getMainUnit() + getCrossValue()) * tickSamplingTime; value <= maxTickValue; value += getMainUnit() * tickSamplingTime) {
                Line2D[] lines = getGridLine(value);
                for (int i = 0; i < lines.length; i++) {
                    g2d.draw(lines[i]);
                }
            }

            g2d.setStroke(oldStoke);
            g2d.setPaint(oldPaint);
        }
    }

    protected void drawAxisLine(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;

        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();

        int lineStyle = getLineStyle();
        // The line runs from the cross value to the last tick, with an arrow at its end, only when
        // both a color and a nonzero style are set. Ticks and extra rows are drawn either way.
        if (getLineColor() != null && lineStyle != 0) {
            g2d.setStroke(GraphHelper.getStroke(lineStyle));
            g2d.setPaint(lineColor);
            Line2D.Double line = new Line2D.Double(getPoint2D(getCrossValue()),
                    getPoint2D(getMaxTickValue()));
            g2d.draw(line);
            drawArrow(g2d, line.getP1(), line.getP2());

        }

        drawTicks(g2d, resolution);//每一个刻度标签的处理
        drawMoreTickLabel(g2d, resolution);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);

    }

    /**
     * Index 0 and 1 select the second and third rows for both the text and the ticks.
     */
    private void drawMoreTickLabel(Graphics g, int resolution) {
        if (!isShowAxisLabel) {
            return;
        }
        drawMore(g, secondLabels, 0, resolution);
        drawMore(g, thirdLabels, 1, resolution);
        drawMoreTicks(g, 0);
        drawMoreTicks(g, 1);
    }

    /**
     * Each label is centred in its band of the full width and placed one row lower per index. A
     * label overlapping an earlier one is skipped on its own rather than thinning the row. The
     * font is fixed at 9 points.
     */
    private void drawMore(Graphics g, ArrayList labels, int index, int resolution) {
        GeneralPath labelPath = new GeneralPath();
        TextAttr secondAttr = new TextAttr();
        secondAttr.setFRFont(FRFont.getInstance("Microsoft YaHei", 0, 9.0F));
        int size = labels.size();
        for (int labelIndex = 0; labelIndex < size; labelIndex++) {
            String labelString = Utils.objectToString(labels.get(labelIndex));
            Dimension2D dim = GlyphUtils.calculateTextDimensionWithRotation(labelString, secondAttr, resolution);
            double x = getSecondX(labelIndex, size);
            Rectangle2D labelBounds = new Rectangle2D.Double(x - dim.getWidth() / 2, axisLabelWidth + index * PRE_LABEL_HEIGHT, dim.getWidth(), dim.getHeight());
            if (!labelPath.intersects(labelBounds)) {
                labelPath.append(labelBounds, false);
                GlyphUtils.drawStrings(g, labelString, secondAttr, labelBounds, resolution);
            }
        }
    }

    private void drawMoreTicks(Graphics g, int index) {
        ArrayList list = index == 0 ? secondLabels : thirdLabels;
        if (list == null || list.isEmpty()) {
            return;
        }
        BasicStroke mainStroke = new BasicStroke(1f, 1, 0);
        // Ticks reach through the main labels and index+1 rows. firstCount is the integer number
        // of categories per extra label: 6 categories and 3 labels give ticks at 0, 2, 4, 6. If
        // there are more labels than categories, firstCount is 0 and every tick lands at 0.
        int tickLength = (int) ((index + 1) * PRE_LABEL_HEIGHT + axisLabelWidth);
        int firstCount = (int) (categoryLabelList.size() / list.size());
        for (double value = 0d; value <= list.size(); value += 1d) {
            Line2D line = getTickLine(value * firstCount, tickLength, getTickMarkType());
            drawTickLine(g, line, mainStroke);
        }
    }


    public void draw4ThreeD(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;

        // Draws in axis-local coordinates; the opposite translate at the end must stay paired with
        // this one.
        g2d.translate(getBounds().getX(), getBounds().getY());

        drawTickLable(g, resolution);
        drawMoreTickLabel(g, resolution);
        drawAxisTitle(g2d, resolution);

        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    protected void drawTickLable(Graphics g, int resolution) {
        // 长度小于15的话不画刻度标签
        if (axisLength <= 15) {
            return;
        }
        int tickSamplingTime = getTickSamplingTime();
        boolean isToNumber = isToNumber();
        // Between-tick mode shifts labels half a unit into the middle of their bands. A fixed
        // label number, when set, replaces the overlap search.
        double offset = isDrawBetweenTick() ? LABEL_OFFSET : 0d;
        int labelCrement = getLabelNumber() > 0 ? getLabelNumber()
                : getLabelSamplingTime(tickSamplingTime, isToNumber, 1, resolution, offset) * tickSamplingTime;
        int categoryLabelListSize = categoryLabelList.size();
        for (int value = 0; value < categoryLabelListSize; value += labelCrement) {
            drawLabel(g, value, offset, getLabelString(value, isToNumber), resolution);
        }
    }

    /**
     * Centre of a band of width/size. For width 300, size 3 and index 1 this gives 150.
     */
    private double getSecondX(double index, double size) {
        double length = getBounds().getWidth();
        return length * (index + LABEL_OFFSET) / size;
    }

    protected void drawTicks(Graphics g, int resolution) {
        // 长度小于15的话不画刻度线
        if (axisLength <= 15) {
            return;
        }

        BasicStroke mainStroke = new BasicStroke(1f, 1, 0);
        int tickSamplingTime = getTickSamplingTime();

        double maxTickValue = getMaxTickValue();
        // Major ticks are 5 pixels long, or as long as the labels are wide when a second row
        // exists, so they separate its groups.
        int tickLength = secondLabels.isEmpty() ? 5 : (int) axisLabelWidth;
        //大刻度
        for (double value = getCrossValue() + tickSamplingTime; value <= maxTickValue; value += tickSamplingTime) {
            Line2D line = getTickLine(value, tickLength, getTickMarkType());
            drawTickLine(g, line, mainStroke);
        }

        //小刻度
        if (tickSamplingTime <= 1) {

            for (double value = getCrossValue() + getSecUnit(); value <= maxTickValue; value += getSecUnit()) {
                Line2D line = getTickLine(value, 3, getSecTickMarkType());
                drawTickLine(g, line, mainStroke);
            }
        }

        boolean isToNumber = isToNumber();
        double offset = isDrawBetweenTick() ? LABEL_OFFSET : 0d;
        int labelCrement = getLabelNumber() > 0 ? getLabelNumber()
                : getLabelSamplingTime(tickSamplingTime, isToNumber, 1, resolution, offset) * tickSamplingTime;
        int categoryLabelListSize = categoryLabelList.size();
        for (int value = 0; value < categoryLabelListSize; value += labelCrement) {
            drawLabel(g, value, offset, getLabelString(value, isToNumber), resolution);
        }
    }


    protected double getMaxTickValue() {
        double tickValue = getMaxValue();
        // When labels sit on ticks, the last tick is one unit short of the maximum; 4 categories
        // give max 4 and a last tick at 3, so ticks fall at 0 to 3.
        if (!isDrawBetweenTick() && categoryLabelList != null && categoryLabelList.size() > 1) {
            tickValue -= getMainUnit();
        }
        return tickValue;
    }

    public double getCrossValue() {
        return getMinValue();
    }

    public double getArrowValue() {
        return getMaxValue();
    }

    public boolean equals(Object ob) {
        // Compares the main label list only; the extra rows and the type fields are not compared.
        return ob instanceof CategoryAxisGlyph && super.equals(ob) && ComparatorUtils.equals(((CategoryAxisGlyph) ob).categoryLabelList, categoryLabelList);
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);
        // Empty lists are left out, so their keys are absent rather than empty arrays.
        if (!categoryLabelList.isEmpty()) {
            js.put("categoryLabelList", categoryLabelList.toArray());
        }
        if (!secondLabels.isEmpty()) {
            js.put("secondLabels", secondLabels.toArray());
        }
        if (!thirdLabels.isEmpty()) {
            js.put("thirdLabels", thirdLabels.toArray());
        }
        return js;
    }

    public String getJSAxisType() {
        return "CategoryAxisGlyph";
    }
}
