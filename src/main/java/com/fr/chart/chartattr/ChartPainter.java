/*
 * Holds the rendered result of a chart collection as an ordered list of named glyphs, each a
 * ChartGlyph or an Image, along with size, ID, sheet index, EC name and the formula names the
 * charts depend on. Painting and toFloatImage draw only the selected entry, after clamping the
 * selected index into the list. Writing to XML renders every ChartGlyph to an image at the stored
 * size, and reading rebuilds the entries as Images, so a painter read back holds no ChartGlyph
 * objects. JSON output is produced by EChartPaintUtils from this painter.
 */
package com.fr.chart.chartattr;

import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.chart.chartglyph.AbstractChartPainter;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.general.NameObject;
import com.fr.general.xml.GeneralXMLTools;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * 图表的表体,封装对应的图表表体信息
 */
public class ChartPainter extends AbstractChartPainter implements BaseChartPainter{ 

	private static final long serialVersionUID = 7601506246912210545L;
	/**
	 * writeXML uses this stored size, together with the height, to render each ChartGlyph.
	 */
	private transient int width=0; //当前宽度
	private transient int height=0;//当前高度
	/*和变量有关的属性*/
	private transient String ID;//图表的ID
	//图表里面包含的依赖变量
	private transient String[] widgetDependenced = new String[0];  

	private transient int sheetIndex;
	private transient String ecName;

	public  ChartPainter(){ 
		
	}


	/**
	 * Any object may be added, but only ChartGlyph and Image entries are painted or written;
	 * others are skipped.
	 */
	public void addNamedGlyph(String name,Object glyph){
		nameObjectList.add(new NameObject(name,glyph));
	}

	/**
	 * 返回表体的图的数目
	 * @return 数量
	 */
	public int getGlyphCount(){
		return nameObjectList.size();
	}

	/**
	 * 得到index处的图的名称
	 */
	public String getGlyphName(int index){

		return ((NameObject)nameObjectList.get(index)).getName();
	}

	
	/**
	 * 获取index索引处的glyph
	 * @param index 索引
	 * @return 图
	 */
	public Object getGlyph(int index){

		return ((NameObject) nameObjectList.get(index)).getObject();
	}
	/**
	 * 设定表体的宽度
	 */
	public void setWidth(int width){
		this.width=width;
	}

	/**
	 * 返回宽度
	 */
	public int getWidth(){
		return width;
	}

	/**
	 * 设定表体的高度
	 */
	public void setHeight(int height){
		this.height=height;
	}

	/**
	 * 返回高度
	 */
	public int getHeight(){
		return height;
	}
	
	public void setID(String ID){
		this.ID=ID;
	}
	
	public String getID(){
		return this.ID;
	}
	
	public void setSheetIndex(int _shInd){
		sheetIndex = _shInd;
	}
	
	public void setECName(String ecName) {
		this.ecName = ecName;
    }

	public String getECName() {
		return ecName;
	}

	public int getSheetIndex(){
		return sheetIndex;
	}

	/**
	 * 设置依赖关系
	 */
	public void setWidgetDependenced(String[] dependence){
      // Stored as given; the default is an empty array, so the getter returns null only if null
      // was set here.
      this.widgetDependenced = dependence;
    }
	
	/**
	 * 获取Formula公式的依赖关系
	 * @return 依赖关系
	 */
    public String[] getWidgetDependenced(){
    	return this.widgetDependenced;
    }

	/**
	 * 返回当前选中的图画成的图片
	 */
	public BufferedImage toFloatImage(int width,int height, int resolution){

		// Returns an image of the given size; when there is no glyph, the image comes back with
		// nothing drawn on it.
		BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(
            width, height, 6);
                               
		Graphics2D g2D = bufferedImage.createGraphics();
		
		g2D.setPaint(Color.white);

		// As in paintIndexGlyph, the selected index is clamped into [0, count-1].
		Object glyph = this.getGlyphCount() > 0
				? this.getGlyph(Math.min(Math.max(0, this.getSelectedIndex()), this.getGlyphCount() - 1))
				: null;
		if (glyph != null) {
			if (glyph instanceof ChartGlyph) {
				ChartGlyph chartGlyph = (ChartGlyph) glyph;
				// The glyph is rendered without its default title and drawn at the top-left
				// corner.
				Image image = chartGlyph.toImageWithoutDefaultTitle(width,
						height, resolution);
				g2D.drawImage(image, 0, 0, null);
				image = null;
			} else if (glyph instanceof Image) {
				g2D.drawImage((Image) glyph, 0, 0, null);
			}
		}
		
		bufferedImage.flush();
		g2D.dispose();	
		return bufferedImage;
	}

