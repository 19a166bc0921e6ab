/*
 * Holds an ordered list of single-layer table definitions for a map of several layers.
 * createChartData builds a MapChartData from the first layer over the given result set and marks
 * it as leading to further layers. XML stores each layer as its own element in list order, readXML
 * appends them as they come, and clone copies each layer.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a map of several layers taken from a table data: a definition for each layer, the
 * first shown first, an area of it leading to the next.
 */
public class MapMoreLayerTableDefinition extends TableDataDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "MapMoreLayerTableDefinition";

    private List layers = new ArrayList();

    public void addLayerDefinition(MapSingleLayerTableDefinition definition) {
        layers.add(definition);
    }

    public int getLayerSize() {
        return layers.size();
    }

    public MapSingleLayerTableDefinition getLayerDefinition(int index) {
        // Returns null instead of throwing for an index outside the list.
        return index < 0 || index >= layers.size() ? null : (MapSingleLayerTableDefinition) layers.get(index);
    }

    /**
     * The data of the first layer, marked as leading to further layers.
     */
    public ChartData createChartData(DataModel resultSet) {
        // With no layers the result is a MapChartData holding no areas that is still marked as
        // leading to further layers.
        MapChartData mapChartData = new MapChartData();
        mapChartData.setHasLayerTo(true);
        if (!layers.isEmpty()) {
            // The first layer is given mapChartData to fill, and mapChartData is what this method
            // returns.
            getLayerDefinition(0).createMapDataWithLayerIndex(mapChartData, resultSet);
        }
        return mapChartData;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Appends each layer element to the layers already held; nothing is cleared first.
        if (reader.isChildNode() && MapSingleLayerTableDefinition.XML_TAG.equals(reader.getTagName())) {
            layers.add(reader.readXMLObject(new MapSingleLayerTableDefinition()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        for (int i = 0; i < layers.size(); i++) {
            getLayerDefinition(i).writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof MapMoreLayerTableDefinition && super.equals(ob)
                && ComparatorUtils.equals(((MapMoreLayerTableDefinition) ob).layers, layers);
    }

    public Object clone() throws CloneNotSupportedException {
        MapMoreLayerTableDefinition cloned = (MapMoreLayerTableDefinition) super.clone();
        cloned.layers = new ArrayList();
        for (int i = 0; i < layers.size(); i++) {
            // Each layer is cloned as well, so the clone's layers can change without touching the
            // original's.
            cloned.layers.add(getLayerDefinition(i).clone());
        }
        return cloned;
    }
}
