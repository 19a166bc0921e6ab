/*
 * Top-level chart glyph that owns the plot, legend, title and data sheet glyphs, paints them with
 * Java2D, and serializes them for the web page. toImage sizes the bounds to the image less the
 * border, then calls draw. draw reruns ChartGlyphLayout.doLayout on every paint before painting
 * plot, legend, data sheet and title in that order, so later children paint over earlier ones.
 * toJSONMap wraps toJSONObject with size, render mode and canvas layer data; both take the layer
 * marker string from getCanvasInfo, and getCanvasCount turns it into a count. clone deep-copies
 * each child and rebinds the copied data sheet to the copied plot.
 */
package com.fr.chart.chartglyph;

import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Chart Glyph
 */
public class ChartGlyph extends RectangleGlyph implements BaseChartGlyph{

    private static final long serialVersionUID = -4023596592305921803L;
    // plot
    private PlotGlyph plotGlyph;

    // legend
    private LegendGlyph legendGlyph;

    // title
    private TitleGlyph titleGlyph;
    //数据表
    private DataSheetGlyph dataSheetGlyph;
    //是否用js画
    private boolean isJSDraw = false;

	/**
	 * Only written into the JSON by toJSONObject; equals and clone handling do not compare or
	 * touch it.
	 */
	private boolean isUseChangeChart = false;
    // 是否使用拖拽刷新
    private boolean isUseDragRefresh = false;

    public void setPlotGlyph(PlotGlyph p) {
        this.plotGlyph = p;
    }

    public PlotGlyph getPlotGlyph() {
        return this.plotGlyph;
    }

    public void setLegendGlyph(LegendGlyph l) {
        this.legendGlyph = l;
    }

    public LegendGlyph getLegendGlyph() {
        return this.legendGlyph;
    }

    public void setTitleGlyph(TitleGlyph t) {
        this.titleGlyph = t;
    }

    public TitleGlyph getTitleGlyph() {
        return this.titleGlyph;
    }

    /**是否用js画*/
    public void setJSDraw(boolean isJSDraw) {
        this.isJSDraw = isJSDraw;
    }

    public boolean isJSDraw(){
        return this.isJSDraw;
    }

	public void setUseChangeChart(boolean isUseChangeChart) {
        this.isUseChangeChart = isUseChangeChart;
    }

    public boolean isUseChangeChart(){
        return isUseChangeChart;
    }

    //设置是否使用拖拽刷新
    public void setUseDragRefresh(boolean isRefresh) {
        this.isUseDragRefresh = isRefresh;

    }

    public boolean isUseDragRefresh() {
        return this.isUseDragRefresh;
    }

    /**
     * 设置数据表
     * @param dataSheetGlyph
     */
    public void setDataSheetGlyph(DataSheetGlyph dataSheetGlyph) {
        this.dataSheetGlyph = dataSheetGlyph;
    }

    /**
     * 返回数据表
     * @return DataSheetGlyph
     */
    public DataSheetGlyph getDataSheetGlyph() {
        return dataSheetGlyph;
    }

    /**
     * 返回相应的选择区迭代器
     *
     * @return 选中的迭代器
     */
    public Iterator selectableChildren() {
        // The plot goes in first unconditionally; legend, title and data sheet are added only when
        // present.
        List list = new ArrayList();
        list.add(plotGlyph);
        if (legendGlyph != null) {
            list.add(legendGlyph);
        }
        if (titleGlyph != null) {
            list.add(titleGlyph);
        }
        if (dataSheetGlyph != null) {
            list.add(dataSheetGlyph);
        }
        return list.iterator();
    }

    /**
     *
     * @param width
     * @param height
     * @param resolution
     * @return
     */
    public Image toImage(int width, int height, int resolution) {
        // Uses a four-byte type with an alpha channel, so areas the chart does not paint can stay
        // transparent.
        BufferedImage image = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = image.createGraphics();

        // Both values come from the raw border size. A border of 1 gives bounds reduced by 2 and a
        // shift of 0.5; a border of 2 gives bounds reduced by 2 and no shift; a border of 3 gives
        // 3 and a shift of 1.5.
        double borderSize = do4IEBorderSize(GraphHelper.getLineStyleSize(getBorderStyle()));
        // 将ChartGlyph下移边框的一半，即此处gap/2
        double gap = do4IEGap(GraphHelper.getLineStyleSize(getBorderStyle()));
        //重新设置了新的边框宽度
        makeSureBounds(borderSize, width, height);

        // 下移边框
        g2d.translate(gap / 2, gap / 2);

        draw(g2d, resolution);
        image.flush();

        // 把g2d的状态改回去
        g2d.translate(-gap / 2, -gap / 2);

        g2d.dispose();

        return image;
    }

