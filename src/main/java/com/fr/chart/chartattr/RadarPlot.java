/*
 * Builds a radar glyph. A radar axis glyph is set up from the value axis, given one label for each
 * category of normal chart data, and scaled to cover every non-null value. The inherited install
 * step then fills in the series. The filled flag is kept as an attribute of "RadarAttr", and the
 * axis is kept in a "yAxis" element. Both take part in equals, and a filled radar and an unfilled
 * one are different plot types.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.general.Inter;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisHelper;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RadarAxisGlyph;
import com.fr.chart.chartglyph.RadarPlotGlyph;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;

/**
 * A radar of the series of the data: a spoke for each category, each series a polygon (filled
 * when the radar is) through its values on the spokes, measured on the value axis.
 */
public class RadarPlot extends Plot {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as a value axis. It can be replaced through setyAxis or when "yAxis" is read.
     */
    private Axis radarAxis = new ValueAxis();
    private boolean isFilled;

    public Axis getyAxis() {
        return radarAxis;
    }

    public void setyAxis(Axis yAxis) {
        this.radarAxis = yAxis;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public void setFilled(boolean isFilled) {
        this.isFilled = isFilled;
    }

    /**
     * The radar with a spoke for each category of the data, reaching from 0 (or the smallest
     * value) to a round number above the largest.
     */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        RadarPlotGlyph glyph = new RadarPlotGlyph();
        RadarAxisGlyph axisGlyph = new RadarAxisGlyph();
        radarAxis.initAxisGlyph(axisGlyph);
        // Both bounds start at 0, so the range always includes 0. For example, all-positive data
        // keeps min at 0, and all-negative data keeps max at 0.
        double min = 0;
        double max = 0;
        if (chartData instanceof NormalChartData) {
            NormalChartData data = (NormalChartData) chartData;
            for (int i = 0; i < data.getCategoryLabelCount(); i++) {
                axisGlyph.addCategoryLabel(data.getCategoryPresentLabel(i));
                for (int j = 0; j < data.getSeriesCount(); j++) {
                    Number number = data.getValueAt(j, i);
                    // Null values are skipped and do not widen the range.
                    if (number != null) {
                        min = Math.min(min, number.doubleValue());
                        max = Math.max(max, number.doubleValue());
                    }
                }
            }
        }
        BigDecimal unit = AxisHelper.calculateIncrement(min, max);
        axisGlyph.setMainUnit(unit);
        // The lower bound is rounded down to a whole number of units. For example, min -7 with
        // unit 5 gives floor(-1.4) = -2, so the bound is -10, while a min of 0 stays 0.
        axisGlyph.setMinValue(Math.floor(min / unit.doubleValue()) * unit.doubleValue());
        // The upper bound is rounded up to a whole number of units, and is never below one unit.
        // For example, max 9 with unit 2 gives ceil(4.5) = 5, so the bound is 10. With no data,
        // max 0 rounds to 0 and the bound becomes one unit.
        axisGlyph.setMaxValue(Math.max(unit.doubleValue(), Math.ceil(max / unit.doubleValue()) * unit.doubleValue()));
        glyph.setRadarAxisGlyph(axisGlyph);
        glyph.setFilled(isFilled);
        // Runs after the axis glyph and filled flag are set on the glyph.
        install4PlotGlyph(glyph, chartData);
        return glyph;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Radar");
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof RadarPlot && ((RadarPlot) plot).isFilled == isFilled;
    }

    public ChartData defaultChartData() {
        // The default data is five categories, A to E, in a single series.
        return new NormalChartData(new Object[]{"A", "B", "C", "D", "E"}, new Object[]{"Series1"},
                new Object[][]{{8, 6, 9, 4, 7}});
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "RadarAttr".equals(reader.getTagName())) {
            isFilled = reader.getAttrAsBoolean("isFilled", false);
        } else if (reader.isChildNode() && "yAxis".equals(reader.getTagName())) {
            Object axis = GeneralXMLTools.readXMLable(reader);
            // If what is read is not an Axis, the current axis is kept.
            if (axis instanceof Axis) {
                radarAxis = (Axis) axis;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("RadarAttr").attr("isFilled", isFilled).end();
        GeneralXMLTools.writeXMLable(writer, radarAxis, "yAxis");
    }

    public boolean equals(Object ob) {
        return ob instanceof RadarPlot && super.equals(ob) && ((RadarPlot) ob).isFilled == isFilled
                && (radarAxis == null ? ((RadarPlot) ob).radarAxis == null : radarAxis.equals(((RadarPlot) ob).radarAxis));
    }

    public Object clone() throws CloneNotSupportedException {
        RadarPlot cloned = (RadarPlot) super.clone();
        // The axis is cloned so the copy does not share it with this plot.
        cloned.radarAxis = (Axis) radarAxis.clone();
        return cloned;
    }
}
