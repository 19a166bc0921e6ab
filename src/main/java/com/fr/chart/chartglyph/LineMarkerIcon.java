/*
 * Paints a small legend icon with one shared alpha. The icon is a styled horizontal line through
 * its middle, a marker at its centre, or, when neither is drawn, a square filled with the
 * background. It reads and writes itself as XML under the LineMarkerIcon tag and exports to JSON.
 * paint puts back the composite, paint and stroke it changes, so callers can reuse the Graphics.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

public class LineMarkerIcon implements XMLable {
    private static final long serialVersionUID = -888457366895932017L;
    public static final String XML_TAG = "LineMarkerIcon";
    /**
     * 0 means no line is drawn; any other value is passed to GraphHelper.getStroke.
     */
    private int lineStyle = 0;
    private Background background;
    private Marker marker = null;
    /**
     * Opacity from 0 to 1 for everything paint draws; 1 draws fully opaque.
     */
    private float alpha = 1F;

    public LineMarkerIcon(){

    }

    /**
     *
     * @param background background of the line
     * @param lineStyle style of line
     * @param marker marker drawn in the middle
     */
    public LineMarkerIcon(Background background, int lineStyle, Marker marker){
        this.setBackground(background);
        this.setLineStyle(lineStyle);
        this.setMarker(marker);
    }

    public void setAlpha(float alpha){
        this.alpha = alpha;
    }

    public float getAlpha(){
        return this.alpha;
    }

    public void setMarker(Marker marker){
        this.marker = marker;
    }

    public Marker getMarker(){
        return this.marker;
    }

    public void setBackground(Background background){
        this.background = background;
    }

    public Background getBackground(){
        return this.background;
    }

    public void setLineStyle(int lineStyle){
        this.lineStyle = lineStyle;
    }

    public int getLineStyle(){
        return this.lineStyle;
    }

    /**
     * Paint
     * @param g the Graphics
     */
    public void paint(Graphics g, int iconSize) {
        Graphics2D g2d = (Graphics2D)g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();

        // Setting the alpha through a SRC_OVER composite applies it to the line, the marker and
        // the fallback square alike.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));

        boolean drawBackground = true;
        // A line needs both a non-zero style and a background, because the background supplies its
        // color.
        if (this.getLineStyle() != 0 && background != null) {
            Stroke oldStroke = g2d.getStroke();
            g2d.setStroke(GraphHelper.getStroke(this.getLineStyle()));
            /**
             * if marker override line color, use marker color
             */
            Background useBackground = background;
            if(this.getMarker() != null && this.getMarker().getBackground() != null) {
                useBackground = this.getMarker().getBackground();
            }

            // The line spans the full icon width at half height; for iconSize 16 it runs from (0,
            // 8) to (16, 8).
            useBackground.drawWithGradientLine(g2d, new Line2D.Double(0d, (double)iconSize / 2.0, iconSize, (double)iconSize / 2.0));
            drawBackground = false;
            // The stroke is restored inside this branch because only this branch changes it.
            g2d.setStroke(oldStroke);
        }

        if (this.getMarker() != null) {
            // The marker is centred on the icon, e.g. at (8, 8) for iconSize 16, and is drawn over
            // any line.
            this.getMarker().paint(g2d, (double)iconSize / 2.0, (double)iconSize / 2.0);
            drawBackground = false;
        }

        // The filled square is the fallback only when neither a line nor a marker was painted.
        if (drawBackground && background != null) {
            background.paint(g2d, new Rectangle(0, 0, iconSize, iconSize));
        }

        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    //读
    public void readXML(XMLableReader reader) {
        String tmpVal;
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Attr")) {
                this.setAlpha(reader.getAttrAsFloat("alpha", 1F));
                this.setLineStyle(reader.getAttrAsInt("lineStyle", 0));

                if ((tmpVal = reader.getAttrAsString("color", null)) != null) {
                    this.setBackground(ColorBackground.getInstance(new Color(Integer.parseInt(tmpVal), true)));
                }
            } else if (tagName.equals("Background")) {
            	this.background = BaseXMLUtils.readBackground(reader);
            } else if (tagName.equals("Marker")) {
                this.setMarker(MarkerFactory.readMarker(reader));
            }
        }
    }

    //存
    public void writeXML(XMLPrintWriter writer) {
        // No color attribute is written, because the background is saved as its own element; the
        // marker is written only when present.
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("alpha", this.getAlpha()).attr("lineStyle", this.getLineStyle()).end();
        BaseXMLUtils.writeBackground(writer, this.getBackground());
        if (this.getMarker() != null) {
            MarkerFactory.writeMarker(writer, this.getMarker());
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        // The floating-point alpha is compared with ==, so any tiny difference makes the icons
        // unequal.
        return (ob instanceof LineMarkerIcon)
                && (((LineMarkerIcon) ob).alpha == this.alpha)
                && (((LineMarkerIcon) ob).lineStyle == this.lineStyle)
                && ComparatorUtils.equals(((LineMarkerIcon) ob).marker, this.marker)
                && ComparatorUtils.equals(((LineMarkerIcon) ob).background, this.background);
    }

    public Object clone() throws CloneNotSupportedException {
        // Background and marker are cloned too, so editing the copy leaves this icon unchanged.
        LineMarkerIcon newIcon = (LineMarkerIcon) super.clone();
        if(this.background != null){
            newIcon.background = (Background) this.background.clone();
        }
        if (this.marker != null) {
            newIcon.marker = (Marker) this.marker.clone();
        }
        return newIcon;
    }


	public JSONObject toJSONObject(Repository repo) throws JSONException {
    	JSONObject js = new JSONObject();

        js.put("lineStyle", this.lineStyle);
        js.put("alpha", this.alpha);
        if(this.marker != null){
        	// markerType is written alongside the marker object, and the marker and background
        	// keys are absent when those fields are null.
        	js.put("markerType", this.marker.getMarkerType());
        	js.put("marker", this.marker.toJSONObject(repo));
        }
        if(this.background != null){
        	js.put("background", ChartBaseUtils.background2JS(repo, this.background));
        }
    	return js;
    }

}
