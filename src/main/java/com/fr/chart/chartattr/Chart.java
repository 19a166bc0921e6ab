/*
 * Holds one chart's title, plot, data filter definition and JS-draw flag, and turns them into a
 * glyph tree for rendering. createGlyph builds the outer ChartGlyph and then the title, plot,
 * legend and data sheet glyphs; the plot glyph comes before the legend and the data sheet because
 * both are built from it. Formula evaluation, execution ordering and cell-move updates all fan out
 * to the title and plot, and cell moves also reach the filter definition. readXML is called once
 * per child element and swaps in replacement plot classes, checks map licensing and converts older
 * pie data definitions, while writeXML emits the elements readXML recognises.
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BasePlot;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.NormalTableDataDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.CustomAttr;
import com.fr.chart.chartglyph.DataSheetGlyph;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.text.Format;
import java.util.List;

/**
 * 图表对象
 */

public class Chart extends GeneralInfo implements BaseChart {

    private static final long serialVersionUID = -2818043793300636874L;
    public static final String XML_TAG = "Chart";

    /**
     * Data binding for the chart; may be null, in which case isUseMoreDate returns false and
     * modFormulaString, writeXML and clone skip it.
     */
    private TopDefinition filterDefinition;

    /**
     * Starts as an empty Title but can be set to null (changeSimDemo4ADHOC does this), so every
     * use checks it first.
     */
    private Title title = new Title();
    /**
     * Null after the no-argument constructor; getChartName and getPlotType then return "", and
     * createGlyph logs the failing plot and data sheet steps instead of throwing.
     */
    private Plot plot;

    /**
     * Defaults to true; copied onto each ChartGlyph and written as the isJSDraw attribute of
     * ChartAttr.
     */
    private boolean isJSDraw = true;

    public Chart() {
        this(null);
    }

    /**
     * Chart
     *
     * @param p 图表的绘图区域
     */
    public Chart(Plot p) {
        plot = p;
        // The default border is a mid grey (150, 150, 150) with style 0; initChart applies the
        // same pair so both setup paths start alike.
        setBorderColor(new Color(150, 150, 150));
        setBorderStyle(0);
    }

    /**
     * Same setup as the one-argument constructor, for a chart whose plot arrives later; the cast
     * throws ClassCastException if p is a BasePlot that is not a Plot.
     */
    public void initChart(BasePlot p) {
        plot = (Plot) p;
        setBorderColor(new Color(150, 150, 150));
        setBorderStyle(0);
    }

    /**
     * 返回图表成分的标题
     *
     * @return 图表成分的标题
     */
    public Title getTitle() {
        return title;
    }

    /**
     * 设置图标的标题
     *
     * @param t 图标的标题
     */
    public void setTitle(Title t) {
        title = t;
    }

    /**
     * 获取图表成分的绘图区域
     *
     * @return 图表成分的绘图区域
     */
    public Plot getPlot() {
        return plot;
    }

    /**
     * 获取基本绘图区域对象
     *
     * @return 绘图区域对象
     */
    public BasePlot getBasePlot() {
        return plot;
    }

    /**
     * 设置ChartDefinition
     * @param filterDefinition filterDefinition
     */
    public void setFilterDefinition(TopDefinition filterDefinition) {
        this.filterDefinition = filterDefinition;
    }

    /**
     * 返回图表Definition
     * @return filterDefinition
     */
    public TopDefinition getFilterDefinition(){
        return filterDefinition;
    }

    /**
     * 返回类型名
     *
     * @return 类型名
     */
    public String getChartName() {
        return (plot==null) ? "" : plot.getPlotName();
    }

    /**
     * 设置图表成分的绘图区域
     *
     * @param plot 图表成分的绘图区域
     */
    public void setPlot(Plot plot) {
        this.plot = plot;
    }

    public void changePlotFormat4ADHOC(Format format) {
        // Needs a plot, since getPlot() is used without a null check; only the hot tooltip style
        // receives the format.
        getPlot().getHotTooltipStyle().setFormat(format);
    }

