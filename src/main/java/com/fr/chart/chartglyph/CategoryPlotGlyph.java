/*
 * Lays out and supplies values for plots drawn on a category axis, where series can be stacked. In
 * 3D mode, resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph first shrinks the bounds by the
 * projected depth. It then builds the Cubic held in threeDBase and gives it to both axes.
 * layoutAxisGlyph4ThreeD and the gap helpers read threeDBase, so they must run after it. The
 * pre-sum methods add up earlier series at one category to find where a stacked element starts,
 * switching to shares of the category's absolute total when the y axis is in percentage mode.
 */
package com.fr.chart.chartglyph;

import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 分类坐标系的绘图区基类, 带有堆积(stack)的概念
 */
public abstract class CategoryPlotGlyph extends RectanglePlotGlyph {
    private static final long serialVersionUID = 4363652839224475272L;
    /**
     * Depth used when isNeedDefaultDeep returns true; it replaces any configured or projected
     * depth.
     */
    private static final int ZP = 100;
    /**
     * Fraction of the plot height used as the 3D deep base, e.g. a height of 300 gives a base of
     * 30.
     */
    private static final double SCALE = 0.1;
    private boolean isStacked = false;
    /**
     * Stays null until the 3D bounds reset creates it; draw3DInfo skips drawing while it is null,
     * but layoutAxisGlyph4ThreeD, the gap helpers and the Plot3D branch of getOutline4Fill use it
     * without a check.
     */
    protected Cubic threeDBase = null;

    public boolean isStacked() {
        return isStacked;
    }

    public void setStacked(boolean isStacked) {
        this.isStacked = isStacked;
    }

    /**
     * Aligns the data sheet with the category axis and cuts the plot's width so its right edge
     * ends where the axis ends. For x-axis positions 1 and 3 the sheet starts at the x axis's left
     * edge and each category gets an equal share of the axis width: an axis 400 wide with 4
     * categories gives a unit length of 100. Otherwise the start comes from the y axis and the
     * span up to the plot's right edge is divided instead.
     */
    public void doLayout(DataSheetGlyph sheetGlyph) {

        int position = this.getxAxisGlyph().getPosition();
        Rectangle2D r = this.getBounds();
        if (position == 1 || position == 3) {
            sheetGlyph.setBeginX(this.getxAxisGlyph().getBounds().getX() + this.getBounds().getX());
            sheetGlyph.setUnitLength(this.getxAxisGlyph().getBounds().getWidth() / getCategoryCount());
            // 让 数据表 视觉上和轴刻度有对应关系
            double gap = 0;
            // With gap at 0, the new width is beginX plus the axis length minus the plot's x.
            r.setRect(r.getX(), r.getY(), gap + sheetGlyph.getBeginX() + this.getxAxisGlyph().getAxisLength() - r.getX(), r.getHeight());
        } else {
			sheetGlyph.setBeginX(this.getyAxisGlyph().getBounds().getX() + this.getBounds().getX());
			sheetGlyph.setUnitLength((this.getBounds().getX() + this.getBounds().getWidth() - sheetGlyph.getBeginX()) / getCategoryCount());
			r.setRect(r.getX(), r.getY(), sheetGlyph.getBeginX() + this.getyAxisGlyph().getAxisLength() - r.getX(), r.getHeight());
        }
        this.setBounds(r);
        // Both branches copy the x axis's cross and arrow values onto the sheet.
        sheetGlyph.setCrossValue(this.getxAxisGlyph().getCrossValue());
        sheetGlyph.setArrowValue(this.getxAxisGlyph().getArrowValue());
    }

    /**data set glyph*/
    public DataSheetGlyph createDataSheetGlyph(DataSheet dataSheet, LegendItem[] legendItems) {

        return createSheetGlyphAndNotShowAxisGlyph(dataSheet, legendItems);
    }

    /* 根据3维深度和投影重新计算绘图区的bounds, 并初始化正方体3DBase, 传给坐标轴
    */
    protected void resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph() {
        // Only subclasses that also implement Plot3DGlyph may call this; any other caller gets a
        // ClassCastException.
        Plot3DGlyph that = (Plot3DGlyph) this;

        // bounds 是整个画图对象，包括三维
        Rectangle2D r = this.getBounds();

        //根据深度和投影计算正方体边距
        that.set3DDeepBase((int) (SCALE * r.getHeight()));

        // The deep base must be set first, because get3DDeep projects it when no explicit depth is
        // configured.
        int deep = get3DDeep(that); // deep是厚度，即深度的投影

        double beginX = r.getWidth();
        double beginY = r.getHeight();

        // Projects the far corner (width, height) by the depth; the differences give how much
        // height and width the top and side faces use.
        double topH = beginY - that.getProjection().projecteeRY(beginX, beginY, deep); // topBase 高
        double topW = that.getProjection().projecteeRX(beginX, beginY, deep) - beginX; // topBase 宽

        // 去掉投影部分后的bounds
        r.setFrame(r.getX(), r.getY() + topH, beginX - topW, beginY - topH);
        this.setBounds(r);

        //初始化深度的处理类3Dbase
        threeDBase = new Cubic(0, 0, this.getBounds().getWidth(), this.getBounds().getHeight());

        threeDBase.setDeep(deep); //设置3维的depth
        threeDBase.setProjection(that.getProjection());
        threeDBase.setGeneralInfo(this.getGeneralInfo());
        threeDBase.setCubicPosition(r.getX(), r.getY());

        //把正方体传进轴中
        this.getxAxisGlyph().setCubic(this.threeDBase);
        this.getyAxisGlyph().setCubic(this.threeDBase);
    }

