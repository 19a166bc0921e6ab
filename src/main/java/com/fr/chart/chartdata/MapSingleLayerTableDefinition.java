/*
 * Builds per-area map data from the rows of a table data set. One column, named by areaName, gives
 * each row's area key. Each SeriesDefinition in the list names a value column whose number is
 * attached to that area under the series name as a title. createChartData makes a new MapChartData
 * and fills it through createMapDataWithLayerIndex. writeXML stores the area column as an AreaName
 * tag and each entry as a DefinitionList tag, and readXML restores both; it also accepts a bare
 * SeriesDefinition tag, whose series name becomes the area column.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图图表定义的分层数据的definition
 */
public class MapSingleLayerTableDefinition extends TableDataDefinition {

    public static final String XML_TAG = "MapSingleLayerTableDefinition";

    private static final long serialVersionUID = -8537307090949351871L;

    /**
     * Name of the result-set column whose cell text is used as the area key; when null or empty,
     * no map data is produced.
     */
    private String areaName;   //定义区域名称
    /**
     * SeriesDefinition entries: getValue() gives the name of a value column and getSeriesName()
     * gives the title stored with it.
     */
    private List list = new ArrayList();  	//定义列表


    /**
     * 创建数据
     *
     * @param resultSet 数据集
     * @return 地图数据
     */
    public ChartData createChartData(DataModel resultSet) {
        MapChartData mapChartData = new MapChartData();
        createMapDataWithLayerIndex(mapChartData, resultSet);
        return mapChartData;

    }


    /**
     * 根据图层序号来创建地图数据
     *
     * @param mapChartData 需要被赋值的MapChartData
     * @param resultSet    查询的结果集
     */
    public void createMapDataWithLayerIndex(MapChartData mapChartData, DataModel resultSet) {
        int listSize = list.size();
        // Returns with mapChartData unchanged when the area column is unset or there are no
        // entries to read.
        if (!StringUtils.isNotEmpty(getAreaName()) || listSize <= 0) {
            return;
        }
        try {
            int rowCount = resultSet.getRowCount();
            int areaNameIndex = DataCoreUtils.getColumnIndexByName(resultSet, getAreaName());
            // An area column name that is not in the result set also leaves the data empty.
            if (areaNameIndex == -1) {
                return;
            }
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                Object areaName = resultSet.getValueAt(rowIndex, areaNameIndex);
                // Rows whose area cell is null or turns into empty text are skipped, so they add
                // no area.
                if (areaName == null || !StringUtils.isNotEmpty(Utils.objectToString(areaName))) {
                    continue;
                }
                MapAreaValue mapArea = new MapAreaValue();
                // The MapAreaValue is added before the inner loop fills it, so a row with an area
                // but no usable value columns still leaves an empty area entry.
                mapChartData.addMapData(Utils.objectToString(areaName), mapArea);
                for (int index = 0; index < listSize; index++) {
                    SeriesDefinition singleDefinition = (SeriesDefinition) list.get(index);
                    // Null entries and entries with no value column name are skipped for every
                    // row.
                    if (singleDefinition == null || singleDefinition.getValue() == null) {
                        continue;
                    }
                    String title = Utils.objectToString(singleDefinition.getSeriesName());
                    String value = Utils.objectToString(singleDefinition.getValue());
                    // The value column is looked up by name again for each row; -1 means it is not
                    // present, and only that entry is skipped.
                    int valueIndex = DataCoreUtils.getColumnIndexByName(resultSet, value);
                    if (valueIndex == -1) {
                        continue;
                    }
                    Object titleValue = resultSet.getValueAt(rowIndex, valueIndex);
                    // For example, with areaName "city" and an entry titled "Sales" whose value
                    // column is "amount", the row (city=A, amount=12) gives area A the title value
                    // ("Sales", 12.0).
                    Number number = Utils.objectToNumber(titleValue, false);
                    mapArea.addTitleValue(new MapTitleValue(title, number.doubleValue()));

                }
            }
        } catch (TableDataException e) {
            // A read failure ends the whole fill; the exception is not logged, and any areas added
            // before the failure stay in mapChartData.
            FRLogger.getLogger().error("Some error In Map Table Data");
        }
    }

    /**
     * 设置区域名称
     *
     * @param areaName 区域名称
     */
    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * 获取区域名称
     *
     * @return 返回区域名称
     */
    public String getAreaName() {
        return areaName;
    }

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
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return (SeriesDefinition) list.get(index);
    }

    /**
     * 判断是否相等
     *
     * @param ob 另一对象
     * @return 相等返回true
     */
    public boolean equals(Object ob) {
        // Equal only when the area column name, the entry list (in order) and the superclass state
        // all match.
        return ob instanceof MapSingleLayerTableDefinition
                && ComparatorUtils.equals(((MapSingleLayerTableDefinition) ob).areaName, this.areaName)
                && ComparatorUtils.equals(this.list, ((MapSingleLayerTableDefinition) ob).list)
                && super.equals(ob);
    }


    /**
     * 写XML
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Order on output is inherited fields, then AreaName, then one DefinitionList per entry;
        // readXML relies on super seeing each child node first.
        super.writeXML(writer);
        writer.startTAG("AreaName");
        // The area column name is written as an attribute on its own AreaName element.
        writer.attr("areaName", getAreaName());
        writer.end();
        int size = this.list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                writer.startTAG("DefinitionList");
                SeriesDefinition definition = (SeriesDefinition) list.get(i);
                definition.writeXML(writer);
                writer.end();
            }
        }
        writer.end();
    }

    /**
     * 读xml
     *
     * @param reader reader流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Runs once per child node; unrecognised tags are left to super alone.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals("AreaName", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // A missing attribute reads as an empty string, which
                        // createMapDataWithLayerIndex treats as unset.
                        MapSingleLayerTableDefinition.this.setAreaName(reader.getAttrAsString("areaName", ""));
                    }
                });
            } else if (ComparatorUtils.equals("DefinitionList", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        SeriesDefinition definition = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
                        MapSingleLayerTableDefinition.this.addTitleValue(definition);
                    }
                });
            } else if (ComparatorUtils.equals("SeriesDefinition", tagName)) {
                // Older form: the series name of the bare entry becomes the area column name, and
                // the entry's title is replaced with the localized "Value" text.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        SeriesDefinition definition = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
                        MapSingleLayerTableDefinition.this.setAreaName(Utils.objectToString(definition.getSeriesName()));
                        definition.setSeriesName(Inter.getLocText("Value"));
                        MapSingleLayerTableDefinition.this.addTitleValue(definition);
                    }
                });
            }
        }
    }
}
