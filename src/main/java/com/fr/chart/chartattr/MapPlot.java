/*
 * Builds the area-map glyph for a chart and keeps the plot's two settings, a map name and hot area
 * colours. The glyph gets the map attributes looked up under that name, its own copy of the
 * colours, and, for map chart data, the first value of each area. Both settings are written under
 * the "MapAttr" tag and the colours' own tag, read back from them, and compared in equals. Any
 * other kind of data gives a glyph with no area values.
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.MapXMLHelper;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartglyph.AreaMapPlotGlyph;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapHotAreaColor;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * A plot of a map: the map of its name, each area coloured by the first value the data gives
 * it, in the bands of the hot area colours.
 */
public class MapPlot extends Plot {

    private static final long serialVersionUID = 1L;

    /**
     * Empty by default, and reading a "MapAttr" tag without the attribute falls back to empty too.
     */
    private String mapName = "";
    private MapHotAreaColor hotAreaColor = new MapHotAreaColor();

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public MapHotAreaColor getHotAreaColor() {
        return hotAreaColor;
    }

    public boolean isHaveAxis() {
        return false;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Map");
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        AreaMapPlotGlyph glyph = new AreaMapPlotGlyph();
        glyph.setMapAttr((MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName));
        try {
            // The glyph gets a clone, so later changes to this plot's colours do not reach a glyph
            // already made. If cloning fails the error is logged and the glyph is still returned
            // without these colours.
            glyph.setHotAreaColor((MapHotAreaColor) hotAreaColor.clone());
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        if (chartData instanceof MapChartData) {
            MapChartData data = (MapChartData) chartData;
            for (Iterator it = data.areaNameIterator(); it.hasNext(); ) {
                Object name = it.next();
                MapAreaValue areaValue = data.getAreaValue(name);
                // Areas with no value object, or with no title values, get no entry in the glyph.
                // Only the value at index 0 counts; any further values of an area are ignored.
                if (areaValue != null && areaValue.getTitleValueSize() > 0) {
                    // The key is String.valueOf of the area name, so a null name is stored as
                    // "null".
                    glyph.putAreaValue(String.valueOf(name), areaValue.getTitleValueWithIndex(0).getValue());
                }
            }
        }
        glyph.setGeneralInfo(this);
        return glyph;
    }

    /**
     * Any map plot matches, whatever its map name or colours.
     */
    public boolean matchPlotType(Plot plot) {
        return plot instanceof MapPlot;
    }

    public ChartData defaultChartData() {
        return new MapChartData();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("MapAttr".equals(tagName)) {
                // The map name is written even when empty, so it always reads back from this tag.
                mapName = reader.getAttrAsString("mapName", "");
            } else if (MapHotAreaColor.XML_TAG.equals(tagName)) {
                // The colours are replaced by a newly read object, not merged into the old one.
                hotAreaColor = (MapHotAreaColor) reader.readXMLObject(new MapHotAreaColor());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("MapAttr").attr("mapName", mapName).end();
        hotAreaColor.writeXML(writer);
    }

    public boolean equals(Object ob) {
        return ob instanceof MapPlot && super.equals(ob) && ComparatorUtils.equals(((MapPlot) ob).mapName, mapName)
                && ComparatorUtils.equals(((MapPlot) ob).hotAreaColor, hotAreaColor);
    }

    public Object clone() throws CloneNotSupportedException {
        MapPlot cloned = (MapPlot) super.clone();
        // The map name, a String, can be shared by both copies. The colours are cloned so each
        // copy can change its own.
        cloned.hotAreaColor = (MapHotAreaColor) hotAreaColor.clone();
        return cloned;
    }
}
