/*
 * Holds a trend line's legend name, color and style, stores them in one Attr element, and computes
 * the fitted line itself. getLineStyleInfo packs the color and style for drawing. fit turns a
 * series' x and y values into a two-point path by ordinary least squares, spanning only the x
 * range of the data.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.geom.GeneralPath;

/**
 * A straight trend line fitted through the values of a series by least squares: its name in
 * the legend, its color and its line style.
 */
public class TrendLine implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "TrendLine";

    private String trendLineName = "";
    private Color lineColor = Color.gray;
    private int lineStyle = 1;

    public String getTrendLineName() {
        return trendLineName;
    }

    public void setTrendLineName(String trendLineName) {
        this.trendLineName = trendLineName;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * The color and style the line is drawn in, fully opaque.
     */
    public LineStyleInfo getLineStyleInfo() {
        LineStyleInfo info = new LineStyleInfo();
        info.setAttrLineColor(new AttrColor(lineColor));
        info.setAttrLineStyle(new AttrLineStyle(lineStyle));
        info.setSeriesAttrAlpha(new AttrAlpha());
        return info;
    }

    /**
     * The line of least squares through the points, from the smallest x to the largest; null
     * for fewer than two points or points all at one x.
     */
    public GeneralPath fit(double[] xValues, double[] yValues) {
        // Only the first n pairs are used when the arrays differ in length: 3 x values and 5 y
        // values fit 3 points.
        int n = Math.min(xValues.length, yValues.length);
        if (n < 2) {
            return null;
        }
        double sumX = 0, sumY = 0, sumXY = 0, sumXX = 0;
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            sumX += xValues[i];
            sumY += yValues[i];
            sumXY += xValues[i] * yValues[i];
            sumXX += xValues[i] * xValues[i];
            minX = Math.min(minX, xValues[i]);
            maxX = Math.max(maxX, xValues[i]);
        }
        // n·Σx² − (Σx)² is n² times the variance of x, so it is zero when all x are equal. The
        // slope is then undefined, and no line is returned.
        double denominator = n * sumXX - sumX * sumX;
        if (denominator == 0) {
            return null;
        }
        // Worked example for (1,2), (2,4), (3,5): n=3, Σx=6, Σy=11, Σxy=25, Σx²=14. The
        // denominator is 42−36=6, the slope is (75−66)/6=1.5, and the intercept is (11−9)/3≈0.667.
        double slope = (n * sumXY - sumX * sumY) / denominator;
        double intercept = (sumY - slope * sumX) / n;
        GeneralPath path = new GeneralPath();
        // The ends are the fitted y at the smallest and largest x, in the units of the given
        // values and narrowed to float. In the example the path runs from (1, 2.17) to (3, 5.17).
        path.moveTo((float) minX, (float) (intercept + slope * minX));
        path.lineTo((float) maxX, (float) (intercept + slope * maxX));
        return path;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            trendLineName = reader.getAttrAsString("trendLineName", "");
            // The stored ARGB int keeps its alpha. A missing color falls back to gray and a
            // missing style to 1, the same as the field defaults.
            lineColor = new Color(reader.getAttrAsInt("lineColor", Color.gray.getRGB()), true);
            lineStyle = reader.getAttrAsInt("lineStyle", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // All three attributes are always written. getRGB is called on lineColor, so it must be
        // non-null here.
        writer.startTAG("Attr").attr("trendLineName", trendLineName).attr("lineColor", lineColor.getRGB())
                .attr("lineStyle", lineStyle).end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof TrendLine && ComparatorUtils.equals(((TrendLine) ob).trendLineName, trendLineName)
                && ComparatorUtils.equals(((TrendLine) ob).lineColor, lineColor)
                && ((TrendLine) ob).lineStyle == lineStyle;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
