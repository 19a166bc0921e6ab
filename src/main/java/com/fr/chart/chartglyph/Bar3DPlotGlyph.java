/*
 * Lays out and paints a bar chart as three-dimensional cubes on top of the two-dimensional bar
 * plot. Axis layout runs a bound-reset step for depth and projection, positions the axes, then
 * tells the shared three-dimensional base the orientation. Series layout turns each non-null data
 * point into a cube: the face comes from the bar rectangle, and the depth and z offset come from
 * deep, the series count and the series gap. Drawing paints the base and axes, then the cubes in
 * an order set by stacking and draw mode, then the labels, so layout must run before draw.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 柱形图的三维图形渲染
 */
public class Bar3DPlotGlyph extends BarPlotGlyph implements Plot3DGlyph {
    private static final long serialVersionUID = -8494817723580336519L;
    /**
     * Depth given to every cube when bars are drawn in order or stacked, with z fixed at zero,
     * replacing the depth split from deep.
     */
    private static final double ZP = 100;//横竖柱状图柱宽默认Z轴位置，不影响属性

    private static final double LABEL_BAR_GAP = 8;//标签和垂直于x轴的柱子的间隔

    /**
     * Gap between series as a fraction of one series depth; zero puts series cubes edge to edge
     * along the depth axis.
     */
    private double seriesIntervalPercent = 0D;//系列间柱形的间隙

    /**
     * Total depth shared by all series; -1 means not yet known, and series layout fills it from
     * the projection and deepBase.
     */
    private int deep = -1;

    private int deepBase = -1; 
    
    private boolean horizontalDrawBar = false;

    private Projection projection = new Projection();


    public void setSeriesIntervalPercent(double seriesIntervalPercent) {
        this.seriesIntervalPercent = seriesIntervalPercent;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public int getDeep() {
        return this.deep;
    }

    public void set3DDeepBase(int deepBase) {
        this.deepBase = deepBase;
    }

    public int getDeepBase() {
        return this.deepBase;
    }
    
    /**
     * 依次画横柱图
     * @param horizontalDrawBar 是否依次画柱形图
     */
    public void setHorizontalDrawBar(boolean horizontalDrawBar) {
        this.horizontalDrawBar = horizontalDrawBar;
    }
    
    /**
     * 是否画横柱形图
     * @return 是否画横柱形图
     */
    public boolean isHorizontalDrawBar() {
        return horizontalDrawBar;
    }

    /**
     * 获取三维图形绘制的变换参数
     *
     * @return Projection
     */
    public Projection getProjection() {
        return this.projection;
    }

    /**
     * 设置三维图形绘制的变换参数
     *
     * @param projection Projection
     */
    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    /**
     * Left empty so drawing keeps the caller's clip, letting cube sides and tops extend past the
     * plot bounds.
     */
    protected void resetClip(Graphics2D g2d) {
        //三维图形不重设裁剪区域
    }

    /**
     * 产生分类轴和系列轴,先调用三维图形的逻辑
     */
    public void layoutAxisGlyph(int resolution) {
        resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph();

        layoutAxisGlyph4ThreeD(getxAxisGlyph(), getyAxisGlyph(), resolution);

        // The base gets a one-byte covers array that differs between horizontal and vertical
        // plots, plus the orientation flag itself.
        if (isHorizontal) {
        	threeDBase.setCovers(new byte[]{2});
        } else {
        	threeDBase.setCovers(new byte[]{1});
        }
        threeDBase.setIsHorizontal(isHorizontal);
    }

    /**
     * 系列渲染
     */
    public void layoutDataSeriesGlyph(int resolution) {
        GeneralPath labelPath = new GeneralPath();

        // Must run before any cube is built because the depth split below divides deep; once set,
        // deep is kept on later layouts unless setDeep(-1) is called.
        reinitDeep();

        int seriesSize = getSeriesSize();
        for (int seriesIndex = 0; seriesIndex < seriesSize; seriesIndex++) {
        	DataSeries dataSeries = getSeries(seriesIndex);
            int cateSize = dataSeries.getDataPointCount();
            for (int categoryIndex = 0; categoryIndex < cateSize; categoryIndex++) {
            	DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);
                // Points with a null value get no cube and no label handling.
                if (!dataPoint.isValueIsNull()) {
                    dealWithDataPoint(dataSeries, dataPoint, labelPath, seriesIndex, categoryIndex, resolution);
                }
            }
        }
        
        // Runs once after the loop, when every non-null point has had its label handled.
        dealLabelBoundsInOrder();
    }

    private void reinitDeep() {
        if (deep == -1) {
            deep = getProjection().projecteeDeep(getDeepBase());
        }
    }
    
