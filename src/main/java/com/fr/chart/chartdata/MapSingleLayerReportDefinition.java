/*
 * Holds an ordered list of SeriesDefinition entries for a map chart fed from report cells, turns
 * them into MapData, and saves and loads them as XML. Entries come in through addTitleValue,
 * either from callers or from readXML. createChartData gets a MapData object from StableFactory
 * and passes it, with this definition, to the inherited dealDefinition4Map to be filled. writeXML
 * puts each entry in its own DefinitionList tag. readXML accepts that form and also a bare
 * SeriesDefinition tag, whose series name it moves into the category name.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapSingleReportDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.MapData;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 2D图表定义的分层数据的定义
 */
public class MapSingleLayerReportDefinition extends ReportDataDefinition implements BaseMapSingleReportDefinition {

    public static final String XML_TAG = "MapSingleLayerReportDefinition";

    private static final long serialVersionUID = 3472666877272036900L;
    /**
     * Raw list that must hold only SeriesDefinition objects, because getTitleValueWithIndex and
     * writeXML cast every element they read.
     */
    private List list = new ArrayList();  	//定义列表

    /**
     * 增加指标信息
     *
     * @param definition 定义信息
     */
    public void addTitleValue(SeriesDefinition definition) {
        list.add(definition);
    }

    /**
     * 清除指标信息
     */
    public void clearTitleValue() {
        list.clear();
    }

    /**
     * 指标数目
     *
     * @return 数目
     */
    public int getTitleValueSize() {
        return list.size();
    }

    /**
     * 返回指定序号的指标信息
     *
     * @param index 指标序号
     * @return 定义信息
     */
    public SeriesDefinition getTitleValueWithIndex(int index) {
        // An out-of-range index returns null instead of throwing; with two entries, both index 2
        // and index -1 give null.
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return (SeriesDefinition) list.get(index);
    }

    /**
     * 创建数据
     *
     * @param cal 计算器
     * @return 返回创建的数据
     */
    public ChartData createChartData(Calculator cal) {
        // The object is looked up by the "MapData" key rather than built with new, so the cast
        // fails if the object created under that key is not a MapData.
        MapData mapData = (MapData) StableFactory.createNewObject("MapData");
        dealDefinition4Map(this, mapData, cal);
        return mapData;
    }

    /**
     * 判断是否相等
     *
     * @param ob 另一对象
     * @return 相等返回true
     */
    public boolean equals(Object ob) {
        // Lists are compared element by element in order, so the same entries in a different order
        // are not equal; the superclass state must match as well.
        return ob instanceof MapSingleLayerReportDefinition
                && ComparatorUtils.equals(((MapSingleLayerReportDefinition) ob).list, this.list)
                && super.equals(ob);
    }


    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Inherited fields are written inside this tag before the entries, which is why readXML
        // hands every child node to super.readXML first.
        super.writeXML(writer);
        int size = this.list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Each entry gets its own DefinitionList wrapper, matching the DefinitionList
                // branch in readXML; an empty list writes only the outer tag.
                writer.startTAG("DefinitionList");
                SeriesDefinition definition = (SeriesDefinition) list.get(i);
                definition.writeXML(writer);
                writer.end();
            }
        }
        writer.end();
    }

    /**
     * 读取xml
     *
     * @param reader xml reader
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The method runs once per child node: super sees each child first, and tags other than
        // the two handled here are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals("DefinitionList", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        SeriesDefinition definition = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
                        MapSingleLayerReportDefinition.this.addTitleValue(definition);
                    }
                });
            } else if ("SeriesDefinition".equals(tagName)) {
                // Older form with a bare SeriesDefinition tag: its series name becomes the
                // category name, and the entry is renamed to the localized "Value" text before it
                // is added.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        SeriesDefinition definition = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
                        MapSingleLayerReportDefinition.this.setCategoryName(definition.getSeriesName());
                        definition.setSeriesName(Inter.getLocText("Value"));
                        MapSingleLayerReportDefinition.this.addTitleValue(definition);
                    }
                });
            }
        }
    }
}
