/*
 * Lays out and draws a radar chart plot that owns a single radar axis glyph. layoutAxisGlyph must
 * run before layoutDataSeriesGlyph, because every data point is placed through the axis's
 * getPointInBounds and getOrigin. Layout builds one closed GeneralPath per series, gives each
 * point a marker and a label, and gives each series a FoldLine, or a filled ShapeGlyph when
 * isFilled is set. Drawing paints the background, interval colour and grid first, then the axis in
 * plot-local coordinates, and then runs the superclass drawing. clone, toJSONObject and equals all
 * cover the axis, the interval colour and the filled flag.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.LineStyleInfo;
import com.fr.general.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.core.IteratorChain;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 雷达图中plot包含一个雷达坐标轴Glyph
 */
public class RadarPlotGlyph extends PlotGlyph {


	private static final long serialVersionUID = 2762582684044348340L;
    /**
     * Half the side of each point's marker shape, so every marker is a 10 by 10 square centred on
     * its point.
     */
    private static final double MARKER_SIZE = 5;
    /**
     * Row height reserved for category labels; after layout, half of it sits above the plot and
     * half below.
     */
    private static final double PREHEI = 20;
    
	/**
	 * May be null: drawing, cloning, JSON output and selection check for that, but both layout
	 * methods call it without a check.
	 */
	private RadarAxisGlyph radarAxisGlyph;
	
	/**
	 * When true, dealFolderLine replaces each series' FoldLine with a filled ShapeGlyph.
	 */
	private boolean isFilled = false;//雷达图的变体 填充
	
	/**
	 * When null, no background band is painted under the grid and the key is left out of the JSON.
	 */
	private Color intervalColor = null;
	
	/**
	 * The axis glyph comes first, ahead of the superclass's selectable children.
	 */
	@Override
    public Iterator selectableChildren() {
		List list = new ArrayList();
		if(radarAxisGlyph != null){
			list.add(radarAxisGlyph);
		}
        return new IteratorChain(new Iterator[]{list.iterator(), super.selectableChildren()});
    }
	
	
	/**
	 * drawInfo runs first so that the background and grid lie beneath the axis and whatever the
	 * superclass draws.
	 */
	@Override
	public void draw(Graphics g, int resolution) {
		//draw origin部分和
		drawInfo(g);
		//draw Bounds部分，包括Axis部分和每个点的label部分
		Graphics2D g2d = (Graphics2D)g;
		// The axis draws relative to the plot's top-left corner, so the translation must be undone
		// before super.draw sees the graphics.
		g2d.translate(getBounds().getX(), getBounds().getY());
		if (radarAxisGlyph != null){
			radarAxisGlyph.draw(g2d, resolution);
		}
		g2d.translate(-getBounds().getX(), -getBounds().getY());
		super.draw(g2d, resolution);
	}

	/**
	 * Paints the plot background, then the optional interval colour and the axis grid over it, all
	 * in plot-local coordinates.
	 */
	public void drawInfo(Graphics g) {
    	paint(g);
		Graphics2D g2d = (Graphics2D)g;
		g2d.translate(getBounds().getX(), getBounds().getY());
		if (radarAxisGlyph != null){
			//在网格线下面画背景色
			if(intervalColor != null){
				radarAxisGlyph.paintRadarBackground(g2d, intervalColor);
			}
			radarAxisGlyph.drawAxisGrid(g2d);
		}
		// Restores the caller's coordinate space; draw relies on this before it applies its own
		// translation.
		g2d.translate(-getBounds().getX(), -getBounds().getY());
	}
	
	
	public void setRadarAxisGlyph(RadarAxisGlyph radarAxisGlyph) {
		this.radarAxisGlyph = radarAxisGlyph;
	}
	
	public RadarAxisGlyph getRadarAxisGlyph() {
		return radarAxisGlyph;
	}

	public void setFilled(boolean isFilled){
		this.isFilled = isFilled;
	}
	
	public boolean isFilled(){
		return this.isFilled;
	}
	
	/**
	 * 格子颜色变化
	 * @param intevalColor 格子颜色
	 */
	public void setIntervalColor(Color intevalColor) {
		this.intervalColor = intevalColor;
	}
	
	@Override
	public String getPlotGlyphType() {
		return "RadarPlotGlyph";
	}
	
	/**
	 * Example: plot bounds (10, 10, 400, 300) give the axis local bounds (0, 0, 400, 280), and the
	 * plot moves to (10, 20, 400, 280).
	 */
	@Override
	public void layoutAxisGlyph(int resolution) {
		Rectangle2D plotBounds = getBounds();
		double preHeight4Label = PREHEI;//雷达图给分类轴预留的行高
		radarAxisGlyph.dealPlotBoundsWithAxisLabel(plotBounds,resolution);
		Rectangle2D initAxisBoundsInPlotPosition = 
			new Rectangle2D.Double(0,0,plotBounds.getWidth(), plotBounds.getHeight() - preHeight4Label);
		radarAxisGlyph.init(initAxisBoundsInPlotPosition);
		// Called only after init has given the axis its bounds.
		radarAxisGlyph.calculateAxisLengthUnit();
		
		Rectangle2D initPlotBoundsInChartPosition = 
			new Rectangle2D.Double(plotBounds.getX(), plotBounds.getY() + preHeight4Label/2, 
					plotBounds.getWidth(), plotBounds.getHeight() - preHeight4Label);
		setBounds(initPlotBoundsInChartPosition);
	}
	
