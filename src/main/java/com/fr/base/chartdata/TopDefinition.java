/*
 * Holds top-N limits for categories and series, flags for discarding the remaining entries or null
 * entries, and optional category and series presents, and applies them to chart data.
 * createTopChartData passes the limits and flags to the chart data first, then applies the
 * presents with the calculator, then runs the huge-data step. The same eight values round-trip
 * through XML as a Top element, with the presents nested inside it as CategoryPresent and
 * SeriesPresent children. equals and clone cover all eight values. The class is abstract, and the
 * FilterDefinition methods that are not written here are left to subclasses.
 */
package com.fr.base.chartdata;

import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * 取top或range的定义
 */
public abstract class TopDefinition implements FilterDefinition {

    private static final long serialVersionUID = -5885206855199818370L;
    //系列Top值
    private int topSeries = -1;
    //类别Top值
    private int topCate = -1;
    //剩余的类别数据是否舍弃
    private boolean isDiscardOtherCate = false;
    //剩余的系列数据是否舍弃
    private boolean isDiscardOtherSeries = false;
    //是否舍弃Null类别数据
    private boolean isDiscardNullCate = false;
    //是否舍弃Null系列数据
    private boolean isDiscardNullSeries = false;
    //类别输出格式
    private Present categoryPresent = null;
    //系列输出格式
    private Present seriesPresent = null;

    /**
     * 设置系列Top
     *
     * @param topValue 系列Top
     */
    public void setTopSeries(int topValue) {
        // The default is -1, and readXML also falls back to -1 when the topValue attribute is
        // missing. No range check is done here; the value goes to dealDiscard as it is.
        this.topSeries = topValue;
    }

    /**
     * 获得系列Top
     *
     * @return 系列Top
     */
    public int getTopSeries() {
        return topSeries;
    }

    /**
     * 设置类别Top
     *
     * @param topCate 类别Top
     */
    public void setTopCate(int topCate) {
        // Stored without any check and written to XML as topCate. It defaults to -1 both here and
        // in readXML.
        this.topCate = topCate;
    }

    /**
     * 获得类别Top
     *
     * @return 类别Top
     */
    public int getTopCate() {
        return topCate;
    }

    /**
     * 设置是否舍弃其他类别
     *
     * @param isDiscardOtherCate 是否舍弃其他类别
     */
    public void setDiscardOtherCate(boolean isDiscardOtherCate) {
        this.isDiscardOtherCate = isDiscardOtherCate;
    }

    /**
     * 是否舍弃其他类别
     *
     * @return 是否舍弃其他类别
     */
    public boolean isDiscardOtherCate() {
        return isDiscardOtherCate;
    }

    /**
     * 设置是否舍弃其他系列
     *
     * @param isDiscardOtherSeries 是否舍弃其他系列
     */
    public void setDiscardOtherSeries(boolean isDiscardOtherSeries) {
        this.isDiscardOtherSeries = isDiscardOtherSeries;
    }

    /**
     * 是否舍弃其他系列
     *
     * @return 是否舍弃其他系列
     */
    public boolean isDiscardOtherSeries() {
        return this.isDiscardOtherSeries;
    }

    /**
     * The base version always reports zero extra categories. The method is not final, so a
     * subclass can return another count.
     */
    public int getMoreCateSize() {
        return 0;
    }

    /**
     * 设置TopNSeriesPre
     *
     * @param seriesPresent 设置TopNSeriesPre
     */
    public void setSeriesPresent(Present seriesPresent) {
        this.seriesPresent = seriesPresent;
    }

    /**
     * 获取TopNSeriesPre
     *
     * @return 获取TopNSeriesPre
     */
    public Present getSeriesPresent() {
        return seriesPresent;
    }

    /**
     * 设置TopNCategoryPre
     *
     * @param categoryPresent 设置TopNCategoryPre
     */
    public void setCategoryPresent(Present categoryPresent) {
        this.categoryPresent = categoryPresent;
    }

    /**
     * 获取TopNCategoryPre
     *
     * @return 获取TopNCategoryPre
     */
    public Present getCategoryPresent() {
        return categoryPresent;
    }

    /**
     * 是否舍弃空分类
     *
     * @return 空分类舍弃状态
     */
    public boolean isDiscardNullCate() {
        return this.isDiscardNullCate;
    }

    /**
     * 设置舍弃空分类状态
     *
     * @param isDiscardNullCate 是否舍弃
     */
    public void setDiscardNullCate(boolean isDiscardNullCate) {
        this.isDiscardNullCate = isDiscardNullCate;
    }

    /**
     * 是否舍弃空序列
     *
     * @return 空序列舍弃状态
     */
    public boolean isDiscardNullSeries() {
        return this.isDiscardNullSeries;
    }

    /**
     * 设置舍弃空序列状态
     *
     * @param isDiscardNullSeries 是否舍弃
     */
    public void setDiscardNullSeries(boolean isDiscardNullSeries) {
        this.isDiscardNullSeries = isDiscardNullSeries;
    }

