package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrContents;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TextAttr;

import java.text.Format;

/**
 * How the label of a point is made: the label text with its placeholders, where it lies and its
 * text attributes, as the point's label attributes give them.
 */
public class DataPointLabelInfo {

    private String seriesLabel;
    private int position;
    private TextAttr textAttr;
    private Format format;
    private Format percentFormat;

    /**
     * Takes the label, position and text attributes of the label attributes.
     */
    public void setAttrContents(AttrContents attrContents) {
        // attrContents must not be null. All five fields are replaced, nulls included.
        this.seriesLabel = attrContents.getSeriesLabel();
        this.position = attrContents.getPosition();
        this.textAttr = attrContents.getTextAttr();
        this.format = attrContents.getFormat();
        this.percentFormat = attrContents.getPercentFormat();
    }

    /**
     * The text of the point's label: the label with ${SERIES}, ${CATEGORY}, ${VALUE} and
     * ${PERCENT} replaced by the point's series, category, value and share (in their formats)
     * and ${BR} by a line break; null without a label.
     */
    public String createLabelText(DataPoint dataPoint) {
        if (seriesLabel == null) {
            return null;
        }
        // A null format falls back to the general format, as for the tooltip; the value is boxed
        // since Format takes an Object.
        String value = format == null ? ChartBaseUtils.generalFormat(dataPoint.getValue()) : format.format(new Double(dataPoint.getValue()));
        String percent = percentFormat == null ? ChartBaseUtils.generalFormat(dataPoint.getPercentValue())
                : percentFormat.format(new Double(dataPoint.getPercentValue()));
        // Placeholders are replaced in this order at every occurrence; series and category names
        // must not be null.
        return seriesLabel.replace("${SERIES}", dataPoint.getSeriesName()).replace("${CATEGORY}", dataPoint.getCategoryName())
                .replace("${VALUE}", value).replace("${PERCENT}", percent).replace("${BR}", "\n");
    }

    public String getSeriesLabel() {
        return seriesLabel;
    }

    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public int getPosition() {
        return position;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }
}
