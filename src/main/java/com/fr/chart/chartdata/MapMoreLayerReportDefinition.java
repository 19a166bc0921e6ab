/*
 * Holds an ordered list of single-layer report definitions for a map of several layers, and builds
 * chart data from the first layer only, marked by setHasLayerTo(true) as leading to further
 * layers. The other layers are reached by index through getValueWithLayerIndex4Eng. XML keeps each
 * layer as its own MapSingleLayerReportDefinition element in list order, and readXML appends the
 * layers in the order they appear.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapMoreReportDefinition;
import com.fr.base.chartdata.BaseMapSingleReportDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.MapData;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a map of several layers taken from the report: a definition for each layer, the
 * first shown first, an area of it leading to the next.
 */
public class MapMoreLayerReportDefinition extends ReportDataDefinition implements BaseMapMoreReportDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "MapMoreLayerReportDefinition";

    private List layers = new ArrayList();

    public void addLayerDefinition(MapSingleLayerReportDefinition definition) {
        layers.add(definition);
    }

    public int getLayerSize() {
        return layers.size();
    }

    /**
     * The definition of the layer; null beyond the layers.
     */
    public BaseMapSingleReportDefinition getValueWithLayerIndex4Eng(int index) {
        // Returns null instead of throwing for an index outside the list.
        return index < 0 || index >= layers.size() ? null : (BaseMapSingleReportDefinition) layers.get(index);
    }

    /**
     * The data of the first layer, marked as leading to further layers.
     */
    public ChartData createChartData(Calculator cal) {
        // The MapData is created through StableFactory under the name "MapData". With no layers it
        // is still returned, holding no areas but marked as leading on.
        MapData mapData = (MapData) StableFactory.createNewObject("MapData");
        mapData.setHasLayerTo(true);
        if (!layers.isEmpty()) {
            // The inherited dealDefinition4Map fills mapData from the first layer's definition,
            // using the calculator.
            dealDefinition4Map(getValueWithLayerIndex4Eng(0), mapData, cal);
        }
        return mapData;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Appends each layer element to the layers already held; nothing is cleared first.
        if (reader.isChildNode() && MapSingleLayerReportDefinition.XML_TAG.equals(reader.getTagName())) {
            layers.add(reader.readXMLObject(new MapSingleLayerReportDefinition()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        for (int i = 0; i < layers.size(); i++) {
            ((MapSingleLayerReportDefinition) layers.get(i)).writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof MapMoreLayerReportDefinition && super.equals(ob)
                && ComparatorUtils.equals(((MapMoreLayerReportDefinition) ob).layers, layers);
    }

    public Object clone() throws CloneNotSupportedException {
        MapMoreLayerReportDefinition cloned = (MapMoreLayerReportDefinition) super.clone();
        // Each layer is cloned as well, so changes to the clone's layers leave the original's
        // alone.
        cloned.layers = new ArrayList();
        for (int i = 0; i < layers.size(); i++) {
            cloned.layers.add(((MapSingleLayerReportDefinition) layers.get(i)).clone());
        }
        return cloned;
    }
}
