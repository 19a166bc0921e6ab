/*
 * Plot glyph that draws no axes or series and only paints a fixed bundled image scaled into its
 * bounds. It also holds map settings (two type flags, two key strings and an open flag), which
 * toJSONObject exports with only one of the keys.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

public class GisMapPlotGlyph extends PlotGlyph {
    private static final long serialVersionUID = -1382651172653550801L;
	private boolean gisType ;//gis类型，map,baidu
	private boolean addressType;//地址，经度
	private String googleKey = "";
	private String baiduKey = "";
	private String id4div = null;
	private boolean isOpen = false;

    /**
     * Draw
     * @param g the Graphics
     */
    public void draw(Graphics g, int resolution){
        Graphics2D g2d = (Graphics2D)g;
        // Moves the origin to the plot's corner so the image is painted from (0, 0); the matching
        // translate afterwards restores the coordinates for later drawing.
        g2d.translate(getBounds().getX(), getBounds().getY());
        Image image = BaseUtils.readImage(getImagePath());
        Rectangle2D plotBounds = this.getBounds();
        double width = plotBounds.getWidth();
        double height = plotBounds.getHeight();
        GraphHelper.paintImage(g2d, (int)width, (int)height, image, 4, -1, -1, -1, -1);
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    public String getImagePath() {
        return "/com/fr/chart/chartglyph/gisMap.png";
    }

    /**
     * There is nothing to lay out, because draw paints only the image.
     */
    public void layoutAxisGlyph(int resolution) {
    }

    public void layoutDataSeriesGlyph(int resolution) {
    }

    public String getPlotGlyphType() {
        return "GisMapPlotGlyph";
    }

	public void setAddressType(boolean address) {
		this.addressType = address;
	}

	public void setGisType(boolean gisType) {
		this.gisType = gisType;
	}

	public String getBaiduKey(){
		return baiduKey;
	}

	public void setBaiduKey(String key){
		this.baiduKey = key;
	}

	public String getGoogleKey(){
		return googleKey;
	}

	public void setGoogleKey(String key){
		this.googleKey = key;
	}

	public void setOpen(boolean isOpen){
		this.isOpen = isOpen;
	}

	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject js = super.toJSONObject(repo);

		js.put("gisType", this.gisType);
		js.put("addressType", this.addressType);

		// Only one key is written: baiduKey when gisType is true, otherwise googleKey.
		String key = this.gisType ? this.baiduKey : this.googleKey;
		js.put("key", key);
		js.put("isOpen", this.isOpen);

		return js;
	}

	public boolean equals(Object ob) {
		// Keys and the open flag are not compared; only the two type flags and the inherited state
		// are.
		return (ob instanceof GisMapPlotGlyph)
			&& (((GisMapPlotGlyph)ob).addressType == this.addressType)
			&& (((GisMapPlotGlyph)ob).gisType == this.gisType)
			&& super.equals(ob);
	}
}
