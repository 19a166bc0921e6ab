/*
 * Describes a bar chart's plot and turns it into a glyph for given data. The 3D flag picks the
 * glyph class, while the horizontal and stacked flags are passed to the glyph. Two axes, category
 * and value by default, each build an axis glyph from the same data. The flags and axes are
 * written to XML as BarAttr, xAxis and yAxis after the base Plot content, and readXML restores
 * them child by child. clone and equals cover both axes.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.general.Inter;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.Bar3DPlotGlyph;
import com.fr.chart.chartglyph.BarPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A plot of bars of the series by category, flat or in three dimensions, upright or lying, side
 * by side or stacked, measured on its category and value axes.
 */
public class BarPlot extends Plot {

    private static final long serialVersionUID = 1L;

    private Axis xAxis = new CategoryAxis();
    private Axis yAxis = new ValueAxis();
    private boolean isHorizontal;
    private boolean isStacked;
    private boolean is3D;

    public BarPlot() {
        // Sets the category axis position to 3, the same as LinePlot's constructor.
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

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public void setHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public boolean isStacked() {
        return isStacked;
    }

    public void setStacked(boolean isStacked) {
        this.isStacked = isStacked;
    }

    public boolean is3D() {
        return is3D;
    }

    public void set3D(boolean is3D) {
        this.is3D = is3D;
    }

    /**
     * Trend lines are offered only for flat bars.
     */
    public boolean isSupportTrendLine() {
        return !is3D;
    }

    /**
     * The bars of the data's series (3D boxes when the plot is 3D) with the axes of the data.
     */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        // The cast gives the conditional expression one common type, so either glyph can be
        // assigned.
        BarPlotGlyph glyph = is3D ? (BarPlotGlyph) new Bar3DPlotGlyph() : new Bar2DPlotGlyph();
        glyph.setHorizontal(isHorizontal);
        glyph.setStacked(isStacked);
        glyph.setxAxisGlyph(xAxis.createAxisGlyph(chartData));
        glyph.setyAxisGlyph(yAxis.createAxisGlyph(chartData));
        // Base-class setup runs after both axis glyphs are attached, using the same data they were
        // built from.
        install4PlotGlyph(glyph, chartData);
        return glyph;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Bar");
    }

    /**
     * Two bar plots match only when all three flags agree, so a stacked flat plot and a plain one
     * are different types. A plot that is not a BarPlot never matches.
     */
    public boolean matchPlotType(Plot plot) {
        return plot instanceof BarPlot && ((BarPlot) plot).is3D == is3D && ((BarPlot) plot).isHorizontal == isHorizontal
                && ((BarPlot) plot).isStacked == isStacked;
    }

    public ChartData defaultChartData() {
        return new NormalChartData(ChartUtils.MORE_SECOND_CATE, ChartUtils.MORE_SERIES, ChartUtils.MORE_SECOND_VALUES);
    }

    /**
     * Called for each child element. The Plot part reads first, then the tags named here are
     * picked out and any other tag is ignored. Missing BarAttr attributes fall back to false.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("BarAttr".equals(tagName)) {
                isHorizontal = reader.getAttrAsBoolean("isHorizontal", false);
                isStacked = reader.getAttrAsBoolean("isStacked", false);
                is3D = reader.getAttrAsBoolean("is3D", false);
            } else if ("xAxis".equals(tagName)) {
                xAxis = readAxis(reader, xAxis);
            } else if ("yAxis".equals(tagName)) {
                yAxis = readAxis(reader, yAxis);
            }
        }
    }

    /**
     * If the result is not an Axis, including null, the current axis is kept, so a bad xAxis or
     * yAxis element leaves it unchanged.
     */
    private static Axis readAxis(XMLableReader reader, Axis axis) {
        Object read = GeneralXMLTools.readXMLable(reader);
        return read instanceof Axis ? (Axis) read : axis;
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("BarAttr").attr("isHorizontal", isHorizontal).attr("isStacked", isStacked).attr("is3D", is3D).end();
        GeneralXMLTools.writeXMLable(writer, xAxis, "xAxis");
        GeneralXMLTools.writeXMLable(writer, yAxis, "yAxis");
    }

    public boolean equals(Object ob) {
        // Equality needs equal base Plot fields, equal flags (checked through matchPlotType) and
        // equal axes.
        return ob instanceof BarPlot && super.equals(ob) && matchPlotType((Plot) ob)
                && ComparatorUtils.equals(((BarPlot) ob).xAxis, xAxis) && ComparatorUtils.equals(((BarPlot) ob).yAxis, yAxis);
    }

    public Object clone() throws CloneNotSupportedException {
        // Both axes are cloned so the copy can change them without touching the original. Both
        // must be non-null here.
        BarPlot cloned = (BarPlot) super.clone();
        cloned.xAxis = (Axis) xAxis.clone();
        cloned.yAxis = (Axis) yAxis.clone();
        return cloned;
    }
}
