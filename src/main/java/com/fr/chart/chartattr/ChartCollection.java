/*
 * Keeps an ordered list of named charts and turns it into a ChartPainter that holds one rendered
 * glyph per chart. Formula work runs through the charts first. dealFormula evaluates chart
 * formulas and formula-valued names, and dependence gathers the names those formulas refer to.
 * createChartPainterNoData copies the dependences, size, ID, sheet index and selected index into
 * the painter. createChartPainterJustTableData then calculates each chart's data from its filter
 * definition and adds the glyphs under the chart names in list order, so glyph indexes match chart
 * indexes. XML reading and writing keep the same order through one Chart tag per entry.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseUtils;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.BasePlot;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.chart.chartglyph.AbstractChartPainter;
import com.fr.general.Inter;
import com.fr.general.NameObject;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图表集合，里面可以封装多个图表对象
 */
public class ChartCollection extends AbstractChartPainter implements BaseChartCollection {

    private static final long serialVersionUID = 1265398996017104404L;

    /**
     * Transient like the two fields below, so Java serialization does not keep these; they are
     * only handed on to the painter built in createChartPainterNoData.
     */
    private transient String ID;
    private transient int sheetIndex;
    private transient String ecName;

    public ChartCollection() {
        ID = "";
    }

    /**
     * The single chart is stored through addChart, under the localized "Default" name.
     */
    public ChartCollection(Chart chart) {
        ID = "";
        addChart(chart);
    }

    /**
     * 增加一张图表(使用默认名称)
     *
     * @param chart 图表对象
     */
    public void addChart(BaseChart chart) {
        // A BaseChart that is not a Chart is ignored and the count stays the same; Chart instances
        // all go in under the localized "Default" text, so several added this way share one name.
        if (chart instanceof Chart) {
            addNamedChart(Inter.getLocText("Default"), (Chart) chart);
        }
    }

    /**
     * 获取图表类型
     *
     * @return 获取选中的图表类型
     */
    public String getPlotType() {
        // Gives an empty string when the collection has no charts, since getSelectedChart then
        // returns null.
        return getSelectedChart() == null ? "" : getSelectedChart().getPlotType();
    }

    /**
     * 增加一张命名图表
     *
     * @param name  名称
     * @param chart 图表
     */
    public void addNamedChart(String name, Chart chart) {
        // Appends to the end without checking names, so duplicate names are allowed and every
        // other lookup works by index.
        nameObjectList.add(new NameObject(name, chart));
    }


    /**
     * 返回图表数目
     */
    public int getChartCount() {
        return nameObjectList.size();
    }


    public void setECName(String ecName) {
        this.ecName = ecName;
    }

    /**
     * 得到index处的图表的名称
     */
    public String getChartName(int index) {
        return ((NameObject) nameObjectList.get(index)).getName();
    }


    /**
     * 设置index处的图表的名称为newName
     *
     * @param newName 名字
     */
    public void setChartName(int index, String newName) {
        ((NameObject) nameObjectList.get(index)).setName(newName);
    }

    /**
     * 返回图表对象
     *
     * @return 图表
     */
    public Chart getChart(int index) {
        // Casts the stored entry to Chart, while getChartWithIndex casts the same entry only to
        // BaseChart.
        return (Chart) ((NameObject) nameObjectList.get(index)).getObject();
    }

    /**
     * 返回图表的id
     *
     * @return id
     */
    public String getID() {
        return ID;
    }
    
    /**
     * 返回图表对象
     *
     * @return 图表
     */
    public BaseChart getChartWithIndex(int index) {
        return (BaseChart) ((NameObject) nameObjectList.get(index)).getObject();
    }

    /**
     * 设置图表的id，其中的'-'替换为'_'
     *
     * @param _id id
     */
    public void setID(String _id) {
        // replaceAll reads "-" as a regular expression that matches a literal hyphen, so
        // "chart-1-a" becomes "chart_1_a".
        this.ID = _id.replaceAll("-", "_");
    }

    public void setSheetIndex(int _shInd) {
        sheetIndex = _shInd;
    }