	/**
	 * Category index j selects the radar spoke. A null value is drawn at the axis origin when
	 * isNullValueBreak is true; otherwise it is skipped, and the path runs straight from the
	 * previous point to the next one.
	 */
	public void layoutDataSeriesGlyph(int resolution) {
		for (int i = 0; i < getSeriesSize(); i++) {
			DataSeries dataSeries = getSeries(i);
			GeneralPath linePath = new GeneralPath();
			for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
				DataPoint dataPoint = dataSeries.getDataPoint(j);
				double value = dataPoint.getValue();
				// Computed even for null values, then either replaced by the origin or thrown
				// away.
				Point2D point = getRadarAxisGlyph().getPointInBounds(j,value);
				if (dataPoint.isValueIsNull() ) {
					if(isNullValueBreak()){
						point = getRadarAxisGlyph().getOrigin();
					}else{
						continue;
					}
				} 
				recalLabelPath(linePath,point,dataPoint,j,resolution);
			}
			// Joins the last point back to the first one, which closes the radar polygon.
			linePath.closePath();
			dealFolderLine(linePath,dataSeries);
		}
    	// Runs once, after the labels of every series have been placed.
    	dealLabelBoundsInOrder();
	}
	

	/**
	 * 计算点和线位置
	 * @param linePath 折线图的折线
	 * @param point
	 * @param dataPoint
	 */
	private void recalLabelPath(GeneralPath linePath,Point2D point,DataPoint dataPoint, int j,int resolution){
		// 路径尚无起点时(首个点可能因空值被跳过)先moveTo
		if (j == 0 || linePath.getCurrentPoint() == null) {
			linePath.moveTo((float) point.getX(), (float) point.getY());
		} else {
			linePath.lineTo((float) point.getX(), (float) point.getY());
		}
		MarkerGlyph markerGlyph = new MarkerGlyph();
		dataPoint.setDrawImpl(markerGlyph);
		markerGlyph.setShape(new Rectangle2D.Double (point.getX() - MARKER_SIZE, point.getY() - MARKER_SIZE, 
        		MARKER_SIZE * 2, MARKER_SIZE * 2));
		// Applies the condition styles and the series colours to the marker before the label is
		// positioned.
		markerGlyph.dealCondition4Line(getConditionCollection(), dataPoint,createColors4Series());
		//计算dataPoint的label位置
		dealDataPointLabel(dataPoint,resolution);
	}
	
	/**
	 * The FoldLine is built first so that the condition styles are written into its LineStyleInfo;
	 * the filled variant then takes its colour and alpha from that same info.
	 */
	private void dealFolderLine(GeneralPath linePath,DataSeries dataSeries){
		FoldLine foldLine = new FoldLine(linePath);
		dataSeries.setDrawImpl(foldLine);
		LineStyleInfo lineInfo = foldLine.getLineStyleInfo();
		getConditionCollection().changeStyleConditionWithInfo(lineInfo, dataSeries,
				createColors4Series());
		//自己实现的填充
		if(isFilled()){
			ShapeGlyph shapeGlyph = new ShapeGlyph(linePath);
			ColorBackground background = ColorBackground.getInstance(lineInfo.getAttrLineColor().getSeriesColor());
			shapeGlyph.setBackground(background);
			shapeGlyph.setAlpha(lineInfo.getSeriesAttrAlpha().getAlpha());
			// Overwrites the FoldLine, so a filled series keeps only the shape as its draw
			// implementation.
			dataSeries.setDrawImpl(shapeGlyph);
		}
	}
	
	
	protected Rectangle2D getDataPointLabelBoundsWithPosition(
			Dimension2D labelPreDim, Rectangle2D dataPointRect, int position) {
		// Points are markers on a line, so labels follow the line chart's placement rule.
		return getDataPointLabelBoundsWithPosition4Line(labelPreDim, dataPointRect, position);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		RadarPlotGlyph plotGlyph = (RadarPlotGlyph)super.clone();
		if (radarAxisGlyph != null) {
			// The axis clone keeps the copy's layout separate from this one; the interval Color is
			// immutable and is shared.
			plotGlyph.radarAxisGlyph = (RadarAxisGlyph) radarAxisGlyph.clone();	
		}
		return plotGlyph;
	}

	@Override
	public JSONObject toJSONObject(Repository repo) throws JSONException {
	   	 JSONObject js = super.toJSONObject(repo);

	   	 if(radarAxisGlyph != null){
	   		js.put("radarAxisGlyph", radarAxisGlyph.toJSONObject(repo)); 
	   	 }
	   	 
	   	 js.put("isFilled", isFilled);
		   // Written as a CSS colour string.
		   if (intervalColor != null) {
            js.put("intervalColor", 
                    StableUtils.javaColorToCSSColor(intervalColor));
        }
           
        return js;
	}
	
	/**
     * 判断两个对象是否相等
     * 
     * @param ob 对象
     * @return  相等则返回true
     */
	 public boolean equals (Object ob) {
		 return ob instanceof RadarPlotGlyph &&
			 super.equals(ob) &&
			 ComparatorUtils.equals(((RadarPlotGlyph)ob).radarAxisGlyph, 
					 this.radarAxisGlyph)&&
			 ComparatorUtils.equals(((RadarPlotGlyph)ob).intervalColor, 
					 this.intervalColor)&&
			 ((RadarPlotGlyph)ob).isFilled == this.isFilled;
	}
    
}