    private void dealWithDataPoint(DataSeries dataSeries, DataPoint dataPoint, GeneralPath labelPath, int seriesIndex, int categoryIndex, int resolution) {
        Cubic cubic = new Cubic();
        cubic.setProjection(getProjection());
        // A single series also applies category colors to its conditions, so one series can vary
        // color per bar; several series use only series colors.
        if (getSeriesSize() == 1) {
            cubic.dealCondition(getConditionCollection(), dataPoint, createColors4Series());
            cubic.dealConditionWithSeriesColor(getConditionCollection(), dataPoint, createColors4Cate());
        } else {
            cubic.dealCondition(getConditionCollection(), dataPoint, createColors4Series());
        }

        dataPoint.setDrawImpl(cubic);
        Rectangle2D rect = getBarShape(dataSeries, this, categoryIndex, new BarDataWithAxisGlyph(getxAxisGlyph(), getSeriesAxisGlyph(seriesIndex), getSeriesSize(), seriesIndex));

        double series_deep = 0;
        double z = 0;
        if (!isStacked()) {
            // Each series gets an equal slice of deep after the gaps are taken out, and z moves
            // back one slice plus gap per index; with deep 60, gap 0.5 and two series, the slice
            // is 20, series 0 sits at z -5 and series 1 at z -35.
            series_deep = deep / ((1 + seriesIntervalPercent) * getSeriesSize());
            z = -seriesIntervalPercent * series_deep * (0.5 + seriesIndex) - series_deep * seriesIndex;
        } else {
            series_deep = deep / (1 + seriesIntervalPercent);
            z = -seriesIntervalPercent * series_deep / 2; 
        }

        // isNeedDefaultDeep reports the same condition, so the two must stay in step.
        if (horizontalDrawBar || isStacked()) {
            z = 0;
            series_deep = ZP;
        }
        cubic.setCubic(rect.getX(), rect.getY(), z, rect.getWidth(), rect.getHeight(), series_deep);
        dealDataPointLabel(dataPoint, resolution);
    }

    /**
     * 绘制
     */
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;

        // The y axis is drawn before translating, while the x axis, cubes and labels are drawn in
        // plot-local coordinates; the closing translate undoes this so later painting is not
        // shifted.
        draw3DInfo(g, resolution);

        drawAxisGlyph4ThreeD(getyAxisGlyph(),g, resolution);

        g2d.translate(this.getBounds().getX(), this.getBounds().getY());

        drawAxisGlyph4ThreeD(getxAxisGlyph(),g, resolution);


        if(!isStacked()) {
            drawWhenUnStacked(g2d, resolution);
        } else {
            drawWhenStacked(g2d, resolution);
        }


