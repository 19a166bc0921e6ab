/*
 * Builds a meter glyph with one meter per category label of meter chart data. Each meter points at
 * that label's value and gets its own copy of the style, prepared for that value. The meter type
 * chooses between a simple and a blue meter, and plot types match only when the meter types are
 * equal. The type is kept as an attribute of "MeterAttr", the style is written by the style
 * itself, and both count in equals and clone.
 */
package com.fr.chart.chartattr;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartglyph.BlueMeter;
import com.fr.chart.chartglyph.Meter;
import com.fr.chart.chartglyph.MeterPlotGlyph;
import com.fr.chart.chartglyph.MeterStyle;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.SimpleMeter;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A plot of meters: one for each name of the data, pointing at its value, in the meter style,
 * simple (a coloured arc) or blue (a dial).
 */
public class MeterPlot extends Plot {

    private static final long serialVersionUID = 1L;
    /**
     * Values of meterType. Only BLUE is tested when meters are made, so any value other than 1
     * gives a simple meter.
     */
    public static final int SIMPLE = 0;
    public static final int BLUE = 1;

    private MeterStyle meterStyle = new MeterStyle();
    /**
     * Defaults to SIMPLE, as does reading a "MeterAttr" tag that lacks the attribute.
     */
    private int meterType = SIMPLE;

    public MeterStyle getMeterStyle() {
        return meterStyle;
    }

    public void setMeterStyle(MeterStyle meterStyle) {
        this.meterStyle = meterStyle;
    }

    public int getMeterType() {
        return meterType;
    }

    public void setMeterType(int meterType) {
        this.meterType = meterType;
    }

    public boolean isHaveAxis() {
        return false;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Meter");
    }

    /**
     * A meter for each name of the meter data, its ranges worked out from its value where the
     * style does not give them.
     */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        MeterPlotGlyph glyph = new MeterPlotGlyph();
        if (chartData instanceof MeterChartData) {
            MeterChartData data = (MeterChartData) chartData;
            for (int i = 0; i < data.getCategoryLabelCount(); i++) {
                // When the value does not convert and the result is null, the meter shows 0.
                Number number = Utils.objectToNumber(data.getValue(i), true);
                double value = number == null ? 0 : number.doubleValue();
                MeterStyle style;
                try {
                    // Each meter works on its own clone, because the value-dependent step below is
                    // applied to the style of that one meter. If cloning fails, the shared style
                    // is used, so every meter then works on the same object.
                    style = (MeterStyle) meterStyle.clone();
                } catch (CloneNotSupportedException e) {
                    style = meterStyle;
                }
                style.convertAreaColor2List(value);
                TextGlyph title = new TextGlyph(Utils.objectToString(data.getName(i)), new TextAttr());
                // Picks the meter by type. For example, meterType 1 gives a BlueMeter, while 0 or
                // any other number gives a SimpleMeter.
                Meter meter = meterType == BLUE ? (Meter) new BlueMeter(title, value, style) : new SimpleMeter(title, value, style);
                glyph.addMeter(meter);
            }
        }
        glyph.setGeneralInfo(this);
        return glyph;
    }

    public boolean matchPlotType(Plot plot) {
        // A simple meter plot and a blue one count as different plot types.
        return plot instanceof MeterPlot && ((MeterPlot) plot).meterType == meterType;
    }

    public ChartData defaultChartData() {
        MeterChartData data = new MeterChartData();
        // The default data is a single meter with an empty name at 45.
        data.initsData(new Object[]{""}, new Object[]{new Double(45)});
        return data;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("MeterAttr".equals(tagName)) {
                meterType = reader.getAttrAsInt("meterType", SIMPLE);
            } else if ("MeterStyle".equals(tagName)) {
                meterStyle = (MeterStyle) reader.readXMLObject(new MeterStyle());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("MeterAttr").attr("meterType", meterType).end();
        meterStyle.writeXML(writer);
    }

    public boolean equals(Object ob) {
        return ob instanceof MeterPlot && super.equals(ob) && ((MeterPlot) ob).meterType == meterType
                && ComparatorUtils.equals(((MeterPlot) ob).meterStyle, meterStyle);
    }

    public Object clone() throws CloneNotSupportedException {
        MeterPlot cloned = (MeterPlot) super.clone();
        // The style is cloned so the copy does not share it with this plot.
        cloned.meterStyle = (MeterStyle) meterStyle.clone();
        return cloned;
    }
}