    /**
     * 设置是否用js画图
     * @param isJSDraw boolean
     */
    public void setJSDraw(boolean isJSDraw){
        this.isJSDraw = isJSDraw;
    }

    /**
     * 返回是否用js画图
     * @return boolean
     */
    public boolean isJSDraw(){
        return isJSDraw;
    }

    /**
     * 产生图表渲染对象
     *
     * @param chartData 图表数据
     * @return 图表渲染对象
     */
    @Override
    public BaseChartGlyph createGlyph(ChartData chartData) {
        // Title and plot failures are caught and logged, so one broken part does not stop the
        // build: a failing title leaves an empty TitleGlyph and a failing plot leaves a null plot
        // glyph, which is still passed on to the legend and data sheet steps.
        ChartGlyph chartGlyph = new ChartGlyph();
        chartGlyph.setGeneralInfo(this);
        chartGlyph.setJSDraw(isJSDraw());
        this.createTitleGlyph4ChartGlyph(chartGlyph);
        PlotGlyph plotGlyph = this.createPlotGlyph4ChartGlyph(chartData, chartGlyph);
        this.createLegendGlyph(chartGlyph, plotGlyph);
        String cc = "aaaaa";
        // The data sheet is built only for single-level categories; for example NormalChartData
        // whose getSecondCates has length 2 gets no data sheet, while null or length 0 keeps it.
        if (!isMoreCateData(chartData)) {
            this.createDataSheetGlyph4ChartGlyph(chartGlyph, plotGlyph);
        }
        return chartGlyph;
    }

    /**
     * Only NormalChartData can report second-level categories; any other ChartData type counts as
     * single level.
     */
    private boolean isMoreCateData(ChartData chartData) {
        if (chartData instanceof NormalChartData) {
            NormalChartData normal = (NormalChartData) chartData;
            return normal.getSecondCates() != null && normal.getSecondCates().length > 0;
        }
        return false;
    }

