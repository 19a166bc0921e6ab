/*
 * Converts chart XML into chart objects and normalises line and marker conditions.
 * read65SeriesAttr turns a Condition child into an empty DataSeriesCondition chosen by the suffix
 * of its class attribute. readDefinition turns the reader's current tag into a data definition and
 * lets it read itself. The SeriesListDefinition tag goes instead through a private reader that
 * fills a NormalReportDataDefinition from its Top, CategoryList and SeriesList children.
 * changeAttrNone rewrites a ConditionCollection so its default attribute, and any conditional
 * attribute that already has one, holds a "none" line style or marker.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLine;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.AttrPosition;
import com.fr.chart.base.AttrStyle;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartdata.BubbleReportDefinition;
import com.fr.chart.chartdata.BubbleTableDefinition;
import com.fr.chart.chartdata.GanttReportDefinition;
import com.fr.chart.chartdata.GanttTableDefinition;
import com.fr.chart.chartdata.GisMapReportDefinition;
import com.fr.chart.chartdata.GisMapTableDefinition;
import com.fr.chart.chartdata.MapMoreLayerReportDefinition;
import com.fr.chart.chartdata.MapMoreLayerTableDefinition;
import com.fr.chart.chartdata.MapSingleLayerReportDefinition;
import com.fr.chart.chartdata.MapSingleLayerTableDefinition;
import com.fr.chart.chartdata.MeterReportDefinition;
import com.fr.chart.chartdata.MeterTableDefinition;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.ScatterReportDefinition;
import com.fr.chart.chartdata.ScatterTableDefinition;
import com.fr.chart.chartdata.SeriesEntry;
import com.fr.chart.chartdata.StockReportDefinition;
import com.fr.chart.chartdata.StockTableDefinition;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

public abstract class ChartXMLCompatibleUtils {
    /**
     * Only creates the object; the caller still has to read its attributes. Matching is by suffix,
     * so a class value such as "com.fr.chart.base.AttrColor" gives a new AttrColor. Null comes
     * back when the node is not a child, the tag is not Condition, the class attribute is absent,
     * or the suffix matches none of the ten checked (a value ending in AttrLineStyle, for example,
     * yields null).
     */
    public static DataSeriesCondition read65SeriesAttr(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String tmpVal;
            // Because of the short-circuit, the class attribute is only fetched for Condition
            // tags, and tmpVal is assigned inside the test.
            if (tagName.equals("Condition") && (tmpVal = reader.getAttrAsString("class", null)) != null) {
                if (tmpVal.endsWith("AttrAlpha")) {
                    return new AttrAlpha();
                } else if (tmpVal.endsWith("AttrBackground")) {
                    return new AttrBackground();
                } else if (tmpVal.endsWith("AttrBorder")) {
                    return new AttrBorder();
                } else if (tmpVal.endsWith("AttrColor")) {
                    return new AttrColor();
                } else if (tmpVal.endsWith("AttrContents")) {
                    return new AttrContents();
                } else if (tmpVal.endsWith("AttrPosition")) {
                    return new AttrPosition();
                } else if (tmpVal.endsWith("AttrLine")) {
                    return new AttrLine();
                } else if (tmpVal.endsWith("AttrMarkerType")) {
                    return new AttrMarkerType();
                } else if (tmpVal.endsWith("AttrStyle")) {
                    return new AttrStyle();
                } else if (tmpVal.endsWith("AttrTrendLine")) {
                    return new AttrTrendLine();
                }
            }
        }
        return null;
    }

    /**
     * Dispatches on the reader's current tag name, not on a child, so the reader must already sit
     * on the definition node. Both "NormalReportDataDefinition" and "ReportDataDefinition" give a
     * NormalReportDataDefinition. An unrecognised tag returns null without reading anything from
     * the node.
     */
    public static TopDefinition readDefinition(XMLableReader reader) {
        TopDefinition filterDefinition = null;
        String tmpNodeName = reader.getTagName();
        if ("OneValueCDDefinition".equals(tmpNodeName)) {
            filterDefinition = new OneValueCDDefinition();
        } else if ("MoreNameCDDefinition".equals(tmpNodeName)) {
            filterDefinition = new MoreNameCDDefinition();
        } else if ("MeterTableDefinition".equals(tmpNodeName)) {
            filterDefinition = new MeterTableDefinition();
        } else if("ScatterTableDefinition".equals(tmpNodeName)) {
            filterDefinition = new ScatterTableDefinition();
        } else if("StockTableDefinition".equals(tmpNodeName)) {
            filterDefinition = new StockTableDefinition();
        } else if("BubbleTableDefinition".equals(tmpNodeName)) {
            filterDefinition = new BubbleTableDefinition();
        } else if("GanttTableDefinition".equals(tmpNodeName)) {
            filterDefinition = new GanttTableDefinition();
        } else if ("NormalReportDataDefinition".equals(tmpNodeName)
                || "ReportDataDefinition".equals(tmpNodeName)) {
            filterDefinition = new NormalReportDataDefinition();
        } else if ("BubbleReportDefinition".equals(tmpNodeName)) {
            filterDefinition = new BubbleReportDefinition();
        } else if ("GanttReportDefinition".equals(tmpNodeName)) {
            filterDefinition = new GanttReportDefinition();
        } else if ("StockReportDefinition".equals(tmpNodeName)) {
            filterDefinition = new StockReportDefinition();
        } else if ("ScatterReportDefinition".equals(tmpNodeName)) {
            filterDefinition = new ScatterReportDefinition();
        } else if("MeterReportDefinition".equals(tmpNodeName)) {
            filterDefinition = new MeterReportDefinition();
        } else if ("SeriesListDefinition".equals(tmpNodeName)) {
            //之前版本的定义.
            return seriesListRead2ReportDefinition(reader, new NormalReportDataDefinition());
        } else if ("MapSingleLayerTableDefinition".equals(tmpNodeName)) {
            filterDefinition = new MapSingleLayerTableDefinition();
        } else if ("MapSingleLayerReportDefinition".equals(tmpNodeName)) {
            filterDefinition = new MapSingleLayerReportDefinition();
        } else if("MapMoreLayerReportDefinition".equals(tmpNodeName)) {
            filterDefinition = new MapMoreLayerReportDefinition();
        } else if("MapMoreLayerTableDefinition".equals(tmpNodeName)) {
            filterDefinition = new MapMoreLayerTableDefinition();
        } else if("GisMapTableDefinition".equals(tmpNodeName)) {
            filterDefinition = new GisMapTableDefinition();
        } else if("GisMapReportDefiniton".equals(tmpNodeName)){
            filterDefinition = new GisMapReportDefinition();
        }

        // Only the ordinary branches reach here. The SeriesListDefinition branch returned earlier
        // because its helper has already consumed the node through its own readXMLObject call.
        if (filterDefinition != null) reader.readXMLObject(filterDefinition);

        return filterDefinition;
    }

    /**
     * Each readXMLObject call runs the anonymous readXML callback for the nodes it walks. The
     * three nested callbacks therefore fill the one shared definition in document order, and that
     * same instance is returned.
     */
    private static TopDefinition seriesListRead2ReportDefinition(XMLableReader reader,
                                                          final NormalReportDataDefinition definition) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    // Top is tested with a plain if rather than else-if, but a tag cannot equal
                    // both Top and CategoryList, so at most one branch acts per node.
                    if (ComparatorUtils.equals(tagName, "Top")) {
                        // A missing attribute gives -1. The topValue attribute feeds setTopSeries,
                        // not a method with a matching name.
                        definition.setTopCate(reader.getAttrAsInt("topCate", -1));
                        definition.setTopSeries(reader.getAttrAsInt("topValue", -1));
                    }
                    if ("CategoryList".equals(tagName)) {
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                String tmpVal;
                                if (reader.isChildNode()
                                        && "Entry".equals(reader.getTagName())
                                        && (tmpVal = reader.getAttrAsString("value", null)) != null) {
                                    // setCategoryName is called once for each Entry that has a
                                    // value, in document order. Entries without a value attribute
                                    // are skipped. The raw text goes through
                                    // ChartUtils.string2FormulaStr first.
                                    definition.setCategoryName(ChartUtils.string2FormulaStr(tmpVal));
                                }
                            }
                        });
                    } else if ("SeriesList".equals(tagName)) {
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode()
                                        && "SeriesEntry".equals(reader.getTagName())) {
                                    // Each SeriesEntry child is read into a fresh SeriesEntry. The
                                    // result of readXMLObject is cast back and appended to the
                                    // definition.
                                    definition.add(
                                            (SeriesEntry) reader.readXMLObject(new SeriesEntry())
                                    );
                                }
                            }
                        });
                    }
                }
            }
        });
        return definition;
    }

    //把默认属性和所有条件属性中的线型(或标记点)改为无
    public static void changeAttrNone(ConditionCollection conditionCollection, boolean isLine) {
        // The default attribute is passed with isDefault true, so it always ends up holding the
        // "none" entry, even if it had none before.
        if (isLine) {
            changeAttrLineStyleNone(conditionCollection.getDefaultAttr(), true);
        } else {
            changeAttrMarkerNone(conditionCollection.getDefaultAttr(), true);
        }

        // Conditional attributes are passed with isDefault false and are changed only where they
        // already carry that condition type. Example: with three conditions of which one has an
        // AttrLineStyle, the default and that one condition get AttrLineStyle(0), and the other
        // two stay as they were.
        int len = conditionCollection.getConditionAttrSize();
        for (int i = 0; i < len; i++) {
            ConditionAttr attr = conditionCollection.getConditionAttr(i);
            if (isLine) {
                changeAttrLineStyleNone(attr, false);
            } else {
                changeAttrMarkerNone(attr, false);
            }
        }
    }

    private static void changeAttrMarkerNone(ConditionAttr conditionAttr, boolean isDefault) {
        // The condition is looked up by the type string "AttrMarkerType" and cast. Removing the
        // existing one before adding keeps the attribute from holding two marker conditions.
        AttrMarkerType attrMarkerType = (AttrMarkerType) conditionAttr.getConditionInType("AttrMarkerType");

        if (attrMarkerType != null || isDefault) {
            if (attrMarkerType != null) {
                conditionAttr.remove(attrMarkerType);
            }
            conditionAttr.addDataSeriesCondition(new AttrMarkerType("NullMarker"));
        }
    }

    private static void changeAttrLineStyleNone(ConditionAttr conditionAttr, boolean isDefault) {
        // Mirrors changeAttrMarkerNone for line style. Any existing AttrLineStyle is removed, then
        // a new AttrLineStyle(0) is added, for the default always and otherwise only when one was
        // present.
        AttrLineStyle lineStyle = (AttrLineStyle) conditionAttr.getConditionInType("AttrLineStyle");

        if (lineStyle != null || isDefault) {
            if (lineStyle != null) {
                conditionAttr.remove(lineStyle);
            }
            conditionAttr.addDataSeriesCondition(new AttrLineStyle(0));
        }
    }

}
