/*
 * Draws a combined chart in which each data series is shown, according to its renderer code, as a
 * plain bar, a stacked bar, a line or a stacked area, each handed to its own sub-plot glyph. Axis
 * layout runs first on this plot and then on each of the four sub-plots, each getting its own copy
 * of this plot's bounds. Series layout then counts the bars per group, gives each series to its
 * sub-plot with its slot in the group, and gathers the stacked bars for the total rectangle.
 * Stacking offsets and the draw order are worked out from renderer codes and axis positions.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAxisPosition;
import com.fr.general.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CustomPlotGlyph extends CategoryPlotGlyph {

	private static final long serialVersionUID = -717908304255012814L;
	/**
	 * The four sub-plot glyphs that draw the series; layout dereferences each one, so all four
	 * must be set before layout runs.
	 */
	private Bar2DPlotGlyph bar2DPlotGlyph;
	private Bar2DPlotGlyph bar2DPlotGlyphStack;
	private LinePlotGlyph linePlotGlyph;
	private AreaPlotGlyph areaPlotGlyphStack;
	// series drawn as stacked bars, collected while laying out the data series
	private ArrayList<DataSeries> stackList = new ArrayList<>();

	public void setBar2DPlotGlyph(Bar2DPlotGlyph bar2dPlotGlyph) {
		bar2DPlotGlyph = bar2dPlotGlyph;
	}

	public void setBar2DPlotGlyphStack(Bar2DPlotGlyph bar2dPlotGlyphStack) {
		bar2DPlotGlyphStack = bar2dPlotGlyphStack;
	}

	public void setLinePlotGlyph(LinePlotGlyph linePlotGlyph) {
		this.linePlotGlyph = linePlotGlyph;
	}

	public void setAreaPlotGlyphStack(AreaPlotGlyph areaPlotGlyphStack) {
		this.areaPlotGlyphStack = areaPlotGlyphStack;
	}

	@Override
	public void layoutAxisGlyph(int resolution) {
		// Lays out this plot's own axes first, so that bounds holds the final plot area that is
		// copied to the sub-plots below.
		layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), getSecondAxisGlyph(), resolution);
		setBounds4EachPlot(bar2DPlotGlyph, bounds);
		setBounds4EachPlot(bar2DPlotGlyphStack, bounds);
		setBounds4EachPlot(linePlotGlyph, bounds);
		setBounds4EachPlot(areaPlotGlyphStack, bounds);
		layoutAxisGlyph4EachPlot(bar2DPlotGlyph, resolution);
		layoutAxisGlyph4EachPlot(bar2DPlotGlyphStack, resolution);
		layoutAxisGlyph4EachPlot(linePlotGlyph, resolution);
		layoutAxisGlyph4EachPlot(areaPlotGlyphStack, resolution);
	}

	/**
	 * Gives each sub-plot its own Rectangle2D copy, so a later change to one plot's bounds does
	 * not move the others.
	 */
	private void setBounds4EachPlot(PlotGlyph plotGlyph, RectangularShape bounds) {
		Rectangle2D plotBounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(),
				bounds.getHeight());
		plotGlyph.setBounds(plotBounds);
	}

	private void layoutAxisGlyph4EachPlot(CategoryPlotGlyph plotGlyph, int resolution) {
		plotGlyph.layoutDoubleAxisGlyph(plotGlyph.getxAxisGlyph(), plotGlyph.getyAxisGlyph(),
				plotGlyph.getSecondAxisGlyph(), resolution);
	}

	// renderer codes: 1 bar, 3 stacked bar, 2/4 line, 5/6 area
	@Override
	public void layoutDataSeriesGlyph(int resolution) {
		// The first pass only counts the series per bar group, because the second pass needs each
		// group's size to split a category's width among its bars.
		int barSeriesCount = 0, barLeftStackCount = 0, barRightStackCount = 0;
		for (int i = 0; i < getSeriesSize(); i++) {
			CustomAttr seriesAttr = (CustomAttr) getConditionCollection().getAttrByResult(getSeries(i));
			AttrAxisPosition position = (AttrAxisPosition) getConditionCollection()
					.getDataSeriesCondition(AttrAxisPosition.class, getSeries(i));
			int render = seriesAttr.getRenderer();
			if (render == 1) {
				barSeriesCount++;
			} else if (render == 3) {
				if (ComparatorUtils.equals(position.getAxisPosition(), "LEFT")) {
					barLeftStackCount++;
				} else {
					barRightStackCount++;
				}
			}
		}
		dealSeriesSingle(barSeriesCount, barLeftStackCount, barRightStackCount, resolution);
		// Runs after the loop, once stackList holds every stacked-bar series.
		bar2DPlotGlyphStack.setTotalRectForStackedBar(stackList);
		dealLabelBoundsInOrder();
	}

	/**
	 * Passes each bar series its index within its own group and that group's size. Stacked bars on
	 * the "LEFT" axis and on any other axis form two separate groups, each with its own counter.
	 * Series with an unlisted renderer code are skipped.
	 */
	private void dealSeriesSingle(int barSeriesCount, int barLeftStackCount, int barRightStackCount, int resolution) {
		int barSeriesIndex = 0, barLeftStackIndex = 0, barRightStackIndex = 0;
		// Cleared here so that repeated layouts do not add the same series again.
		stackList.clear();
		for (int seriesIndex = 0; seriesIndex < getSeriesSize(); seriesIndex++) {
			DataSeries dataSeries = getSeries(seriesIndex);
			AxisGlyph currentValueAxisGlyph = getSeriesAxisGlyph(seriesIndex);
			AttrAxisPosition position = (AttrAxisPosition) getConditionCollection()
					.getDataSeriesCondition(AttrAxisPosition.class, dataSeries);
			CustomAttr customSeriesAttr = (CustomAttr) getConditionCollection().getAttrByResult(dataSeries);
			int render = customSeriesAttr.getRenderer();
			if (render == 1) {
				// Every sub-plot is reset to this plot's current bounds before it shapes a series.
				bar2DPlotGlyph.setBounds(this.getBounds());
				bar2DPlotGlyph.dealShape4Bar(dataSeries, this, new BarDataWithAxisGlyph(this.getxAxisGlyph(),
						currentValueAxisGlyph, barSeriesCount, barSeriesIndex), resolution);
				barSeriesIndex++;
			} else if (render == 3) {
				bar2DPlotGlyphStack.setBounds(this.getBounds());
				if (ComparatorUtils.equals(position.getAxisPosition(), "LEFT")) {
					bar2DPlotGlyphStack.dealShape4Bar(dataSeries, this, new BarDataWithAxisGlyph(this.getxAxisGlyph(),
							currentValueAxisGlyph, barLeftStackCount, barLeftStackIndex), resolution);
					barLeftStackIndex++;
				} else {
					bar2DPlotGlyphStack.dealShape4Bar(dataSeries, this, new BarDataWithAxisGlyph(this.getxAxisGlyph(),
							currentValueAxisGlyph, barRightStackCount, barRightStackIndex), resolution);
					barRightStackIndex++;
				}
				stackList.add(dataSeries);
			} else if (render == 2 || render == 4) {
				linePlotGlyph.setBounds(this.getBounds());
				linePlotGlyph.dealLine4PlotGlyph(dataSeries, this, getxAxisGlyph(), currentValueAxisGlyph, resolution);
			} else if (render == 6
					|| render == 5) {
				areaPlotGlyphStack.setBounds(this.getBounds());
				// Area series are cast to DataSeries4Area, so any series with renderer 5 or 6 must
				// be of that type.
				areaPlotGlyphStack.dealAreaShape4PlotGlyph((DataSeries4Area) dataSeries, this, this.getxAxisGlyph(),
						currentValueAxisGlyph, resolution);
			}
		}
	}

	/**
	 * Adds up the percent values at categoryIndex of all earlier series that have the given
	 * renderer and the same axis position as this series.
	 */
	private double getPreType(int seriesIndex, int categoryIndex, int stackType) {
		AttrAxisPosition customSeriesPosition = (AttrAxisPosition) getConditionCollection()
				.getDataSeriesCondition(AttrAxisPosition.class, getSeries(seriesIndex));
		double pre_sum = 0.0;
		for (int i = seriesIndex - 1; i >= 0; i--) {
			CustomAttr attr = (CustomAttr) getConditionCollection().getAttrByResult(getSeries(i));
			AttrAxisPosition attrPosition = (AttrAxisPosition) getConditionCollection()
					.getDataSeriesCondition(AttrAxisPosition.class, getSeries(i));
			if (attr.getRenderer() == stackType && ComparatorUtils.equals(customSeriesPosition.getAxisPosition(),
					attrPosition.getAxisPosition())) {
				pre_sum += getDataPointPercentValue(i, categoryIndex);
			}
		}
		return pre_sum;
	}

	@Override
	public double getPreSum4Area(int seriesIndex, int categoryIndex) {
		// Area codes 5 and 6 stack together. For example, if earlier series on the same axis have
		// 0.2 (code 5) and 0.3 (code 6), the result is 0.5.
		return getPreType(seriesIndex, categoryIndex, 6)
				+ getPreType(seriesIndex, categoryIndex, 5);
	}

	@Override
	public double getPreSum4Bar(int seriesIndex, int categoryIndex, boolean isNagetive) {
		AttrAxisPosition customSeriesAttr = (AttrAxisPosition) getConditionCollection()
				.getDataSeriesCondition(AttrAxisPosition.class, getSeries(seriesIndex));
		String position = customSeriesAttr.getAxisPosition();
		double pre_sum = 0;
		double pre_sum_neg = 0;
		for (int i = seriesIndex - 1; i >= 0; i--) {
			double seriesValue = getDataPointPercentValue(i, categoryIndex);
			CustomAttr attr = ((CustomAttr) getConditionCollection().getAttrByResult(getSeries(i)));
			int render = attr.getRenderer();
			AttrAxisPosition seriesAttr = (AttrAxisPosition) getConditionCollection()
					.getDataSeriesCondition(AttrAxisPosition.class, getSeries(i));
			if (render == 3
					&& ComparatorUtils.equals(position, seriesAttr.getAxisPosition())) {
				// Zero values go to the negative total. For example, earlier values 4, -2 and 3
				// give 7 for a positive bar and -2 for a negative one.
				if (seriesValue > 0) {
					pre_sum += seriesValue;
				} else {
					pre_sum_neg += seriesValue;
				}
			}
		}
		if (isNagetive) {
			return pre_sum_neg;
		} else {
			return pre_sum;
		}
	}

	@Override
	public int[] getDrawSequence() {
		Integer[] order = new Integer[getSeriesSize()];
		double[] value = new double[getSeriesSize()];
		int[] renders = new int[getSeriesSize()];
		double areaStackValue = 0.0;
		double barStackValue = 0.0;
		for (int i = 0; i < getSeriesSize(); i++) {
			order[i] = new Integer(i);
			// Double.MIN_VALUE, the smallest positive double, marks a series that has no non-null,
			// non-zero point; such a series is left out of the stack totals.
			value[i] = java.lang.Double.MIN_VALUE;
			DataSeries dataSeries = getSeries(i);
			CustomAttr customSeriesAttr = (CustomAttr) getConditionCollection().getAttrByResult(dataSeries);
			renders[i] = customSeriesAttr.getRenderer();
			for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
				if (!dataSeries.getDataPoint(j).isValueIsNull()
						&& Math.abs(dataSeries.getDataPoint(j).getValue()) > value[i]) {
					value[i] = Math.abs(dataSeries.getDataPoint(j).getValue());
				}
			}
			if ((renders[i] == 6 || renders[i] == 5)
					&& (value[i] != java.lang.Double.MIN_VALUE)) {
				areaStackValue += value[i];
			}
			if (renders[i] == 3 && (value[i] != java.lang.Double.MIN_VALUE)) {
				barStackValue += value[i];
			}
		}
		// Replaces every stacked series' value with its group total, so all members of a stack
		// share one sort key and keep their order relative to each other.
		reDealValue(renders, value, areaStackValue, barStackValue);
		// After this sort, series with other codes (areas) come first, then codes 1 and 3, then
		// the line codes 2 and 4.
		order4LineBar(order, renders);
		int barIndex = -1;
		int areaIndex = -1;
		// Finds where the blocks end. areaIndex is the first position that is not an area, and
		// barIndex is the first later position that is not a bar. For renderers [2, 5, 1, 6] the
		// order becomes [1, 3, 2, 0], which gives areaIndex 2 and barIndex 3.
		for (int i = 0; i < order.length; i++) {
			if (isBarIndexCre(areaIndex, barIndex, renders, order, i)) {
				barIndex = i;
			}
			if (isAreaIndexCre(areaIndex, i, renders, order)) {
				areaIndex = i;
			}
		}
		// If no later block is found, its range runs to the end of the array.
		if (areaIndex < 0) {
			areaIndex = order.length;
		}
		if (barIndex < 0) {
			barIndex = order.length;
		}
		order4Area(areaIndex, value, order);
		order4Bar(areaIndex, barIndex, order, value);
		int[] seq = new int[order.length];
		for (int i = 0; i < order.length; i++) {
			seq[i] = order[i].intValue();
		}
		return seq;
	}

	private void order4Area(int areaIndex, final double[] value, final Integer[] order) {
		// Sorts only the range [0, areaIndex), so series in the other blocks keep their places.
		Arrays.sort(order, 0, areaIndex, new Comparator() {
			public int compare(Object o1, Object o2) {
				Integer index1 = (Integer) o1;
				Integer index2 = (Integer) o2;
				// 面积按照从大到小的顺序进行绘制
				return value[index1.intValue()] > value[index2.intValue()] ? -1
						: value[index1.intValue()] < value[index2.intValue()] ? 1 : 0;
			}
		});
	}

	private void order4Bar(int areaIndex, int barIndex, final Integer[] order, final double[] value) {
		// Sorts the bar block [areaIndex, barIndex) by descending value: a plain bar is keyed by
		// its own largest absolute value, a stacked bar by its group's total.
		Arrays.sort(order, areaIndex, barIndex, new Comparator() {
			public int compare(Object o1, Object o2) {
				Integer index1 = (Integer) o1;
				Integer index2 = (Integer) o2;
				return value[index1.intValue()] > value[index2.intValue()] ? -1
						: value[index1.intValue()] < value[index2.intValue()] ? 1 : 0;
			}
		});
	}

	/**
	 * Only series that made it into a total are changed; series still marked with Double.MIN_VALUE
	 * keep it.
	 */
	private void reDealValue(int[] renders, double[] value, double areaStackValue, double barStackValue) {
		for (int i = 0; i < getSeriesSize(); i++) {
			if ((renders[i] == 6 || renders[i] == 5)
					&& (value[i] != java.lang.Double.MIN_VALUE)) {
				value[i] = areaStackValue;
			}
			if (renders[i] == 3 && (value[i] != java.lang.Double.MIN_VALUE)) {
				value[i] = barStackValue;
			}
		}
	}

	private boolean isAreaIndexCre(int areaIndex, int i, int[] renders, Integer[] order) {
		// Only true while no boundary is set yet, so the first series that is neither code 5 nor
		// code 6 fixes areaIndex.
		return areaIndex < 0 && renders[order[i].intValue()] != 5
				&& renders[order[i].intValue()] != 6;
	}

	private boolean isBarIndexCre(int areaIndex, int barIndex, int[] renders, Integer[] order, int i) {
		// It is checked before isAreaIndexCre in the same step, so it can only match at a position
		// after areaIndex.
		return areaIndex >= 0 && barIndex < 0 && renders[order[i].intValue()] != 1
				&& renders[order[i].intValue()] != 3;
	}

	private void order4LineBar(Integer[] order, final int[] renders) {
		// Arrays.sort on objects is stable, so series that compare as equal keep their original
		// index order.
		Arrays.sort(order, new Comparator() {
			public int compare(Object o1, Object o2) {
				Integer index1 = (Integer) o1;
				Integer index2 = (Integer) o2;
				if (renders[index1.intValue()] == 2
						|| renders[index1.intValue()] == 4) {
					return 1;
				}
				if (renders[index2.intValue()] == 2
						|| renders[index2.intValue()] == 4) {
					return -1;
				}
				if (renders[index1.intValue()] == 1
						|| renders[index1.intValue()] == 3) {
					return 1;
				}
				if (renders[index2.intValue()] == 1
						|| renders[index2.intValue()] == 3) {
					return -1;
				} else {
					return 0;
				}
			}
		});
	}

	@Override
	public boolean equals(Object ob) {
		// Also needs the other object to be a CustomPlotGlyph, and then relies on the parent's
		// equality check.
		return ob instanceof CustomPlotGlyph && super.equals(ob);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Relies on the parent's clone and adds no copying of the four sub-plot glyphs here.
		CustomPlotGlyph plotGlyph = (CustomPlotGlyph) super.clone();
		return plotGlyph;
	}

	/**
	 * CustomPlotGlyph转JSON
	 *
	 * @param repo 仓库
	 * @return JSON对象
	 * @throws JSONException 抛出JSON异常
	 */
	@Override
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		// Each sub-plot is written under its own key only when it is set, so a reader must treat
		// every key as optional.
		JSONObject js = super.toJSONObject(repo);

		if (bar2DPlotGlyph != null) {
			js.put("bar2DPlotGlyph", bar2DPlotGlyph.toJSONObject(repo));
		}
		if (bar2DPlotGlyphStack != null) {
			js.put("bar2DPlotGlyphStack", bar2DPlotGlyphStack.toJSONObject(repo));
		}
		if (areaPlotGlyphStack != null) {
			js.put("areaPlotGlyphStack", areaPlotGlyphStack.toJSONObject(repo));
		}
		if (linePlotGlyph != null) {
			js.put("linePlotGlyph", linePlotGlyph.toJSONObject(repo));
		}
		return js;
	}

	@Override
	public String getPlotGlyphType() {
		// Fixed type name that identifies this plot kind.
		return "CustomPlotGlyph";
	}
}