    /**
     * 获取Formula公式的依赖关系
     *
     * @return 依赖关系
     */
    public String[] dependence(CalculatorProvider ca) {
        // Collects in chart order: the filter definition, then the title, then the alert values of
        // the x axis, y axis and second axis; null charts, definitions, titles and plots add
        // nothing, and duplicates across charts are kept.
        List<String> result = new ArrayList<String>();
        int length = getChartCount();
        for (int i = 0; i < length; i++) {
            Chart chart = getChart(i);
            if (chart == null) {
                continue;
            }
            TopDefinition definition = chart.getFilterDefinition();
            if (definition != null) {
                String[] filterDeps = definition.dependence(ca);
                result.addAll(Arrays.asList(filterDeps));
            }

            // titile text的依赖
            Title title = chart.getTitle();
            if (title != null) {
                String[] titleDeps = title.dependence(ca);
                result.addAll(Arrays.asList(titleDeps));
            }

            Plot plot = chart.getPlot();
            if (plot != null) {
                dealAxisAlertDependence(plot.getxAxis(), result, ca);
                dealAxisAlertDependence(plot.getyAxis(), result, ca);
                dealAxisAlertDependence(plot.getSecondAxis(), result, ca);
            }
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * Appends the dependences of every alert value on the axis; a null axis adds nothing.
     */
    private void dealAxisAlertDependence(Axis axis, List<String> result, CalculatorProvider ca) {
        if (axis == null) {
            return;
        }
        ChartAlertValue[] alertValues = axis.getAlertValues();
        int count = alertValues.length;
        for (int i = 0; i < count; i++) {
            ChartAlertValue alertValue = alertValues[i];
            String[] alertValueDeps = alertValue.dependence(ca);
            result.addAll(Arrays.asList(alertValueDeps));
        }
    }

    /**
     * 获取选择的图表
     *
     * @return 图表
     */
    public Chart getSelectedChart() {

        // A negative selected index is raised to 0, and an index at or past the count falls back
        // to the first chart: selected 4 with 3 charts returns chart 0, and an empty collection
        // returns null.
        int selectedIndex = Math.max(0, this.getSelectedIndex());

        if (selectedIndex < 0 || this.getChartCount() <= 0) {
            return null;
        }
        if (selectedIndex < this.getChartCount()) {
            return getChart(selectedIndex);
        } else {
            return getChart(0);
        }
    }

    /**
     * Arguments that are not a Plot are ignored, and the switch touches only the selected chart.
     */
    public void switchPlot(BasePlot plot) {
        if (plot instanceof Plot) {
            this.getSelectedChart().switchPlot((Plot) plot);
        }
    }

    /**
     * Builds a painter with no glyphs yet, carrying the selected index, size, ID, sheet index, EC
     * name and the dependences of all charts; createChartPainterJustTableData adds the glyphs
     * afterwards.
     */
    public BaseChartPainter createChartPainterNoData(Calculator c, int width, int height) {
        ChartPainter chartPainter = new ChartPainter();
        chartPainter.setSelectedIndex(this.getSelectedIndex());
        chartPainter.setWidth(width);
        chartPainter.setHeight(height);
        chartPainter.setID(getID());
        //图表里面包含的依赖变量
        String[] dependence = this.dependence(c);
        chartPainter.setWidgetDependenced(dependence);
        chartPainter.setSheetIndex(sheetIndex);
        chartPainter.setECName(ecName);
        return chartPainter;
    }

    /**
     * 处理公式。
     */
    public void dealFormula(Calculator c) {
        // Each chart evaluates its own formulas before its name is evaluated, and the count is
        // read again on every round.
        for (int i = 0; i < this.getChartCount(); i++) {
            this.getChart(i).dealFormula(c);
            this.doFormulaChartName(i, c);
        }
    }

    /**
     * 处理图表名字的公式
     *
     */
    private void doFormulaChartName(int index, Calculator c) {
        // When the name looks like a formula, it is evaluated and the result's string replaces the
        // stored name, so after the first call the formula text is gone and later calls see the
        // plain result.
        String text = ((NameObject) nameObjectList.get(index)).getName();

        if (StableUtils.maybeFormula(text)) {
            Formula f = new Formula(text);
            Utils.dealFormulaValue(f, c);
            text = f.getResult().toString();
            ((NameObject) nameObjectList.get(index)).setName(text);
        }
    }

    /**
     * 建立所有序列表,公式计算等序列
     *
     * @param c 计算器
     * @return 序列表
     */
    public List buidExecuteSequenceList(Calculator c) {
        // Every chart appends its steps to the one shared list, so the steps follow chart order.
        List list = new ArrayList();

        for (int i = 0; i < this.getChartCount(); i++) {
            this.getChart(i).buidExecuteSequenceList(list, c);
        }
        return list;
    }

    /**
     * 处理公式并且获得这一张表的表格
     */
    public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator c, int width, int height) {
        // Formulas, chart names included, are evaluated first so that the glyphs below are named
        // with the evaluated names.
        this.dealFormula(c);
        return this.createChartPainterJustTableData(c, width, height);
    }

    public List getCalculatorBlockAttr(Calculator c) {
        // Reads the calculator attribute keyed by the BlockIntervalLiteral class and hands it back
        // as a list.
        return (List)c.getAttribute(BlockIntervalLiteral.class);
    }
    private BaseChartPainter createChartPainterJustTableData(Calculator calculator, int width, int height) {

        if (this == null || this.getChartCount() == 0) {
            return null;
        }

        // The ColumnRow attribute is taken off the calculator while the definitions are
        // calculated, and it is put back only if one was set, so a calculator that had none still
        // has none.
        ColumnRow oldColumnRow = (ColumnRow) calculator.getAttribute(ColumnRow.class);
        calculator.removeAttribute(ColumnRow.class);

        // The painter is made first so that its selected index and dependences are in place before
        // the glyphs are added.
        BaseChartPainter chartPainter = this.createChartPainterNoData(calculator, width, height);

        int length = this.getChartCount();
        for (int i = 0; i < length; i++) {
            // 各种计算
            Chart chart = getChart(i);
            TopDefinition definition = chart.getFilterDefinition();
            ChartData chartData4Glyph = null;
            // Table data definitions and report data definitions each calculate their data with
            // the calculator; any other definition, a missing one, or a calculation that gives
            // null falls back to the chart's empty chart data.
            if (definition instanceof TableDataDefinition) {
                TableDataDefinition tableDefinition = (TableDataDefinition) definition;
                chartData4Glyph = tableDefinition.calcu4ChartData(calculator);
            } else if (definition instanceof ReportDataDefinition) {
                ReportDataDefinition reportDataDefinition = (ReportDataDefinition) definition;
                chartData4Glyph = reportDataDefinition.calculateChartDataWithFormCalculator(calculator);
            }
            if (chartData4Glyph == null) {
                chartData4Glyph = chart.createNullChartData();
            }
            BaseChartGlyph BaseChartGlyph = chart.createGlyph(chartData4Glyph);
            // The switch-chart control is on only when there are two or more charts, and drag
            // refresh follows isNeedRefreshButton, which is worked out again for each chart.
            BaseChartGlyph.setUseChangeChart(this.getChartCount() > 1);
            BaseChartGlyph.setUseDragRefresh(this.isNeedRefreshButton());
            // Added under the chart's own name at the chart's position, so the glyph index equals
            // the chart index.
            chartPainter.addNamedGlyph(this.getChartName(i), BaseChartGlyph);
        }

        if (oldColumnRow != null) {
            calculator.setAttribute(ColumnRow.class, oldColumnRow);
        }

        return chartPainter;
    }

    /**
     * 图表是否需要刷新按钮
     */
    public boolean isNeedRefreshButton() {
        // True if any chart's plot allows series drag or if there is more than one chart; a single
        // chart without drag gives false.
        int count = this.getChartCount();
        //如果有序列拖拽，添加拖拽按钮
        boolean seriesDrag = false;
        // The loop stops at the first chart whose plot allows series drag.
        for (int i = 0; i < count && !seriesDrag; i++) {
            seriesDrag |= this.getChart(i).getPlot().isSeriesDragEnable();
        }
        //如果有序列拖拽或者有多张图表的话，需要刷新按钮
        return seriesDrag || count > 1;
    }

    /**
     * 修改字符串
     *
     * @param mc 修改MOD_COLUMN_ROW  对象
     */

    public void modFormulaString(MOD_COLUMN_ROW mc) {
        // Returns early when the list is missing or empty; otherwise each non-null chart updates
        // its own formula references.
        if (this.nameObjectList == null || this.getChartCount() <= 0) {
            return;
        }
        for (int i = 0; i < this.getChartCount(); i++) {
            Chart chart = this.getChart(i);
            if (chart != null) {
                chart.modFormulaString(mc);
            }
        }


    }

    /**
     * 仅仅显示当前选择的表的位图
     */
    public void paint(Graphics g, int width, int height, int resolution, Style style) {

        // Only the selected chart is drawn, from its default sample data and not from calculated
        // data; nothing is drawn when the collection is empty.
        if (this.getSelectedChart() == null) {
            return;
        }
        Graphics2D g2D = (Graphics2D) g;
        Chart chart = this.getSelectedChart();
        ChartData modelChartData = chart.defaultChartData();
        BaseChartGlyph glyph = chart.createGlyph(modelChartData);
        Image image = glyph.toImage(width, height, resolution);

        // The image is placed within the width and height by the style's image layout and its
        // horizontal and vertical alignment.
        GraphHelper.paintImage(g2D, width, height, image, style.getImageLayout(),
                BaseUtils.getAlignment4Horizontal(style), style.getVerticalAlignment(), -1, -1);

        image = null;

    }

    /**
     * 读入xml对象的方法。在这里读入对应的tagName属性。
     *
     * @param reader xml对象创建读取流
     */
    public void readXML(XMLableReader reader) {

        super.readXML(reader);

        // On the element's attribute pass the list is cleared, so a read rebuilds the charts
        // instead of adding to the ones already there.
        if (reader.isAttr()) {
            this.removeAllNameObject();
        }

        if (reader.isChildNode()) {
            String tmpNodeName = reader.getTagName();
            if ("Chart".equals(tmpNodeName)) {
                // The chart is registered before its content is read, so it keeps its place in
                // document order.
                Chart chart = new Chart();
                addNamedChart(reader.getAttrAsString("name", ""), chart);
                reader.readXMLObject(chart);
            } else if (tmpNodeName.endsWith("Definition")) {
                // 判断65的图表存放结果集
                TopDefinition definition = ChartXMLUtils.deal65XMLDefinition(getChart(0),
                        ChartXMLCompatibleUtils.readDefinition(reader));
                // A definition element goes to each chart read so far, and each chart gets its own
                // clone; the one instance is shared only when cloning is not supported, and a null
                // result clears each chart's filter.
                int length = getChartCount();
                for (int i = 0; i < length; i++) {
                    Chart chart = getChart(i);
                    if (chart == null) {
                        continue;
                    }
                    if (definition != null) {
                        try {
                            chart.setFilterDefinition((TopDefinition) definition.clone());
                        } catch (CloneNotSupportedException e) {
                            chart.setFilterDefinition(definition);
                        }
                    } else {
                        chart.setFilterDefinition(null);
                    }
                    // The pie-plot compatibility change is applied to every chart with the same
                    // reader.
                    Chart.comChange4PiePlot(chart, reader);
                }
            }
        }
    }

    /**
     * 写成XML文件.
     */
    public void writeXML(XMLPrintWriter writer) {

        super.writeXML(writer);

        int len = getChartCount();
        for (int i = 0; i < len; i++) {
            // Each chart is written as a Chart tag whose name attribute readXML reads back, which
            // keeps the list order.
            writer.startTAG("Chart").attr("name", getChartName(i));
            this.getChart(i).writeXML(writer);
            writer.end();
        }

    }

    /**
     * clone
     *
     * @return 克隆的对象
     */
    public Object clone() throws CloneNotSupportedException {

        // Delegates to the superclass copy and copies no extra fields here.
        return (ChartCollection) super.clone();
    }

    /**
     * equals方法
     *
     * @return true当且仅当指定的Object也是ChartCollection
     */
    public boolean equals(Object ob) {

        // Requires a ChartCollection and leaves the rest of the comparison to the superclass.
        return ob instanceof ChartCollection && super.equals(ob);
    }
}