    /**
     * The cube takes the bounds after the category axis and value-axis title are deducted, but
     * before labels and alerts shrink them further. A non-null second axis is cast to
     * ValueAxisGlyph, and the first axis is not null-checked here.
     */
    protected void layoutAxisGlyph4ThreeD(AxisGlyph catgAxisGlyph, AxisGlyph categyAxisGlyph, int res) {

        Rectangle2D r = this.getBounds();
        Rectangle2D r2 = this.getBounds();

        this.initAxisGlyphBoundsAndZeroBounds(catgAxisGlyph, r);
        this.initAxisGlyphBoundsAndZeroBounds(categyAxisGlyph, r);

        this.dealPlotBoundsWithAxisGlyph(catgAxisGlyph, r2, res);
        if (categyAxisGlyph != null) {
            categyAxisGlyph.dealPlotBoundsWithAxisTitle(r2, res);
        }

        this.threeDBase.setCubicWidthHeight(r2.getWidth(), r2.getHeight());
        this.threeDBase.setCubicPosition(r2.getX(), r2.getY());
        if (categyAxisGlyph != null) {
            categyAxisGlyph.dealPlotBoundsWithLabel(r2, res);
            ((ValueAxisGlyph) categyAxisGlyph).dealPlotBoundsWithAlert(r2, res);
        }

        // Only Bar3DPlotGlyph can report a horizontal layout; every other subclass is treated as
        // vertical.
        boolean isHoriz = false;
        if (this instanceof Bar3DPlotGlyph) {
            isHoriz = ((Bar3DPlotGlyph) this).isHorizontal;
        }

        // The before and after adjustments bracket the axis calculation. Example with gapWidth 5,
        // x 10 and width 100: before gives x 20, width 90; after gives x 15, width 100. The result
        // keeps the width but moves one gap right.
        this.dealPlotBoundsBefore(r2, isHoriz);

        this.calculateAxisGlyphAttr(catgAxisGlyph, r2);
        this.calculateAxisGlyphAttr(categyAxisGlyph, r2);

        this.dealPlotBoundsAfter(r2, isHoriz);

        //reset plot bounds
        this.setBounds(r2);
    }


    /**
     * Shrinks the rectangle by two gaps, taking them from the start of the vertical or horizontal
     * side depending on isHoriz.
     */
    private void dealPlotBoundsBefore(Rectangle2D r, boolean isHoriz) {
        double gapHeight = this.threeDBase.getGapHeight();
        double gapWidth = this.threeDBase.getGapWidth();

        if (isHoriz) {
            double x = r.getX();
            double y = r.getY() + 2 * gapHeight;
            double w = r.getWidth();
            double h = r.getHeight() - 2 * gapHeight;
            r.setRect(x, y, w, h);
        } else {
            double x = r.getX() + 2 * gapWidth;
            double y = r.getY();
            double w = r.getWidth() - 2 * gapWidth;
            double h = r.getHeight();
            r.setRect(x, y, w, h);
        }
    }

    /**
     * Grows the rectangle by two gaps but moves its origin back by only one, so it does not fully
     * undo dealPlotBoundsBefore.
     */
    private void dealPlotBoundsAfter(Rectangle2D r, boolean isHoriz) {
        double gapHeight = this.threeDBase.getGapHeight();
        double gapWidth = this.threeDBase.getGapWidth();

        if (isHoriz) {
            double x = r.getX();
            double y = r.getY() - gapHeight;
            double w = r.getWidth();
            double h = r.getHeight() + 2 * gapHeight;
            r.setRect(x, y, w, h);
        } else {
            double x = r.getX() - gapWidth;
            double y = r.getY();
            double w = r.getWidth() + 2 * gapWidth;
            double h = r.getHeight();
            r.setRect(x, y, w, h);
        }
    }

    /**
     * A depth of -1 means none is configured, so it is projected from the deep base;
     * isNeedDefaultDeep then overrides either value with ZP.
     */
    private int get3DDeep(Plot3DGlyph that) {
        int deep = that.getDeep();
        if (deep == -1) {
            deep = that.getProjection().projecteeDeep(that.getDeepBase());
        }

        if (this.isNeedDefaultDeep()) {
            deep = ZP;
        }
        return deep;
    }