	/**
	 * 根据新的ChartPainter更新当前ChartPainter
	 * 
	 * @param newPainter 图表画笔
	 */
	public void refreshWithNewPaint(BaseChartPainter newPainter) {
		// Replaces the glyph list and size with those of newPainter and adds its glyph objects as
		// they are; ID, dependences, sheet index, EC name and selected index stay unchanged.
		ChartPainter tmpPainter = this;
		tmpPainter.removeAllNameObject();
		tmpPainter.setWidth(newPainter.getWidth());
		tmpPainter.setHeight(newPainter.getHeight());

		for (int i = 0; i < newPainter.getGlyphCount(); i++) {
			tmpPainter.addNamedGlyph(newPainter.getGlyphName(i), newPainter.getGlyph(i));
		}

	}
	/**
	 * 为了AWT用的基本画法,将对应的Glyph画出来
	 * @param g Graphics画笔
	 * @param width 宽度
	 * @param height 高度
	 */
	public void paint(Graphics g, int width, int height, int resolution, Style style){
		
		// Only the selected glyph is drawn.
		paintIndexGlyph(g, width, height,style, this.getSelectedIndex(), resolution);

	}

	/**
	 * 画出index处的图
	 */
	private void paintIndexGlyph(Graphics g, int width, int height, Style style, int index, int resolution) {
		
		// A zero width or height draws nothing.
		if (width == 0 || height == 0) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
	
		/** 画Chart图表 */
		if (this.getGlyphCount() > 0) {
			// Clamps the index into [0, count-1]: with 3 glyphs, -2 gives 0 and 7 gives 2.
			int index4Paint = Math.min(Math.max(0, index),this.getGlyphCount() - 1);
			Object glyph = this.getGlyph(index4Paint);		
			if (glyph instanceof ChartGlyph) {
				ChartGlyph chartGlyph = (ChartGlyph)glyph;
				Image image = chartGlyph.toImageWithoutDefaultTitle(width, height, resolution);
				g2d.drawImage(image, 0, 0, null);
				image = null;
			} else if (glyph instanceof Image) {
				g2d.drawImage((Image) glyph, 0, 0, null);
			}
		}
	}

	public JSONObject createJSONConfig(Repository repo, int width, int height) {
		// toJSONObject calls this with the same arguments, so both produce the same configuration.
		return EChartPaintUtils.createJSon4ChartPainter(this, repo, width, height);
	}

	@Override
	public JSONObject toJSONObject(Repository repo, int width, int height) throws JSONException {
		return createJSONConfig(repo, width, height);
}


	 public Object clone() throws CloneNotSupportedException {
	    	
	    	return (ChartPainter)super.clone();
	   }

	/**
	 * 写成XML文件.
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Everything is wrapped in one CP element, with the superclass content first.
		writer.startTAG("CP");
		
		super.writeXML(writer);
		
		if (this.nameObjectList!= null && this.getGlyphCount() > 0) {
			for (int i = 0; i < nameObjectList.size(); i++) {
				if (this.getGlyph(i) instanceof ChartGlyph) {
					ChartGlyph chartGlyph = (ChartGlyph) this.getGlyph(i);
					writer.startTAG("NameGlyph");
					writer.startTAG("Name").attr("value", this.getGlyphName(i)).end();
					// Each ChartGlyph is rendered at the painter's stored width and height at
					// resolution 96 and written as an image, so the glyph object itself is not
					// kept.
					Image image = chartGlyph.toImage(this.getWidth(), this.getHeight(), 96);
					GeneralXMLTools.writeImage(writer, image);
					image = null;
					writer.end();
				} else if (this.getGlyph(i) instanceof Image) {
					writer.startTAG("NameGlyph");
					writer.startTAG("Name").attr("value", this.getGlyphName(i)).end();
					GeneralXMLTools.writeImage(writer, (Image)this.getGlyph(i));
					writer.end();
				}
			}
		}
		
		writer.end();
	}

	/**
	 * 读入xml对象的方法。在这里读入对应的tagName属性。
	 * 
	 * @param reader
	 *            xml对象创建读取流
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		if (reader.isChildNode()) {
			String name = reader.getTagName();

			// Each NameGlyph element is read by an anonymous reader that remembers the Name value
			// and the IM image from its children; the entry is added once both are known, in
			// whichever order they appear.
			if (name.equals("NameGlyph")) {
				reader.readXMLObject(new XMLReadable() {
					String glyphName = null;
					Object glyph = null;

					@Override
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
							String tmpVal;

							if (tagName.equals("Name")
									&& (tmpVal = reader.getAttrAsString(
											"value", null)) != null) {
								glyphName = tmpVal;
							}

							if ("IM".equals(tagName)) {
								glyph = GeneralXMLTools.readImage(reader);
							}

							if (glyphName != null && glyph != null) {
								addNamedGlyph(glyphName, glyph);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * equals方法
	 * @return true当且仅当指定的Object也是ChartPainter
	 */
	public boolean equals(Object ob){
		
		// Requires a ChartPainter and leaves the rest of the comparison to the superclass.
		return ob instanceof ChartPainter && super.equals(ob);
	}
 
}
