package com.fr.chart.chartglyph;

import com.fr.base.FRContext;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A value of a series in a category, with the glyph that draws it and its label.
 */
public class DataPoint implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int seriesIndex;
    private int categoryIndex;
    private double value;
    private boolean valueIsNull;
    private String categoryName = "";
    private String seriesName = "";
    private String categoryOriginalName = "";
    private String seriesOriginalName = "";
    private String secondCate;
    private String thirdCate;
    private double percentValue;
    private String hotTooltip;
    private JSONArray hotHyperLink;
    private Glyph drawImpl;
    private TextGlyph dataLabel;
    private ChartStyle dataPointStyle;
    private GeneralPath leadLine;

    /**
     * The kind of point, the simple name of its class.
     */
    public String getType() {
        return "DataPoint";
    }

    /**
     * The shape of the point's glyph, null without one.
     */
    public Shape getShape() {
        return drawImpl == null ? null : drawImpl.getShape();
    }

    public ChartStyle getDataPointStyle() {
        return dataPointStyle;
    }

    /**
     * A style that paints the point, over its glyph or in place of it.
     */
    public void setDataPointStyle(ChartStyle dataPointStyle) {
        this.dataPointStyle = dataPointStyle;
    }

    public GeneralPath getLeadLine() {
        return leadLine;
    }

    /**
     * The line from the point's shape to its label.
     */
    public void setLeadLine(GeneralPath leadLine) {
        this.leadLine = leadLine;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Whether the point has no value (its value is then 0).
     */
    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    /**
     * The category's label as calculated, before any presentation.
     */
    public String getCategoryOriginalName() {
        return categoryOriginalName;
    }

    public void setCategoryOriginalName(String categoryOriginalName) {
        this.categoryOriginalName = categoryOriginalName;
    }

    /**
     * The series' name as calculated, before any presentation.
     */
    public String getSeriesOriginalName() {
        return seriesOriginalName;
    }

    public void setSeriesOriginalName(String seriesOriginalName) {
        this.seriesOriginalName = seriesOriginalName;
    }

    /**
     * The second level category the point's category belongs to.
     */
    public String getSecondCate() {
        return secondCate;
    }

    public void setSecondCate(String secondCate) {
        this.secondCate = secondCate;
    }

    /**
     * The third level category the point's category belongs to.
     */
    public String getThirdCate() {
        return thirdCate;
    }

    public void setThirdCate(String thirdCate) {
        this.thirdCate = thirdCate;
    }

    /**
     * The point's share of its category's total over all series.
     */
    public double getPercentValue() {
        return percentValue;
    }

    public void setPercentValue(double percentValue) {
        this.percentValue = percentValue;
    }

    public String getHotTooltip() {
        return hotTooltip;
    }

    /**
     * Writes the tooltip of the point by the style's label: ${SERIES}, ${CATEGORY} and ${VALUE}
     * give the point's series, category and value, ${BR} a line break; no style, no tooltip.
     *
     * @return the tooltip
     */
    public String createHotTooltip(AttrContents tooltipStyle) {
        // A style without a label clears any tooltip left by an earlier call, so the field always
        // matches the last call.
        if (tooltipStyle == null || tooltipStyle.getSeriesLabel() == null) {
            hotTooltip = null;
            return null;
        }
        // Every occurrence of each placeholder is replaced, in this order, so text brought in by
        // an earlier one is seen by later ones: a series named "${BR}" becomes a line break.
        // Series and category names must not be null, as String.replace rejects a null
        // replacement.
        hotTooltip = tooltipStyle.getSeriesLabel().replace("${SERIES}", seriesName).replace("${CATEGORY}", categoryName)
                .replace("${VALUE}", ChartBaseUtils.generalFormat(value)).replace("${BR}", "\n");
        return hotTooltip;
    }

    public JSONArray getHotHyperLink() {
        return hotHyperLink;
    }

    /**
     * Keeps the hyperlinks of the point for the web client: the name and the script of each, the
     * scripts that can be written out as they run in the page.
     *
     * @return the hyperlinks as a JSON array; null without any
     */
    public String createDataPointHotHyperLink(NameJavaScriptGroup group, Repository repo) {
        // Cleared first so a null group leaves no links from an earlier call.
        hotHyperLink = null;
        if (group == null) {
            return null;
        }
        // An empty group gives an empty array and "[]", not null; only a null group gives null.
        hotHyperLink = new JSONArray();
        for (int i = 0; i < group.size(); i++) {
            NameJavaScript link = group.getNameHyperlink(i);
            JSONObject js = new JSONObject();
            try {
                js.put("name", link.getName());
                // Other kinds of script are kept by name only, with no "javascript" entry.
                if (link.getJavaScript() instanceof JavaScriptImpl) {
                    js.put("javascript", ((JavaScriptImpl) link.getJavaScript()).actionJS(repo));
                }
            } catch (JSONException e) {
                // A failing entry is logged and still added with whatever it holds, so the array
                // keeps one entry per link, in the group's order.
                FRContext.getLogger().error(e.getMessage(), e);
            }
            hotHyperLink.put(js);
        }
        return hotHyperLink.toString();
    }

    /**
     * The area of the point's shape in the picture of the chart, for an image map; null for a
     * point without a shape.
     */
    public Tag getImageMapAreaTag(ChartGlyph chartGlyph) {
        Shape shape = getShape();
        // chartGlyph must not be null; only its plot glyph may be.
        if (shape == null || chartGlyph.getPlotGlyph() == null) {
            return null;
        }
        Rectangle2D plotBounds = chartGlyph.getPlotGlyph().getBounds();
        // Shape coordinates are relative to the plot inside the chart, so adding both origins
        // gives picture coordinates: chart at (10, 20) and plot at (30, 40) put a shape point (5,
        // 5) at (45, 65).
        double dx = chartGlyph.getBounds().getX() + plotBounds.getX();
        double dy = chartGlyph.getBounds().getY() + plotBounds.getY();
        StringBuffer coords = new StringBuffer();
        // currentSegment needs room for six values; after flattening only the first two are ever
        // used.
        double[] point = new double[6];
        // Flatness 1 turns curves into line segments at most one pixel off, so a polygon can stand
        // for any shape.
        for (PathIterator it = shape.getPathIterator(null, 1); !it.isDone(); it.next()) {
            // SEG_CLOSE carries no coordinates, so it adds nothing; every other segment adds one
            // rounded "x,y" pair, comma-separated from the last.
            if (it.currentSegment(point) != PathIterator.SEG_CLOSE) {
                coords.append(coords.length() == 0 ? "" : ",").append(Math.round(point[0] + dx)).append(',')
                        .append(Math.round(point[1] + dy));
            }
        }
        return new Tag("area").attr("shape", "poly").attr("coords", coords.toString());
    }

    public boolean isValueIsNull() {
        return valueIsNull;
    }

    public void setValueIsNull(boolean valueIsNull) {
        this.valueIsNull = valueIsNull;
    }

    public Glyph getDrawImpl() {
        return drawImpl;
    }

    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    public TextGlyph getDataLabel() {
        return dataLabel;
    }

    public void setDataLabel(TextGlyph dataLabel) {
        this.dataLabel = dataLabel;
    }

    /**
     * Draws the point's glyph, if any, unless its style paints in place of it; then the style.
     */
    public void draw(Graphics g, int resolution) {
        // A style with avoidOriginDraw set replaces the glyph; any other style is painted over it.
        if (drawImpl != null && (dataPointStyle == null || !dataPointStyle.avoidOriginDraw)) {
            drawImpl.draw(g, resolution);
        }
        if (dataPointStyle != null) {
            dataPointStyle.paintStyle(g);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Glyph, label and lead line are copied; the style and the hyperlink array stay shared
        // with the original.
        DataPoint cloned = (DataPoint) super.clone();
        if (drawImpl != null) {
            cloned.drawImpl = (Glyph) drawImpl.clone();
        }
        if (dataLabel != null) {
            cloned.dataLabel = (TextGlyph) dataLabel.clone();
        }
        if (leadLine != null) {
            cloned.leadLine = (GeneralPath) leadLine.clone();
        }
        return cloned;
    }
}