    /**
     * 产生空数据
     * @return ChartData 空数据
     */
    public ChartData createNullChartData() {
        // Without a plot this falls back to a 1×1 NormalChartData whose category, series and value
        // are all empty strings, so the result is never null.
        return getPlot() != null ? getPlot().createNullChartData() : (ChartData) new NormalChartData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}});
    }

    /**
     * 此处创建ChartTitleGlyph
     *
     * @param chartGlyph 图表渲染外层对象
     */
    private void createTitleGlyph4ChartGlyph(ChartGlyph chartGlyph) {
        // A null title sets no title glyph at all, whereas a failing title sets an empty one.
        if (title != null) {
            try {
                TitleGlyph titleGlyph = title.createGlyph();
                chartGlyph.setTitleGlyph(titleGlyph);
            } catch (Exception e) {
                chartGlyph.setTitleGlyph(new TitleGlyph());
                String message = "Error happens at Chart Title.\nerror message is " + e.getMessage();
                FRContext.getLogger().error(message, e);
            }
        }
    }

    /**
     * 此处创建LegendGlyph
     * Plot说有就有他来创建
     *
     * @param chartGlyph 图表渲染外层对象
     * @param plotGlyph  图表渲染对象
     */
    private void createLegendGlyph(ChartGlyph chartGlyph, PlotGlyph plotGlyph) {
        // The plot decides what legend exists; this step has no try/catch, so an exception from
        // createLegendGlyph leaves createGlyph.
        if (plot != null) {
            LegendGlyph legendGlyph = plot.createLegendGlyph(plotGlyph);
            chartGlyph.setLegendGlyph(legendGlyph);
        }
    }

    /**
     * 此处创建绘图相关的Glyph
     *
     * @param chartData  图表数据
     * @param chartGlyph 图表渲染外层对象
     * @return PlotGlyph 图表渲染对象
     */
    private PlotGlyph createPlotGlyph4ChartGlyph(ChartData chartData, ChartGlyph chartGlyph) {
        PlotGlyph plotGlyph = null;
        try {
            // With no plot the call throws NullPointerException, which lands in the catch below
            // and leaves the plot glyph null.
            plotGlyph = plot.createPlotGlyph(chartData);
            chartGlyph.setPlotGlyph(plotGlyph);
        } catch (Exception e) {
            chartGlyph.setPlotGlyph(null);
            String message = "Error happens at Chart Plot.\nerror message is " + e.getMessage();
            FRContext.getLogger().error(message, e);
        }
        return plotGlyph;
    }

    /**
     * 由于ADHOC图表控制项有限,而自定义用快速切换会产生奇怪的格式,特在此处调整
     * 并不有优化,而是规避
     */
    public void changeSimDemo4ADHOC() {
        // Strips the title and legend and sets the data sheet font to SimSun size 1, and for a
        // meter plot hides tick labels; a plot must be set, since getPlot() is dereferenced
        // directly.
        setTitle(null);
        this.getPlot().setLegend(null);
        if (this.getPlot().getDataSheet() != null) {
            this.getPlot().getDataSheet().setFont(FRFont.getInstance("SimSun", Font.PLAIN, 1.0F));
        }
        if (this.getPlot() instanceof MeterPlot) {
            ((MeterPlot) this.getPlot()).getMeterStyle().setTickLabelsVisible(false);
        }


    }

    /**
     * 这个属性在Filter中应该有个开关
     * 目前没有,只得作特殊处理了
     * Chart维护的是TopPlot. filterDefinition
     * *以ChartData为准,FilterDefinition为从
     *
     * @return 对应使用的ChartData
     */
    public ChartData defaultChartData() {
        if (plot != null) {
            // Multi-category defaults apply only when the filter asks for extra category levels
            // and the plot supports them; isUseMoreDate guarantees filterDefinition is non-null
            // before it is read below. A size of 1 gives the second-level default, and any larger
            // size the third-level one, so sizes 2 and 3 both reach defaultThirdMoreCate.
            if (isUseMoreDate() && plot.isSupportMoreCate()) {
                int size = filterDefinition.getMoreCateSize();
                if (size == 1) {
                    return plot.defaultSecondMoreCate();
                } else {
                    return plot.defaultThirdMoreCate();
                }
            } else {
                return plot.defaultChartData();
            }

        }
        return null;
    }

    public boolean isUseMoreDate() {
        // True only with a filter definition whose more-category size is positive; a size of 0
        // falls back to the plot's plain default data.
        return filterDefinition != null && filterDefinition.getMoreCateSize() > 0;
    }


    /**
     * 此处创建DataSheetGlyph
     *
     * @param chartGlyph 图表渲染外层对象 当前可能为ChartGlyph对象,可能为ChartCollectionGlyph内部Glyph对象
     * @param plotGlyph  图表渲染对象
     */
    private void createDataSheetGlyph4ChartGlyph(ChartGlyph chartGlyph, PlotGlyph plotGlyph) {
        try {
            // A failure here is logged and leaves the data sheet glyph unset; the plot glyph may
            // be null when the plot step failed.
            DataSheetGlyph dataSheetGlyph = plot.createDataSheetGlyph(plotGlyph);
            chartGlyph.setDataSheetGlyph(dataSheetGlyph);
        } catch (Exception e) {
            String message = "Error happens at Chart Legend or DataSheet.\nerror message is " + e.getMessage();
            FRContext.getLogger().error(message, e);
        }
    }

    /**
     * 递归处理所有的公式
     *
     * @param calculator 计算器
     */
    public void dealFormula(Calculator calculator) {
        // The title's formulas are handled before the plot's; the filter definition is not visited
        // here.
        if (title != null) {
            title.dealFormula(calculator);
        }
        if (plot != null) {
            plot.dealFormula(calculator);
        }
    }

    /**
     * 递归处理公式的计算顺序
     *
     * @param list       计算顺序列表
     * @param calculator 计算器
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        // Same order as dealFormula, so the title's steps enter the list ahead of the plot's.
        if (title != null) {
            title.buidExecuteSequenceList(list, calculator);
        }
        if (plot != null) {
            plot.buidExecuteSequenceList(list, calculator);
        }
    }

    /**
     * 修改单元格的公式
     *
     * @param mod 移动的行列数
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        // Unlike dealFormula, cell moves also update the filter definition, so its cell references
        // follow inserted or deleted rows and columns.
        if (title != null) {
            title.modFormulaString(mod);
        }
        if (plot != null) {
            plot.modFormulaString(mod);
        }
        if(this.getFilterDefinition() != null){
            this.getFilterDefinition().modDefinitionFormulaString(mod);
        }
    }

    /**
     * 选择的图表类型发生变化时调用
     * 它调用了plot.setPlot
     *
     * @param plot 切换到的图表plot
     */
    public void changePlotInNewType(Plot plot) {
        if (plot == null) {
            return;
        }

        // A null argument is ignored, and the plot is replaced only when the new plot does not
        // match the current one's type, so a matching plot keeps the current plot and all its
        // settings.
        if (!plot.matchPlotType(this.plot)) {
            this.setPlot(plot);
        }
    }

    /**
     * 表示图标类型发生变化
     *
     * @param plot plot
     */
    public void switchPlot(Plot plot) {
        if (plot == null) {
            return;
        }

        // Uses match4GUI rather than matchPlotType. On a switch the new plot first clears its
        // condition attributes and renews its legend from the old plot, and it inherits a clone of
        // the old hot hyperlink only when both plots are of exactly the same class; a failed clone
        // is logged and the switch still happens.
        if (!plot.match4GUI(this.getPlot())) {
            plot.clearConditionAttrAndRenewLegend(this.getPlot());
            Plot oldPlot = this.getPlot();
            if (oldPlot != null && oldPlot.getHotHyperLink() != null &&
                    ComparatorUtils.equals(plot.getClass(), oldPlot.getClass())) {
                NameJavaScriptGroup hotHyper = oldPlot.getHotHyperLink();
                try {
                    plot.setHotHyperLink((NameJavaScriptGroup) hotHyper.clone());
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error("Error in Hyperlink, Please Check it.", e);
                }
            }
            this.setPlot(plot);
        }
    }

    /**
     * 读取XML
     *
     * @param reader 输入流
     */
    public void readXML(XMLableReader reader) {
        // GeneralInfo reads its own elements first; each call handles one child element, so the
        // branches below each deal with a single tag.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tmpNodeName = reader.getTagName();
            if (tmpNodeName.equals("Title")) {
                // A fresh Title replaces any existing one, and its text alignment and rotation are
                // then reset to 0 by changeTitleStyle4XML.
                title = new Title();
                reader.readXMLObject(title);
                changeTitleStyle4XML();
            } else if (tmpNodeName.equals("Plot")) {
                String tmpVal = reader.getAttrAsString("class", null);
                // The class attribute picks the target: a name ending in Line3DPlot is read into a
                // LinePlot, one ending in MeterCustomPlot into a MeterPlot, and anything else is
                // instantiated by GeneralXMLTools.
                if (tmpVal != null && tmpVal.endsWith("Line3DPlot")) {
                    plot = (Plot) reader.readXMLObject(new LinePlot());//3D看来是个过去时了,藏起来
                } else if (tmpVal != null && tmpVal.endsWith("MeterCustomPlot")) {
                    plot = (Plot) reader.readXMLObject(new MeterPlot());
                } else {
                    plot = (Plot) GeneralXMLTools.readXMLable(reader);
                    if (plot instanceof MapPlot) {//根据授权判断是否支持地图
                        // A map plot aborts the read with RegistEditionException unless the
                        // license is available and the map feature is supported.
                        if (!VT4FR.isLicAvailable(StableUtils.getBytes()) || !VT4FR.CHART_MAP.support()) {
                            throw new RegistEditionException(VT4FR.CHART_MAP);
                        }
                    }
                    // Only plots read through the generic path get the CustomPlot
                    // default-attribute check.
                    check4Custom();
                }
            } else if (tmpNodeName.equals("Chart")) {
                // a collection writes each chart as its own Chart element inside a named one
                reader.readXMLObject(this);
            } else if (tmpNodeName.equals("ChartAttr")) {
                // A missing attribute reads as true, matching the field default.
                this.setJSDraw(reader.getAttrAsBoolean("isJSDraw", true));
            } else if (ComparatorUtils.equals(tmpNodeName, "ChartDefinition")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // The element goes through the compatibility reader and ChartXMLUtils
                        // before becoming the filter definition; comChange4PiePlot then runs with
                        // it in place.
                        filterDefinition = ChartXMLUtils.deal65XMLDefinition(Chart.this, ChartXMLCompatibleUtils.readDefinition(reader));
                    }
                });
                /**
                 * 饼图categoryName是一个维度而不是TD
                 */
                comChange4PiePlot(this, reader);
            }
        }
    }

    /**
     * CustomPlot的条件默认属性为CustomAttr
     */
    private void check4Custom() {
        // Gives a CustomPlot's condition collection a CustomAttr default whenever its current
        // default is some other type; plots without a condition collection are left alone.
        if (this.plot instanceof CustomPlot) {
            ConditionCollection cc = this.plot.getConditionCollection();
            if (cc != null) {
                if (!(cc.getDefaultAttr() instanceof CustomAttr)) {
                    cc.setDefaultAttr(new CustomAttr());
                }
            }
        }
    }

    /**
     * Pie-chart compatibility. Files older than the 702 pie version have their old definitions
     * converted first; then a category present setting with no series present is moved to series
     * present, and for table and report definitions the category name is cleared to "".
     */
    public static void comChange4PiePlot(Chart chart, XMLableReader reader) {
        if (chart == null) {
            return;
        }
        Plot plot = chart.getPlot();
        if (plot instanceof PiePlot) {
            if (reader.getXMLVersion().isBefore702_FOR_CHART_PIE()) {
                readPieDefinition(chart);
            }
            TopDefinition newFilterDefinition = chart.getFilterDefinition();
            if (newFilterDefinition == null) {
                return;
            }
            // Moves rather than copies: afterwards category present is null, so the value is never
            // applied twice.
            if (newFilterDefinition.getCategoryPresent() != null && newFilterDefinition.getSeriesPresent() == null) {
                newFilterDefinition.setSeriesPresent(newFilterDefinition.getCategoryPresent());
                newFilterDefinition.setCategoryPresent(null);
            }
            // *饼图config.categoryName已无用
            if (newFilterDefinition instanceof NormalTableDataDefinition) {
                ((NormalTableDataDefinition) newFilterDefinition).setCategoryName("");
            } else if (newFilterDefinition instanceof NormalReportDataDefinition) {
                ((NormalReportDataDefinition) newFilterDefinition).setCategoryName("");
            }

        }
    }

    /**
     * A MoreNameCDDefinition with a category name and at least one summary column becomes a
     * OneValueCDDefinition that takes its series and function from the first column; any further
     * columns are dropped.
     */
    private static void readPieDefinition(Chart chart) {
        //饼图兼容,旧版数据绑定方式与现在不一样
        //新旧数据定义方式,一个Chart对象只可能一种
        TopDefinition filterDefinition = chart.getFilterDefinition();
        if (filterDefinition instanceof MoreNameCDDefinition) {
            MoreNameCDDefinition normal = (MoreNameCDDefinition) filterDefinition;
            String cate = normal.getCategoryName();
            if (!StringUtils.isEmpty(cate)) {
                ChartSummaryColumn[] csc = normal.getChartSummaryColumn();
                if (csc != null && csc.length > 0) {
                    ChartSummaryColumn tmp = csc[0];
                    String series = tmp.getName();
                    DataFunction fun = tmp.getFunction();
                    OneValueCDDefinition one = new OneValueCDDefinition(normal.getTableData(), "", cate, series, fun);

                    if (normal.getCategoryPresent() != null && normal.getSeriesPresent() == null) {
                        one.setSeriesPresent(normal.getCategoryPresent());
                    }
                    chart.setFilterDefinition(one);
                }
            }
        } else if (filterDefinition instanceof OneValueCDDefinition) {
            OneValueCDDefinition oneCD = (OneValueCDDefinition) filterDefinition;

            // An old one-value definition with a category name but no series column reuses the
            // category name as its series column.
            if (!StringUtils.isEmpty(oneCD.getCategoryName()) && StringUtils.isEmpty(oneCD.getSeriesColumnName())) {
                oneCD.setSeriesColumnName(oneCD.getCategoryName());
            }
        } else if (filterDefinition instanceof NormalReportDataDefinition) {
            // category   -> 配置填写
            // series     -> 配置填写
            // seriesName -> 复制了category
            NormalReportDataDefinition normal = (NormalReportDataDefinition) filterDefinition;
            // Applies only to a report definition holding exactly one series; an empty series name
            // is replaced by the category name.
            if (normal.size() == 1) {
                SeriesDefinition se = (SeriesDefinition) normal.get(0);
                if (se != null) {
                    Object name = se.getSeriesName();
                    if (name != null) {
                        String value = name.toString();
                        if (value.startsWith("=")) {
                            if (StringUtils.isEmpty(value)) {
                                se.setSeriesName(normal.getCategoryName());
                            }
                        } else if (StringUtils.isEmpty(name.toString())) {
                            se.setSeriesName(normal.getCategoryName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs right after a Title is read from XML, so loaded titles always start with alignment and
     * rotation at 0.
     */
    private void changeTitleStyle4XML() {
        if (title != null) {
            if (title.getTextAttr() != null) {
                title.getTextAttr().setAlignText(0);
                title.getTextAttr().setRotation(0);
            }
        }
    }

    /**
     * 写入XML
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The class attribute records the runtime class; children follow in the order GeneralInfo,
        // ChartAttr, Title, Plot, ChartDefinition, each matching a tag readXML handles.
        writer.startTAG("Chart").attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.startTAG("ChartAttr").attr("isJSDraw", this.isJSDraw).end();
        if (title != null) {
            title.writeXML(writer);
        }
        if (plot != null) {
            // Written through GeneralXMLTools so readXML's generic path can recreate the plot's
            // concrete class.
            GeneralXMLTools.writeXMLable(writer, plot, "Plot");
        }
        if(filterDefinition != null){
            writer.startTAG("ChartDefinition");
            filterDefinition.writeXML(writer);
            writer.end();
        }
        writer.end();
    }


    /**
     * 克隆
     *
     * @return 克隆的对象.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; title, plot and filter definition are then replaced
        // by their own clones so the copy shares none of them.
        Chart newChart = (Chart) super.clone();
        if (title != null) {
            newChart.title = (Title) (title.clone());
        }
        if (plot != null) {
            newChart.plot = (Plot) (plot.clone());
        }
        if(this.getFilterDefinition() != null){
            newChart.setFilterDefinition((TopDefinition)this.getFilterDefinition().clone());
        }
        return newChart;
    }

    public boolean equals(Object ob) {

        // Compares GeneralInfo state, plot, title, filter definition and the JS flag;
        // ComparatorUtils lets two null members count as equal.
        return ob instanceof Chart && super.equals(ob)
                && ComparatorUtils.equals(((Chart) ob).getPlot(), this.plot)
                && ComparatorUtils.equals(((Chart) ob).getTitle(), this.title)
                && ComparatorUtils.equals(((Chart) ob).getFilterDefinition(), this.getFilterDefinition())
                && ((Chart) ob).isJSDraw() == this.isJSDraw;
    }

    public String getPlotType() {
        return this.plot == null ? "" : this.plot.getPlotType();
    }

}