        g2d.translate(- this.getBounds().getX(), -this.getBounds().getY());
    }
    
    private void drawWhenUnStacked(Graphics2D g2d, int resolution) {
        // Draws category by category, every series within a category, so cubes of one category are
        // painted together.
        if(horizontalDrawBar) {
            //依次画柱形图
            int cateCount = getCategoryCount();
            int seriesCount = getSeriesSize();
            for(int i = 0; i < cateCount; i++) {
                for(int j = 0; j < seriesCount; j++) {
                    if(this.getSeries(j) != null && this.getSeries(j).getDataPoint(i) != null) {
                        this.getSeries(j).getDataPoint(i).draw(g2d, resolution);
                    }
                }
            }
        } else {
            // draw points
            for(int i = getSeriesSize() - 1; i >= 0; i--) {
                if(this.getSeries(i) != null) {
                    this.getSeries(i).draw(g2d, resolution);
                }
            }
        }
        // draw label
        for(int i = getSeriesSize() - 1; i >= 0; i--) {
            if(this.getSeries(i) != null) {
                this.getSeries(i).drawLabel(g2d, resolution);
            }
        }
    }
    
    private void drawWhenStacked(Graphics2D g2d, int resolution) {
        //先画左柱子再画右柱子
        int cateCount = getCategoryCount();
        int seriesCount = getSeriesSize();
        for(int i = 0; i < cateCount; i++) {
            DataPoint[] dp = new DataPoint[seriesCount];
            for(int j = 0; j < seriesCount; j++) {
                if(this.getSeries(j) != null) {
                    dp[j] = this.getSeries(j).getDataPoint(i);
                }
            }
            // Bubble pass that moves negative values ahead of the ones before them within a
            // category; values 5, -2, 3 become -2, 5, 3, so negative cubes are painted before
            // positive ones.
            for(int j = 0; j < seriesCount; j++) {
                for(int k = seriesCount - 1; k > j; k--) {
                    //后面的系列的值是负值前移，向左画
                    if(dp[k] != null && !dp[k].isValueIsNull() && dp[k].getValue() < 0) {
                        //dp[k]和前面一个交换
                        DataPoint temp = dp[k];
                        dp[k] = dp[k - 1];
                        dp[k - 1] = temp;
                    }
                }
            }
            for(int j = 0; j < seriesCount; j++) {
                if(dp[j] != null) {
                    dp[j].draw(g2d, resolution);
                }
            }

        }

        // draw label
        for(int i = 0; i < seriesCount; i++) {
            if(this.getSeries(i) != null) {
                this.getSeries(i).drawLabel(g2d, resolution);
            }
        }
    }

    /**
     * Only deep, seriesIntervalPercent and projection are compared here beyond the superclass
     * fields.
     */
    public boolean equals(Object ob) {
        return ob instanceof Bar3DPlotGlyph &&
                super.equals(ob) &&
                ((Bar3DPlotGlyph) ob).deep == deep &&
                ((Bar3DPlotGlyph) ob).seriesIntervalPercent == seriesIntervalPercent &&
                ComparatorUtils.equals(((Bar3DPlotGlyph) ob).projection, projection);
    }

    public Object clone() throws CloneNotSupportedException {
        Bar3DPlotGlyph plotGlyph = (Bar3DPlotGlyph) super.clone();
        // The projection is cloned so the copy can change its view without altering this glyph.
        if (projection != null) {
            plotGlyph.projection = (Projection) projection.clone();
        }
        return plotGlyph;
    }

    /**
     * 边框
     * @return 边框形状
     */
    public Shape getOutline4Fill(){
        if (isHorizontal) {
            Point2D basePoint = threeDBase.getBasePoint();
            double width = threeDBase.getWidth() ;
            // For horizontal plots the fill area is the three-dimensional base less the height of
            // the y axis bounds.
            double height = threeDBase.getHeight() - getyAxisGlyph().getBounds().getHeight();

            return new Rectangle2D.Double(basePoint.getX(), basePoint.getY(), width, height);
        }
        return super.getOutline4Fill();
    }

    /**
     * 获取水平柱子的标签的边界
     * @param dim         标签的大小
     * @param rect        柱子的形状
     * @param position    标签的放置位置
     * @return 标签的边界
     */
    protected Rectangle2D getLabelBoundsInHorizontal(Dimension2D dim, Rectangle2D rect, int position) {
        double labelX = 0.0D;
        // With a bar at x 10 and width 100 and a label 30 wide, case 5 puts the label at 72,
        // inside the right end with an 8 gap; case 6 puts it at 110, just past the end; any other
        // value centres it at 45; vertically it is always centred.
        switch (position) {
            case 5:
                labelX = rect.getX() + rect.getWidth() - dim.getWidth() - LABEL_BAR_GAP;
                break;
            case 6:
                labelX = rect.getX() + rect.getWidth();
                break;
            default:
                labelX = rect.getX() + (rect.getWidth() - dim.getWidth()) / 2;
                break;
        }
        return new Rectangle2D.Double(labelX, rect.getY() + (rect.getHeight() - dim.getHeight()) / 2, dim.getWidth(), dim.getHeight());

    }

    /**
     * 获取垂直柱子的标签的边界
     * @param dim      标签的大小
     * @param rect     柱子的形状
     * @param position 标签的放置位置
     * @return 标签的边界
     */
    protected Rectangle2D getLabelBoundsInVertical(Dimension2D dim, Rectangle2D rect, int position) {
        double labelY = 0.0D;
        // Case 5 puts the label 8 below the bar top, case 6 puts it just above the top, and any
        // other value centres it; horizontally it is always centred.
        switch (position) {
            case 5:
                labelY = 0 + rect.getY() + LABEL_BAR_GAP;
                break;
            case 6:
                labelY = (rect.getY() - dim.getHeight());
                break;
            default:
                labelY = rect.getY() + (rect.getHeight() - dim.getHeight()) / 2 ;
                break;
        }
        return new Rectangle2D.Double(rect.getX() + (rect.getWidth() - dim.getWidth()) / 2, labelY, dim.getWidth(), dim.getHeight());

    }

    /**
     * 是否是三维图形渲染
     * @return 三维图形渲染均返回true
     */
    public boolean is3DPlotGlyph() {
        return true;
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);

        js.put("deep", deep);
        js.put("seriesIntervalPercent", seriesIntervalPercent);
        js.put("horizontalDrawBar", horizontalDrawBar);
        js.put("isHorizontal", isHorizontal);

        // The projection key is left out entirely when there is no projection.
        if(projection!=null){
            js.put("projection", projection.toJSONObject());
        }

        return js;
    }

    public String getPlotGlyphType() {
        return "Bar3DPlotGlyph";
    }
    
    @Override
    public boolean isNeedDefaultDeep() {
        // True exactly when series layout forces the fixed ZP depth instead of splitting deep.
        return isHorizontalDrawBar() || isStacked();
    }
}
