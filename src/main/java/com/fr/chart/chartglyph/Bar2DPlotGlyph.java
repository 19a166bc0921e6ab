/*
 * Lays out a two-dimensional bar plot. Each series gets a rectangle for every non-null data point,
 * and rectangles outside the plot bounds get no shape. Kept bars receive condition colors, a
 * decorative style chosen by plotStyle and a value label, and their end points feed trend line
 * fitting. After every series is laid out, label bounds are processed together. For plotStyle 2,
 * stacked total rectangles are then filled in, because they combine the shapes of all series at
 * one category.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 柱形图图形处理
 */
public class Bar2DPlotGlyph extends BarPlotGlyph {

	private static final long serialVersionUID = -5822126857464796926L;

	/**
	 * Distance kept between a label and the bar edge it sits beside, used by both label placement
	 * methods.
	 */
	private static final double LABEL_BAR_GAP = 3; // 标签和柱形之间的间隔

	public Bar2DPlotGlyph() {
		
	}
	
	/**
	 * Clips drawing to the plot bounds. When bounds are null the existing clip is left unchanged.
	 */
	protected void resetClip(Graphics2D g2d) {
		if (getBounds() != null) {
			g2d.setClip(getBounds());
		}
	}
	
	/**
	 *  布局数据序列图形元素
	 * // Shape(item(point(barStyle(shape)))) 一系列图形 -> 系列图形 -> 数据点图形 -> shape( 和 draw风格)
	 */
	public void layoutDataSeriesGlyph(int resolution) {
		int len = getSeriesSize();
		for (int seriesIndex = 0; seriesIndex < len; seriesIndex++) {
			// Each series gets its own BarDataWithAxisGlyph, carrying the x axis, that series' own
			// value axis, the series count and the series index.
			dealShape4Bar(getSeries(seriesIndex), this, 
					new BarDataWithAxisGlyph(getxAxisGlyph(), getSeriesAxisGlyph(seriesIndex), getSeriesSize(), 
							seriesIndex), resolution);

		}
		
		// Runs only after every series has its shapes and labels, so label bounds are handled
		// across all series at once.
		dealLabelBoundsInOrder();
		
		// getTotalRectWhenStacked reads the shape of every series at a category, so this pass must
		// wait until the loop above has set all shapes.
		if (plotStyle == 2) {// 该样式需要在布局完成后单独设置TotalRect
			int len1 = getSeriesSize();
			for (int seriesIndex = 0; seriesIndex < len1; seriesIndex++) {
				DataSeries dataSeries = getSeries(seriesIndex);
				int cateLength = dataSeries.getDataPointCount();
				for (int categoryIndex = 0; categoryIndex < cateLength; categoryIndex++) {
					DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);
					if (dataPoint.getDataPointStyle() != null) {
						dataPoint.getDataPointStyle().setTotalRect(this.getTotalRectWhenStacked(dataPoint.getCategoryIndex()));
					}
				}
			}
		}
	}
	
	/**
	 * Counts non-null points first so the fitting arrays are sized exactly. For example, 5 points
	 * with 2 null values give arrays of length 3.
	 */
	public void dealShape4Bar(DataSeries dataSeries, CategoryPlotGlyph categoryPlotGlyph, BarDataWithAxisGlyph data, int resolution) {
		int lineDataCount = 0;
		int count = dataSeries.getDataPointCount();
		for (int i = 0; i < count; i++) {
			if (!dataSeries.getDataPoint(i).isValueIsNull()) {
				lineDataCount++;
			}
		}
		dealShape4DataSeries(dataSeries, categoryPlotGlyph, data, lineDataCount, resolution);
	}
	
	/**
	 * Bar coordinates are compared against 0 and the plot width and height, so they are treated as
	 * relative to the plot origin, with 1 pixel of tolerance. With a plot width of 400, a bar at x
	 * 390 and width 11 ends at 401 and is kept; at width 12 it is out.
	 */
	private boolean _isOutPlotBounds(Rectangle2D pointBounds) {
		Rectangle2D plotBounds = this.getBounds();
		double px = pointBounds.getX();
		double pxwidth = px + pointBounds.getWidth();
		double py = pointBounds.getY();
		double pyheight = py + pointBounds.getHeight();
		if (px < 0 || pxwidth > plotBounds.getWidth() + 1) {
			return true;
		}
		if (py < 0 || pyheight > plotBounds.getHeight() + 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * 为给定系列集合中的数据点设置堆积合计区域totalRect。
	 * @param dataSeries Bar系列集合
	 */
	public void setTotalRectForStackedBar(ArrayList<DataSeries> dataSeries) {
		int len = dataSeries.size();
		for (int seriesIndex = 0; seriesIndex < len; seriesIndex++) {
			DataSeries series = dataSeries.get(seriesIndex);
			int cateLength = series.getDataPointCount();
			for (int categoryIndex = 0; categoryIndex < cateLength; categoryIndex++) {
				DataPoint dataPoint = series.getDataPoint(categoryIndex);
				if (dataPoint.getDataPointStyle() != null) {
					// Uses the overload that takes the given list, so only those series contribute
					// to each total.
					dataPoint.getDataPointStyle().setTotalRect(this.getTotalRectWhenStacked(dataPoint.getCategoryIndex(), dataSeries));
				}
			}
		}
	}
	
	private void dealShape4DataSeries(DataSeries dataSeries, CategoryPlotGlyph categoryPlotGlyph, BarDataWithAxisGlyph data, int dataCount, int resolution) {
		double[] xVal = new double[dataCount];
		double[] yVal = new double[dataCount];
		int lineDataCount = 0;
		int cateLength = dataSeries.getDataPointCount();
		for (int categoryIndex = 0; categoryIndex < cateLength; categoryIndex++) {
			DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);
			if (!dataPoint.isValueIsNull()) {
				ShapeGlyph shapeGlyph = new ShapeGlyph();
				// The ShapeGlyph is attached before the bounds check, so a point outside the plot
				// still owns a glyph whose shape is null.
				dataPoint.setDrawImpl(shapeGlyph);
				java.awt.geom.Rectangle2D shape = this.getBarShape(dataSeries, categoryPlotGlyph, 
						categoryIndex, data);
				if (_isOutPlotBounds(shape)) {
					// 超出绘图区的点不绘制，清除其图形。
					shapeGlyph.setShape(null);
				} else {
					shapeGlyph.setShape(shape);
					// With a single series, the category palette is also applied after the series
					// colors.
					if (this.getSeriesSize() == 1) {
						shapeGlyph.dealCondition(getConditionCollection(), dataPoint, this.createColors4Series());
						shapeGlyph.dealConditionWithSeriesColor(getConditionCollection(), dataPoint, this.createColors4Cate());
					} else {
						shapeGlyph.dealCondition(getConditionCollection(), dataPoint, this.createColors4Series());
					}
					double value = this.getDataPointPercentValue(dataSeries.getSeriesIndex(), categoryIndex);
					// lineDataCount advances only for kept bars, so the arrays may end up partly
					// filled.
					calculateFittingData(value, xVal, yVal, lineDataCount, shape);
					lineDataCount++;
					addChartStyle4DataPoint(plotStyle, dataPoint, shapeGlyph, shape);
					dealDataPointLabel(dataPoint, resolution);
				}
			}
		}
		// Trend lines are fitted only for unstacked vertical bars. copyOf trims the arrays to the
		// kept bars, so 3 non-null points with one outside the plot give arrays of length 2.
		if (!isStacked() && !isHorizontal) {
			trendLineFitting(Arrays.copyOf(xVal, lineDataCount), Arrays.copyOf(yVal, lineDataCount), dataSeries);
		}
	}
	
	private void calculateFittingData(double value, double[] xVal, double[] yVal, int lineDataCount, Shape shape) {
		Rectangle2D bar = (Rectangle2D)shape;
		// 获取正负
		boolean flag = value > 0 != getyAxisGlyph().hasAxisReversed();
		if (flag) {
			xVal[lineDataCount] = bar.getCenterX();
			yVal[lineDataCount] = bar.getY();
		} else {
			xVal[lineDataCount] = bar.getCenterX();
			yVal[lineDataCount] = bar.getY() + bar.getHeight();
		}
	}
	
	private void addChartStyle4DataPoint(int plotStyle, DataPoint dataPoint, ShapeGlyph shapeGlyph, Rectangle2D shape) {
		// Styles are added only for solid color backgrounds; any other background leaves the point
		// without a style here.
		if (shapeGlyph.getBackground() instanceof ColorBackground) {
			Color seriesColor = ((ColorBackground)shapeGlyph.getBackground()).getColor();
			ChartStyle dataPointStyle = null;
			boolean axisReversed = getyAxisGlyph().hasAxisReversed();
			// Values 1, 2, 4 and 5 each pick a style family; any other plotStyle sets no style.
			if (plotStyle == 1) {
				if (isStacked()) {
					dataPointStyle = new StackedBar3DStyle(seriesColor, shape, isHorizontal, true, axisReversed);
				} else {
					if (isHorizontal) {
						dataPointStyle = new BarHorizontal3DStyle(seriesColor, 
								shape, true, axisReversed);
					} else {
						dataPointStyle = new BarVertical3DStyle(seriesColor, 
								shape, true, axisReversed);
					}
				}
			} else if (plotStyle == 2) {
				if (isStacked()) {
					dataPointStyle = new StackedBarHighLightStyle(seriesColor, shape, isHorizontal, true, axisReversed);
					// The last series is marked as top and the first as first drawn. With one
					// series, index 0 equals size minus 1, so only top is set.
					if (dataPoint.getSeriesIndex() == this.getSeriesSize() - 1) {
						((StackedBarHighLightStyle)dataPointStyle).setIsTop(true);
					} else if (dataPoint.getSeriesIndex() == 0) {
						((StackedBarHighLightStyle)dataPointStyle).setFirstDraw(true);
					}
				} else {
					if (isHorizontal) {
						dataPointStyle = new BarHorizontalHighLightStyle(seriesColor, shape, true, axisReversed);
					} else {
						dataPointStyle = new BarHighLightStyle(seriesColor, shape, true, axisReversed);
					}
				}
			} else if (plotStyle == 4) {
				if (isStacked()) {
					dataPointStyle = new StackedBarTopDownShadeStyle(seriesColor, shape, isHorizontal, false, axisReversed);
					if (dataPoint.getSeriesIndex() == this.getSeriesSize() - 1) {
						// Only the last series carries the total. When its point is laid out,
						// every earlier series already has its shape at this category.
						dataPointStyle.setTotalRect(this.getTotalRectWhenStacked(dataPoint.getCategoryIndex()));
					}
				} else {
					dataPointStyle = new BarTopDownShadeStyle(seriesColor, shape, isHorizontal, true, axisReversed);
				}
			} else if (plotStyle == 5) {
				if (isStacked()) {
					dataPointStyle = new StackedBarTransparentChartStyle(seriesColor, shape, isHorizontal, true, axisReversed);
					if (dataPoint.getSeriesIndex() == this.getSeriesSize() - 1) {
						dataPointStyle.setTotalRect(this.getTotalRectWhenStacked(dataPoint.getCategoryIndex()));
					}
				} else {
					dataPointStyle = new BarTransparentChartStyle(seriesColor, shape, isHorizontal, true, axisReversed);
				}
			}
			if (dataPointStyle != null) {
				dataPoint.setDataPointStyle(dataPointStyle);
			}
		}
	}
	
	// 获得所有堆栈图的合计柱形的bounds
	private java.awt.geom.Rectangle2D getTotalRectWhenStacked(int categoryIndex) {
		// x and y start at MAX_VALUE so the minimum picks the smallest corner. Horizontal stacks
		// add widths and keep the height of the last bar; vertical stacks add heights. Vertical
		// bars at y 70 with height 30 and y 50 with height 20 give y 50 and height 50.
		double x = java.lang.Double.MAX_VALUE;
		double y = java.lang.Double.MAX_VALUE;
		double width = 0;
		double height = 0;
		int seriesCount = getSeriesSize();
		for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++) {
			DataPoint dataPoint = getSeries(seriesIndex).getDataPoint(categoryIndex);
			// The cast requires every point shape to be a Rectangle2D.Double.
			Rectangle2D.Double shape = (Rectangle2D.Double)dataPoint.getShape();
			if (shape != null) {
				x = Math.min(x, shape.getX());
				y = Math.min(y, shape.getY());
				if (isHorizontal) {
					width += shape.getWidth();
					height = shape.getHeight();
				} else {
					width = shape.getWidth();
					height += shape.getHeight();
				}
			}
		}
		// If no point has a shape, width and height stay 0 and null is returned.
		if (width != 0 && height != 0) {
			return new Rectangle2D.Double(x, y, width, height);
		}
		return null;
	}
	
	// 获得给定系列集合中堆栈图的合计柱形的bounds
	private java.awt.geom.Rectangle2D getTotalRectWhenStacked(int categoryIndex, ArrayList<DataSeries> dataSeries) {
		double x = java.lang.Double.MAX_VALUE;
		double y = java.lang.Double.MAX_VALUE;
		double width = 0;
		double height = 0;
		int seriesCount = dataSeries.size();
		for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++) {
			DataPoint dataPoint = dataSeries.get(seriesIndex).getDataPoint(categoryIndex);
			Rectangle2D.Double shape = (Rectangle2D.Double)dataPoint.getShape();
			if (shape != null) {
				x = Math.min(x, shape.getX());
				y = Math.min(y, shape.getY());
				if (isHorizontal) {
					width += shape.getWidth();
					height = shape.getHeight();
				} else {
					width = shape.getWidth();
					height += shape.getHeight();
				}
			}
		}
		if (width != 0 && height != 0) {
			return new Rectangle2D.Double(x, y, width, height);
		}
		return null;
	}

	/*
	 * 获得水平柱形标签的范围
	 */
	protected Rectangle2D getLabelBoundsInHorizontal(Dimension2D dim, Rectangle2D rect, int position) {
        double labelX = 0D;
		// Screen x of the value 0 on the value axis.
		double x = getyAxisGlyph().getPoint2D(0.0).getX();
        boolean axisReversed = getyAxisGlyph().hasAxisReversed();
		boolean isNegative = axisReversed ? (rect.getMaxX() > x) : (rect.getMinX() < x);
		// After the XOR, the flag is true whenever the bar lies left of the zero line, for either
		// axis direction. Inside and outside offsets therefore follow the bar's free end. For
		// example, with zero at 100, a bar at x 60 with width 40 gets an outside label at 60 minus
		// the label width minus 3.
		isNegative = isNegative ^ axisReversed;
		if (isNegative) {
			switch (position) {
				case 5: // 柱形内侧
					labelX = rect.getX() + LABEL_BAR_GAP;
					break;
				case 6: // 柱形外侧
					labelX = rect.getX() - dim.getWidth() - LABEL_BAR_GAP;
					break;
				default:
					labelX = rect.getX() + (rect.getWidth() - dim.getWidth()) / 2;
					break;
			}
		} else {
			switch (position) {
				case 5: // 柱形内侧
					labelX = rect.getX() + rect.getWidth() - dim.getWidth() - LABEL_BAR_GAP;
					break;
				case 6: // 柱形外侧
					labelX = rect.getX() + rect.getWidth() + LABEL_BAR_GAP;
					break;
				default:
					labelX = rect.getX() + (rect.getWidth() - dim.getWidth()) / 2;
					break;
			}
		}
		// The label is always centered vertically on the bar.
		return new Rectangle2D.Double(labelX, rect.getY() + (rect.getHeight() - dim.getHeight()) / 2,
				dim.getWidth(), dim.getHeight());
	}
	
	/*
	 * 获得垂直柱形标签的范围
	 */
	protected Rectangle2D getLabelBoundsInVertical(Dimension2D dim, Rectangle2D rect, int position) {
		double labelY = 0D;
		// Screen y of the value 0 on the value axis.
		double y = getyAxisGlyph().getPoint2D(0.0).getY();
        boolean axisReversed = getyAxisGlyph().hasAxisReversed();
		boolean isNegative = axisReversed ? (rect.getCenterY() < y) : (rect.getCenterY() > y);
		// After the XOR, the flag is true whenever the bar's center lies below the zero line, for
		// either axis direction, so the inside label goes at the bar's lower end.
		isNegative = isNegative ^ axisReversed;
		if (isNegative) {				
			switch (position) {
				case 5: // 柱形内侧
					labelY = rect.getY() + rect.getHeight() - LABEL_BAR_GAP - dim.getHeight();
					break;
				case 6: // 柱形外侧
					labelY = rect.getY() + rect.getHeight() + LABEL_BAR_GAP;
					break;
				default:
					labelY = rect.getY() + (rect.getHeight() - dim.getHeight()) / 2;
					break;
			}
		} else {
			switch (position) {
				case 5: // 柱形内侧
					labelY = rect.getY() + LABEL_BAR_GAP;
					break;
				case 6: // 柱形外侧
					labelY = rect.getY() - dim.getHeight() - LABEL_BAR_GAP;
					break;
				default:
					labelY = rect.getY() + (rect.getHeight() - dim.getHeight()) / 2;
					break;
			}
		}
		// The label is always centered horizontally on the bar.
		return new Rectangle2D.Double(rect.getX() + (rect.getWidth() - dim.getWidth()) / 2,
				labelY, dim.getWidth(), dim.getHeight());
	}
	
	public boolean equals(Object ob) {
		// Equality needs a Bar2DPlotGlyph together with the parent's equality checks.
		return (ob instanceof Bar2DPlotGlyph) && super.equals(ob);
	}

	public JSONObject toJSONObject(Repository repo) throws JSONException {

		// Adds nothing beyond the parent's JSON.
		JSONObject js = super.toJSONObject(repo);
		return js;
	}
	
	public String getPlotGlyphType() {
		// Fixed type name, matching the class name.
		return "Bar2DPlotGlyph";
	}
	
}