    /**
     * 生成图表在网页端使用的属性
     *
     * @return 属性map
     */
    public Map toJSONMap(String[] dependence, double width, double height, Repository repo, int sheetIndex, String ecName) {
        PlotGlyph plotGlyph = this.getPlotGlyph();
        // Hyperlink hot-area data is prepared before serializing, so toJSONObject can include it.
        if(plotGlyph != null && plotGlyph.isNeedDealHotHyperlink()) {
            plotGlyph.dealPlotHotAttr(repo);
        }
        JSONObject js = null;
        String dependenceStr = "";
        // If serialization throws, the error is logged and an empty object is sent; dependenceStr
        // stays empty when the failure comes before it is set.
        try {
            js = this.toJSONObject(repo);
            dependenceStr = JSONObject.valueToString(dependence);
        } catch (JSONException e) {
            FRContext.getLogger().error("ChartGlyph error in toJS");
            js = new JSONObject();
        }

        Map chartAttrMap = new HashMap();
        chartAttrMap.put("chartAttr", js);
        chartAttrMap.put("width", String.valueOf(width));
        chartAttrMap.put("height", String.valueOf(height));
        chartAttrMap.put("dependence", dependenceStr);
        // 图表自刷新时间
        if(plotGlyph != null) {
            chartAttrMap.put("autoRefreshTime", plotGlyph.getAutoRefreshPerSecond());
        }

        // 地图在IE浏览器下不用js画
        if (getPlotGlyph() instanceof MapPlotGlyph && repo.getBrowser().isIE()) {
            chartAttrMap.put("actionModel", "1");
        } else if (isJSDraw()) {
            chartAttrMap.put("actionModel", "0");
        } else {
            chartAttrMap.put("actionModel", "1");
		}
        chartAttrMap.put("sheetIndex", sheetIndex);
        chartAttrMap.put("ecName", ecName);
        String canvasInfo = getCanvasInfo();
        chartAttrMap.put("canvasInfo", canvasInfo);
        chartAttrMap.put("canvasCount", getCanvasCount(canvasInfo));
        return chartAttrMap;
    }


    /**
     *
     * @param width
     * @param height
     * @param resolution
     * @return
     */
    public Image toImageWithoutDefaultTitle(int width, int height, int resolution) {
        return toImage(width, height, resolution);
    }

    /**
     * IE 下1像素的边框改为2像素
     *
     * @param borderSize 边框
     * @return 子
     */
    private double do4IEBorderSize(double borderSize) {
        // Used only by toImage to widen a 1-pixel border to 2; other sizes pass through.
        if (borderSize == 1) {
            return 2;
        }
        return borderSize;
    }

    /*
    // 边框为2时不留间隙
    */
    private double do4IEGap(double gap) {
        // A border of 2 leaves no shift in toImage; other sizes are used as the shift.
        if (gap == 2) {
            return 0;
        }
        return gap;
    }

    private void makeSureBounds(double borderSize, int width, int height) {
        // Round borders use a 10 by 10 corner arc; both shapes start at the origin and shrink by
        // the border size.
        if (isRoundBorder()) {
            setBounds(new RoundRectangle2D.Double(0, 0, width - borderSize, height - borderSize, 10, 10));
        } else {
            setBounds(new Rectangle2D.Double(0, 0, width - borderSize, height - borderSize));
        }
    }

    /**
     * 画
     *
     * @param g        画笔
     * @param res      分辨率
     */
    public void draw(Graphics g, int res) {
        // The Graphics must be a Graphics2D. Saves the paint and antialias hint, turns
        // antialiasing on, and moves the origin to the chart's bounds so children draw in
        // chart-local coordinates. The layout is recomputed after the border and background are
        // drawn and before any child paints.
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.translate(this.getBounds().getX(), getBounds().getY());
        // 先把border界定出来
        super.draw(g2d, res);
        //计算Layout
        ChartGlyphLayout.doLayout(this, res);
        // paint plot
        drawGlyph(plotGlyph, g2d, res);
        // paint legend
        drawGlyph(legendGlyph, g2d, res);
        //dataSheet
        drawGlyph(dataSheetGlyph, g2d, res);
        // paint title
        drawGlyph(titleGlyph, g2d, res);

        renewGraphics(g2d, oldPaint, oldHint);
    }

    private void drawGlyph(Glyph glyph, Graphics2D g2d, int res) {
        if (glyph != null) {
            // Each child draws on its own g2d.create() copy, so transform, clip or paint changes
            // made by one child do not reach the next one or the caller.
            glyph.draw(g2d.create(), res);
        }
    }
    /**
     * Reverses the translation from draw and restores the saved paint and hint. When no hint was
     * set before, antialiasing is switched off rather than restored to null.
     */
    private void renewGraphics(Graphics2D g2d, Paint oldPaint, Object oldHint) {
        g2d.translate(-this.getBounds().getX(), -getBounds().getY());
        if(oldHint==null){
            oldHint=RenderingHints.VALUE_ANTIALIAS_OFF;
        }
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
        // 恢复
        g2d.setPaint(oldPaint);
    }