    /**
     * @param chartdata 图表数据
     */
    public ChartData createTopChartData(ChartData chartdata, Calculator calculator) {
        // A null chart data is returned as null, with no work done.
        if (chartdata != null) {
            // Discarding is called before the presents and dealHugeData, so those later steps run
            // on whatever the discard step leaves in the chart data.
            chartdata.dealDiscard(this.topCate, this.topSeries,
                    this.isDiscardOtherCate, this.isDiscardOtherSeries,
                    this.isDiscardNullCate, this.isDiscardNullSeries);
            // Null presents are passed through as they are; how a null present is handled is up to
            // dealPresent.
            chartdata.dealPresent(categoryPresent, seriesPresent, calculator);

            chartdata.dealHugeData();
        }
        // The method returns the same object it was given, not a copy, so callers see these
        // changes on their own chart data.
        return chartdata;
    }

    /**
     * 写入xml
     *
     * @param writer 写入流
     */
    public void writeXML(XMLPrintWriter writer) {
        // topSeries is written under the attribute name topValue, and readXML must read that same
        // name back into topSeries.
        writer.startTAG("Top").attr("topCate", this.topCate).
                attr("topValue", this.topSeries).
                attr("isDiscardOtherCate", this.isDiscardOtherCate)
                .attr("isDiscardOtherSeries", this.isDiscardOtherSeries)
                .attr("isDiscardNullCate", this.isDiscardNullCate)
                .attr("isDiscardNullSeries", this.isDiscardNullSeries);
        // category
        if (this.categoryPresent != null) {
            // Each present becomes its own child element only when it is set. If a child is
            // absent, readXML leaves the matching field as it was, which is null on a fresh
            // instance.
            GeneralXMLTools.writeXMLable(writer, categoryPresent, "CategoryPresent");
        }
        // series
        if (this.seriesPresent != null) {
            GeneralXMLTools.writeXMLable(writer, seriesPresent, "SeriesPresent");
        }
        // Closes the Top element after any present children, so those children nest inside it.
        writer.end();
    }

    /**
     * 读取xml
     *
     * @param reader 读取流
     */
    public void readXML(XMLableReader reader) {
        // Only a child node tagged Top is handled; any other node is ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Top")) {
                // Missing attributes fall back to the same defaults the fields start with: -1 for
                // the two limits and false for the four flags.
                this.topCate = reader.getAttrAsInt("topCate", -1);
                this.topSeries = reader.getAttrAsInt("topValue", -1);
                this.isDiscardOtherCate = reader.getAttrAsBoolean("isDiscardOtherCate", false);
                this.isDiscardOtherSeries = reader.getAttrAsBoolean("isDiscardOtherSeries", false);
                this.isDiscardNullCate = reader.getAttrAsBoolean("isDiscardNullCate", false);
                this.isDiscardNullSeries = reader.getAttrAsBoolean("isDiscardNullSeries", false);
                // Reads the children of Top through an anonymous reader that stores the results
                // into this instance via TopDefinition.this. Tags other than the two present names
                // are skipped.
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if (tagName.equals("CategoryPresent")) {
                                // The object that is read is cast to Present, so a CategoryPresent
                                // or SeriesPresent child must hold a Present.
                                TopDefinition.this.setCategoryPresent(((Present) GeneralXMLTools.readXMLable(reader)));
                            } else if (tagName.equals("SeriesPresent")) {
                                TopDefinition.this.setSeriesPresent(((Present) GeneralXMLTools.readXMLable(reader)));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 是否相等
     *
     * @param ob 对象
     * @return 若相等返回true
     */
    @Override
    public boolean equals(Object ob) {
        // Compares the two presents through ComparatorUtils, then all six primitive fields. Only
        // TopDefinition is checked, so instances of two different subclasses with equal values
        // compare equal.
        return ob instanceof TopDefinition
                && ComparatorUtils.equals(((TopDefinition) ob).getSeriesPresent(), this.getSeriesPresent())
                && ComparatorUtils.equals(((TopDefinition) ob).getCategoryPresent(), this.getCategoryPresent())
                && ((TopDefinition) ob).topCate == this.topCate
                && ((TopDefinition) ob).topSeries == this.topSeries
                && ((TopDefinition) ob).isDiscardOtherCate == this.isDiscardOtherCate
                && ((TopDefinition) ob).isDiscardOtherSeries == this.isDiscardOtherSeries
                && ((TopDefinition) ob).isDiscardNullCate == this.isDiscardNullCate
                && ((TopDefinition) ob).isDiscardNullSeries == this.isDiscardNullSeries;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy would share both presents with this
        // instance. The steps below replace each non-null present with its own clone.
        TopDefinition space = (TopDefinition) super.clone();
        if (this.getCategoryPresent() != null) {
            space.setCategoryPresent((Present) this.categoryPresent.clone());
        }
        if (this.getSeriesPresent() != null) {
            space.setSeriesPresent((Present) this.seriesPresent.clone());
        }
        return space;
    }


}