    protected void drawAxisGlyph4ThreeD(AxisGlyph catgAxisGlyph, Graphics g2d, int res) {

        if (catgAxisGlyph != null) {
            catgAxisGlyph.draw4ThreeD(g2d, res);
        }
    }

    /**
     * Paints the plot and then the cube, only once the 3D layout has created threeDBase.
     */
    public void draw3DInfo(Graphics g2d, int res) {

        if (threeDBase != null) {
            this.paint(g2d);

            threeDBase.draw3DBase(g2d, res);
        }
    }

    /**
     * For Plot3D, the fill area starts at the cube's base point moved right by the y axis width
     * and is narrowed by the same amount: a cube width of 500 with a 40-wide axis gives width 460.
     */
    public Shape getOutline4Fill() {
        if (this instanceof Plot3D) {
            Point2D depthPoint = threeDBase.getBasePoint();

            double leftShift = this.getyAxisGlyph().getBounds().getWidth();
            double width = this.threeDBase.getWidth() - leftShift;
            double height = this.threeDBase.getHeight();
            return new Rectangle2D.Double((depthPoint.getX() + leftShift), depthPoint.getY(), width, height);
        }

        return super.getOutline4Fill();
    }

    /**
     * Line的预先和, 与Area相同
     *
     * @param se_i 序列
     * @param ct_i 目录
     * @return 预先和
     */
    public double getPreSum4Line(int se_i, int ct_i) {
        return getPreSum4Area(se_i, ct_i);
    }

    /**
     * Area的预先和
     *
     * @param se_i 序列
     * @param ct_i 目录
     * @return 预先和
     */
    public double getPreSum4Area(int se_i, int ct_i) {
        // Adds the values of series 0 to se_i-1 at this category, so series 0 gets 0; values 3 and
        // 5 before series 2 give 8.
        double pre_sum = 0;

        for (int i = se_i - 1; i >= 0; i--) {
            //获取该数据在百分比处于的位置
            double seriesValue = getDataPointPercentValue(getSeries(i), ct_i);
            pre_sum += seriesValue;
        }
        return pre_sum;
    }

    /**
     * Bar的预先和, 正负值分开累加
     *
     * @param se_i       序列
     * @param ct_i       目录
     * @param isNegative 是否取负值的和
     * @return 预先和
     */
    public double getPreSum4Bar(int se_i, int ct_i, boolean isNegative) {
        double pre_sum = 0;
        double pre_sum_neg = 0;

        // Positive values and non-positive values are summed apart so stacked bars grow up and
        // down from zero; values 4, -2 and 3 give 7 and -2. Zero lands in the negative sum without
        // changing it.
        for (int i = se_i - 1; i >= 0; i--) {
            double seriesValue = getDataPointPercentValue(getSeries(i), ct_i);
            if (seriesValue > 0) {
                pre_sum += seriesValue;
            } else {
                pre_sum_neg += seriesValue;
            }
        }
        if (isNegative) {
            return pre_sum_neg;
        }
        return pre_sum;
    }

    /**
     * 获取该数据在百分比图的Value
     * @param seriesIndex
     * @param categoryIndex
     * @return
     */
    public double getDataPointPercentValue(int seriesIndex, int categoryIndex) {
        return getDataPointPercentValue(getSeries(seriesIndex), categoryIndex);
    }

    /**
     * In percentage mode, returns this value over the category's absolute total across all series:
     * 30 and -10 give 0.75 and -0.25. A zero total returns 0 instead of dividing.
     */
    private double getDataPointPercentValue(DataSeries ds, int categoryIndex) {
        double value = ds.getDataPoint(categoryIndex).getValue();

        if(!getyAxisGlyph().isPercentage()){
            return value;
        }

        double element_sum = 0;

        for(int i=0; i<this.getSeriesSize(); i++){
            DataSeries series = this.getSeries(i);
            element_sum += Math.abs(series.getDataPoint(categoryIndex).getValue());
        }
        if (element_sum == 0){
            return 0;
        }
        return value / element_sum;
    }

    /**
     * 是否需要使用默认深度, 供子类覆盖
     *
     * @return 是否需要
     */
    public boolean isNeedDefaultDeep() {
        return false;
    }

    /**
     * 判断是否相等
     *
     * @param ob 与
     * @return 相等返回true
     */
    public boolean equals(Object ob) {
        // Adds only isStacked to the parent's equality; threeDBase is not compared.
        return ob instanceof CategoryPlotGlyph &&
                super.equals(ob) &&
                ((CategoryPlotGlyph) ob).isStacked() == this.isStacked;
    }

    /**
     * 转为JSON
     *
     * @return 转换出的JSON
     * @throws JSONException 异常
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);
        // 增加一个isStacked属性
        js.put("isStacked", this.isStacked);

        return js;
    }
}
