/*
 * Describes a line chart's plot: a category x axis and a value y axis, each building its axis
 * glyph from the data a LinePlotGlyph is made for. CustomPlot extends this class and reuses its
 * axes, XML handling and clone. XML adds xAxis and yAxis elements after the base Plot content, and
 * readXML takes them back child by child. equals and clone cover both axes.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.LinePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A plot of lines: each series a line through its values by category, measured on the
 * category and value axes.
 */
public class LinePlot extends Plot {

    private static final long serialVersionUID = 1L;

    private Axis xAxis = new CategoryAxis();
    private Axis yAxis = new ValueAxis();

    public LinePlot() {
        // Sets the category axis position to 3, the same as BarPlot's constructor.
        xAxis.setPosition(3);
    }

    public Axis getxAxis() {
        return xAxis;
    }

    public void setxAxis(Axis xAxis) {
        this.xAxis = xAxis;
    }

    public Axis getyAxis() {
        return yAxis;
    }

    public void setyAxis(Axis yAxis) {
        this.yAxis = yAxis;
    }

    /**
     * Returns true unconditionally, and CustomPlot inherits this, so custom plots offer trend
     * lines too.
     */
    public boolean isSupportTrendLine() {
        return true;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Line");
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        LinePlotGlyph glyph = new LinePlotGlyph();
        glyph.setxAxisGlyph(xAxis.createAxisGlyph(chartData));
        glyph.setyAxisGlyph(yAxis.createAxisGlyph(chartData));
        install4PlotGlyph(glyph, chartData);
        return glyph;
    }

    public boolean matchPlotType(Plot plot) {
        // CustomPlot is a subclass, so it is excluded explicitly; a custom plot never matches a
        // line plot.
        return plot instanceof LinePlot && !(plot instanceof CustomPlot);
    }

    public ChartData defaultChartData() {
        return new NormalChartData(ChartUtils.MORE_SECOND_CATE, ChartUtils.MORE_SERIES, ChartUtils.MORE_SECOND_VALUES);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only xAxis and yAxis children are handled here, and every other tag is left to the base
        // class. The tag name is noted before the element is read, and it decides which axis is
        // replaced.
        if (reader.isChildNode() && ("xAxis".equals(reader.getTagName()) || "yAxis".equals(reader.getTagName()))) {
            boolean isX = "xAxis".equals(reader.getTagName());
            Object axis = GeneralXMLTools.readXMLable(reader);
            // A result that is not an Axis, including null, leaves the current axis in place.
            if (axis instanceof Axis) {
                if (isX) {
                    xAxis = (Axis) axis;
                } else {
                    yAxis = (Axis) axis;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        GeneralXMLTools.writeXMLable(writer, xAxis, "xAxis");
        GeneralXMLTools.writeXMLable(writer, yAxis, "yAxis");
    }

    public boolean equals(Object ob) {
        return ob instanceof LinePlot && super.equals(ob) && ComparatorUtils.equals(((LinePlot) ob).xAxis, xAxis)
                && ComparatorUtils.equals(((LinePlot) ob).yAxis, yAxis);
    }

    public Object clone() throws CloneNotSupportedException {
        // Both axes are cloned so the copy's axes can change independently. CustomPlot gets the
        // same copying through inheritance.
        LinePlot cloned = (LinePlot) super.clone();
        cloned.xAxis = (Axis) xAxis.clone();
        cloned.yAxis = (Axis) yAxis.clone();
        return cloned;
    }
}