    /**
     * 判断是否相等
     *
     * @param ob 与
     * @return 相等返回true
     */
    public boolean equals(Object ob) {
        // Compares the four children and isJSDraw; isUseChangeChart and isUseDragRefresh are not
        // compared.
        return ob instanceof ChartGlyph &&
                super.equals(ob) &&
                ComparatorUtils.equals(((ChartGlyph) ob).getPlotGlyph(), this.getPlotGlyph()) &&
                ComparatorUtils.equals(((ChartGlyph) ob).getTitleGlyph(), this.getTitleGlyph()) &&
                ComparatorUtils.equals(((ChartGlyph) ob).getLegendGlyph(), this.getLegendGlyph()) &&
                ComparatorUtils.equals(((ChartGlyph) ob).getDataSheetGlyph(), this.getDataSheetGlyph()) &&
                ((ChartGlyph) ob).isJSDraw() == this.isJSDraw;
    }

    /**
     * 克隆
     *
     * @return 图表元素
     * @throws CloneNotSupportedException 克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the child references, so each non-null child is replaced by its own
        // clone below.
        ChartGlyph cg = (ChartGlyph) super.clone();

        // legend
        if (legendGlyph != null) {
            cg.legendGlyph = (LegendGlyph) legendGlyph.clone();
        }

        // title
        if (titleGlyph != null) {
            cg.titleGlyph = (TitleGlyph) titleGlyph.clone();
        }

        // plot
        if (plotGlyph != null) {
            cg.plotGlyph = (PlotGlyph) this.plotGlyph.clone();
        }
        //数据表
        if (dataSheetGlyph != null) {
            cg.dataSheetGlyph = (DataSheetGlyph) this.dataSheetGlyph.clone();
            // 重新设置dataSheetGlyph的数据
            cg.dataSheetGlyph.setDataWithoutLegendItems(cg.plotGlyph);
        }
        return cg;
    }


    /**
     * 转为JSON
     *
     * @return 转换出的JSON
     * @throws JSONException 异常
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // Adds plotType and plotGlyph only when a plot exists. It also adds the report's current
        // fill style when ChartUtils returns one. isFromReport is set to true unconditionally.
        JSONObject js = super.toJSONObject(repo);
        // plotType
        if (plotGlyph != null) {
            js.put("plotType", plotGlyph.getPlotGlyphType());
            js.put("plotGlyph", plotGlyph.toJSONObject(repo));
        }

        // legend
        if (legendGlyph != null) {
            js.put("legendGlyph", legendGlyph.toJSONObject(repo));
        }

        // title
        if (titleGlyph != null) {
            js.put("titleGlyph", titleGlyph.toJSONObject(repo));
        }

        // 数据表
        if (dataSheetGlyph != null) {
            js.put("dataSheetGlyph", dataSheetGlyph.toJSONObject(repo));
        }

        js.put("isUseChangeChart", isUseChangeChart);

        //拖拽刷新参数
        js.put("isUseDragRefresh", isUseDragRefresh);

        //当前报表打开存在的样式
        AttrFillStyle currentStyle = ChartUtils.getColorFillStyleInPre();
        if(currentStyle != null) {
            js.put("currentStyle", currentStyle.toJSONObject(repo));
        }
        String canvasInfo = getCanvasInfo();
        js.put("canvasInfo", canvasInfo);
        js.put("canvasCount", getCanvasCount(canvasInfo));
        // 标记图表来自报表块
        js.put("isFromReport", true);
        return js;
    }

    /**
     * 获得Canvas的信息，如果有background是图片/纹理，则要定义canvasID
     *
     * @return 画布
     */
    private String getCanvasInfo() {
        // Marks which layers need a canvas of their own: "chart" when the chart background type is
        // ImageBackground or PatterBackground, "plot" when the plot has one of those types or is a
        // MapPlotGlyph. The result is "", "chart", "plot" or "chartplot".
        String info = "";
        String chart = this.getBackground() == null ? "" : this.getBackground().getBackgroundType();
        if (ComparatorUtils.equals(chart, "ImageBackground")
                || ComparatorUtils.equals(chart, "PatterBackground")) {
            info += "chart";
        }
        String pb = this.plotGlyph == null || this.plotGlyph.getBackground() == null ? ""
                : this.plotGlyph.getBackground().getBackgroundType();
        if (ComparatorUtils.equals(pb, "ImageBackground")
                || ComparatorUtils.equals(pb, "PatterBackground")
                || plotGlyph instanceof MapPlotGlyph) {
            info += "plot";
        }
        return info;
    }

    /**
     * chart需要几层的canvas
     *
     * @param info
     * @return
     */
    private int getCanvasCount(String info){
        // Starts from three layers and adds one for each marker, so "chartplot" gives 5 and ""
        // gives 3.
        int count = 3;
        if(info.indexOf("chart") != -1) {
            count ++;
        }

        if(info.indexOf("plot") != -1) {
            count++;
        }
        return count;
    }
}
