/*
 * Contract for chart painters that draw through Painter and also build web JSON configuration,
 * floating images and identity data such as ID, size, sheet index and element case name. Glyphs
 * are reached by index, bounded by getGlyphCount, and are added under a name.
 */
package com.fr.base.chart;

import com.fr.base.Painter;
import org.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.image.BufferedImage;

public interface BaseChartPainter extends Painter {
	
	public static final String XML_TAG = "CP";
	
	/**
	 * Builds the chart's JSON setup for the given repository at the requested pixel size.
	 */
	public JSONObject createJSONConfig(Repository repo, int width, int height);
	
	public void setID(String id);
    
    public BufferedImage toFloatImage(int width, int height, int mapNum);

    public String[] getWidgetDependenced();
    
    /**
     * 获取chartpainter宽
     * @return
     */
	public int getWidth();

	/**
     * 获取chartpainter高
     * @return
     */
	public int getHeight();
	/**
	 * 获取ID
	 * @return
	 */
	public String getID();
	/**
	 * 获取所在sheetIndex
	 * @return
	 */
	public int getSheetIndex();
	
	/**
	 * elementCase name
	 */
	public String getECName();
	
	public int getGlyphCount();
	
	public String getGlyphName(int index);
	
	public Object getGlyph(int index);
	
	public void addNamedGlyph(String str, Object ob);

	public void refreshWithNewPaint(BaseChartPainter newPainter);
	
	public void setSelectedIndex(int selectedIndex);
	
	
}
