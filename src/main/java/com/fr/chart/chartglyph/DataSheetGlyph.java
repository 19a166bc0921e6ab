/*
 * Draws a data table under a chart's plot. A header band of category names runs across the top,
 * and below it there is one row per series, with the legend item or series name in a left column
 * and each point's value centred under its category. Callers first load the series through a
 * constructor or setDataWithoutLegendItems. Then getPrefferedSize fixes the row height, legend
 * column width and number of category lines, doLayout aligns the columns with the plot's category
 * axis, and draw paints the grid and text. Every drawing helper reads the fields set by the sizing
 * and layout steps (seriesRowHeight, cateRowCout, beginX, unitLength, crossValue, arrowValue), so
 * draw depends on those calls having run. Category names always come from the first series.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 图表数据表数据
 */
public class DataSheetGlyph extends RectangleGlyph {
	private static final long serialVersionUID = -6888178799836147561L;

	/**
	 * Padding on each side of a cell; twice this value (8) is added to every series row height.
	 */
	private static final double PADDING_GAP = 4;//间隔
	/**
	 * Upper bound on how many wrapped lines a category name may take in the header band.
	 */
	private static final double MAX_CATE_LINE = 4;//种类最多折行数
	/**
	 * Divisor of the chart width: the legend column is capped at a quarter of the chart's width.
	 */
	private static final double MAX_WIDTH = 4;//图例所占区域最大占据大小

	/**
	 * Series in plot order; index 0 also supplies the category names for the header band.
	 */
	private List seriesList = new ArrayList();
	/**
	 * Cloned legend items; they are used for the left column only when their count equals the
	 * series count, otherwise plain series names are drawn.
	 */
	private LegendItem []items;
	private FRFont font = null;
	private Format format = null;
	private double beginX;//第一个种类的x坐标
	private double unitLength;//种类间隔长度
	private double seriesRowHeight;//一行序列的高度
	private double endLegendWidth;//所有图例的最大宽度
	/**
	 * Categories whose index is below this value are skipped, and category j is drawn in column j
	 * - crossValue.
	 */
	private double crossValue;//横轴于开始的种类个数
	/**
	 * Drawing loops stop at this category index, even when more categories exist.
	 */
	private double arrowValue;//横轴结束的种类个数
	/**
	 * Number of text lines in the header band, set by getPrefferedSize to a value from 1 to
	 * MAX_CATE_LINE.
	 */
	private double cateRowCout;//种类的行数

	public DataSheetGlyph(){
	}

	public DataSheetGlyph(PlotGlyph plotGlyph) {
		this(plotGlyph, null);
	}

	public DataSheetGlyph(PlotGlyph plotGlyph, LegendItem []legendItem) {
		setDataWithLegendItems(plotGlyph, legendItem);
	}

	public int getSeriesSize() {
		return (seriesList == null ? 0 : seriesList.size());
	}

	/**
	 * Out-of-range indexes yield null instead of throwing.
	 */
	private DataSeries getSeries(int index) {
		return (index > -1 && index < getSeriesSize()) ? (DataSeries)seriesList.get(index) : null;
	}

	/**
	 * The first series defines the category count; with no series the count is 0.
	 */
	public int getCategoryCount() {
		return getSeries(0) == null ? 0 : getSeries(0).getDataPointCount();
	}

	public Iterator selectableChildren() {
		return Collections.EMPTY_LIST.iterator();
 	}

	public void setFont(FRFont font) {
		this.font = font;
	}

	public FRFont getFont() {
		// Falls back to a default font instance without storing it, so the font field stays null
		// for equals and JSON output.
		return this.font == null ? FRFont.getInstance() : this.font;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public Format getFormat() {
		return this.format;
	}

	public double getBeginX() {
		return this.beginX;
	}

	public void setBeginX(double beginX) {
		this.beginX = beginX;
	}

	/**
	 * Returns the height of one series row, not the height of the bounds.
	 */
	public double getHeight() {
		return this.seriesRowHeight;
	}

	public void setHeight(double height) {
		this.seriesRowHeight = height;
	}

	public void setCrossValue(double crossValue) {
		this.crossValue = crossValue;
	}

	public void setArrowValue(double arrowValue) {
		this.arrowValue = arrowValue;
	}

	public void setUnitLength(double unitLength) {
		this.unitLength = unitLength;
	}

    public Dimension2D getPrefferedSize(ChartGlyph chartGlyph, int resolution) {
		// With no series the preferred size is 0 by 0, and draw also paints nothing.
		if (getSeriesSize() < 1) {
			return new Dimension();
		}

		// Must run first, because the width and height below read seriesRowHeight and
		// endLegendWidth.
		_initSeriesRowHeightAndEndLegendWidth(chartGlyph, resolution);

		String categoryMax = getMaxCateString(resolution);
		// tag is how many characters fit in one column; unitLength comes from an earlier doLayout,
		// and before any layout it is 0, so tag is 0 and one line is used.
		double tag = getCharNumber(new TextAttr(getFont()), (int)unitLength, resolution);
		if (tag ==0){
			cateRowCout = 1;
		}else {
			// Example: a 10-character widest name with tag 3 gives ceil(10 / 3.0) = 4 lines, and a
			// 20-character name gives 7, capped to 4.
			double times = Math.max(Math.ceil(categoryMax.length() / tag),1);
			cateRowCout = Math.min(MAX_CATE_LINE,times);
		}

		double width = this.endLegendWidth + PADDING_GAP * 2;
		// Example with 2 series, row height 12 and 2 category lines: (12 + 8) * 2 + 2 * 12 + 8 =
		// 72.
		double height = (seriesRowHeight + PADDING_GAP * 2) * seriesList.size() + cateRowCout * seriesRowHeight + PADDING_GAP * 2;

		return new DoubleDimension2D(width, height);
    }

	/**
	 * Returns the category name with the widest rendered width, not the most characters; ties keep
	 * the earlier name, and no categories gives "". The caller must ensure at least one series
	 * exists.
	 */
	private String getMaxCateString(int resolution){
		int count = ((DataSeries)this.seriesList.get(0)).getDataPointCount();
		Dimension2D dimMax = new Dimension();
		String categoryMax = "";
		for(int i = 0; i < count; i++) {
			String categoryName=((DataSeries)this.seriesList.get(0)).getDataPoint(i).getCategoryName();
			Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(categoryName, new TextAttr(getFont()), resolution);
			if (dim.getWidth() > dimMax.getWidth()) {
				dimMax = dim;
				categoryMax = categoryName;
			}
		}
		return  categoryMax;

	}

	private void _initSeriesRowHeightAndEndLegendWidth(ChartGlyph chartGlyph, int resolution){
		// Double.MIN_VALUE is the smallest positive double, so any real measured height or width
		// replaces it.
		this.seriesRowHeight = Double.MIN_VALUE;

		double width = Double.MIN_VALUE;
		double limit = chartGlyph.getBounds().getWidth() / MAX_WIDTH;

		for (int i = 0; i < getSeriesSize(); i++) {
			Dimension2D dim = null;
			// Legend items are measured only when they match the series one to one, the same rule
			// drawSeriese uses.
			if (items != null && getSeriesSize() == items.length){
				dim = items[i].prefferedSize(getFont(), resolution);
			}else {
				dim = GlyphUtils.calculateTextDimensionWithNoRotation(getSeries(i).getSeriesName(), new TextAttr(getFont()), resolution);
			}

			if (dim.getWidth() > width) {
				// The running maximum is clipped to the limit, so a very wide name cannot make the
				// legend column exceed a quarter of the chart.
				width = Math.min(dim.getWidth(),limit);
			}

			if(dim.getHeight() > seriesRowHeight) {
				seriesRowHeight = dim.getHeight();
			}
		}

		endLegendWidth= width;
	}

	/**
	 * Divides the available width by the rendered width of a localized test text; callers use the
	 * result as the number of characters per wrapped category line.
	 */
	private int getCharNumber(TextAttr textAttr, int maxWidth, int resolution){

		// No width means no room, and callers treat 0 as one header line or as a reason to skip
		// category labels.
		if(maxWidth <= 0){
			return 0;
		}
		String str = Inter.getLocText("Chart_Test");
		double width = GlyphUtils.calculateTextDimensionWithNoRotation(str, textAttr, resolution).getWidth();
		return (int)(maxWidth/width);
	}

	private void setDataWithLegendItems(PlotGlyph plotGlyph, LegendItem []legendItem){
		initSeriesList(plotGlyph);
		if (legendItem != null) {
			// Each item is cloned so that the bounds drawSeriese sets on it do not change the
			// caller's items; a clone failure is logged, not thrown.
			try{
				items = new LegendItem[legendItem.length];

				for (int i = 0; i < legendItem.length; i++) {
					items[i] = (LegendItem)legendItem[i].clone();
				}
			}catch (CloneNotSupportedException e){
				FRContext.getLogger().error(e.getMessage(),e);
			}
		}
	}

	/**
	 * Replaces only the series and keeps any legend items already held.
	 */
	public void setDataWithoutLegendItems(PlotGlyph plotGlyph) {
		initSeriesList(plotGlyph);
	}

	private void initSeriesList(PlotGlyph plotGlyph){
		// Clearing first lets repeated calls replace the series rather than append to them.
		seriesList.clear();
		if (plotGlyph != null){
			int len = plotGlyph.getSeriesSize();
			for (int i = 0; i < len; i++) {
				seriesList.add(plotGlyph.getSeries(i));
			}
		}
	}


	public void doLayout(PlotGlyph plotGlyph) {

		Rectangle2D bounds = getBounds();
		if (plotGlyph instanceof CategoryPlotGlyph) {
			AxisGlyph xAxisGlyph = ((CategoryPlotGlyph) plotGlyph).getxAxisGlyph();
			AxisGlyph yAxisGlyph = ((CategoryPlotGlyph) plotGlyph).getyAxisGlyph();

			// For these two x-axis position codes the columns follow the x axis: the origin is the
			// axis's left edge shifted by the plot's x, and the axis width is split evenly, e.g.
			// 300 wide over 6 categories gives 50 per column.
			if (xAxisGlyph.position == 3 || xAxisGlyph.position == 1){
				beginX = xAxisGlyph.getBounds().getX() + plotGlyph.getBounds().getX();
				unitLength = xAxisGlyph.getBounds().getWidth() / plotGlyph.getCategoryCount();

				// Stretches the table so its right edge ends where the axis ends.
				bounds.setFrame(bounds.getX(), bounds.getY(),beginX + xAxisGlyph.axisLength - getBounds().getX(), bounds.getHeight());

			} else {

				beginX = yAxisGlyph.getBounds().getX() + plotGlyph.getBounds().getX();
				// In the other positions the origin follows the y axis, and the space from there
				// to the table's right edge is shared among the categories.
				unitLength = (getBounds().getX() + getBounds().getWidth() - beginX) / plotGlyph.getCategoryCount();
				bounds.setFrame(bounds.getX(), bounds.getY(), beginX + yAxisGlyph.axisLength - getBounds().getX(), bounds.getHeight());
			}

			// Copies the axis's visible category range, so the drawing loops skip and stop at the
			// same categories as the axis.
			crossValue = xAxisGlyph.getCrossValue();
			arrowValue = xAxisGlyph.getArrowValue();
		} else if (plotGlyph instanceof StockPlotGlyph) {
			AxisGlyph xAxisGlyph = ((StockPlotGlyph) plotGlyph).getxAxisGlyph();
			beginX = xAxisGlyph.getBounds().getX() + plotGlyph.getBounds().getX();
			// Stock plots reuse the axis's own column width instead of dividing by the category
			// count.
			unitLength = xAxisGlyph.unitLength;
			bounds.setFrame(bounds.getX(), bounds.getY(), beginX + xAxisGlyph.axisLength - getBounds().getX(), bounds.getHeight());
			crossValue = xAxisGlyph.getCrossValue();
			arrowValue = xAxisGlyph.getArrowValue();
		}
		setBounds(bounds);
	}


	@Override
	public void draw(Graphics g, int resolution) {
		// Nothing is drawn without series, which also avoids getSeries(0) returning null below.
		if (getSeriesSize() < 1) {
			return;
		}

		Color oldColor = g.getColor();
		g.setColor(getBorderColor());

		Rectangle2D maxBounds = getBounds();
		double cateBoundsHeight = seriesRowHeight * cateRowCout + PADDING_GAP * 2;    //种类一行的高度
		double legendX = maxBounds.getX(), legendY = maxBounds.getY() + cateBoundsHeight;
		// The left border starts below the header band, which leaves the corner above the legend
		// column open.
		_newLine(g, legendX, legendY, legendX, maxBounds.getY() + maxBounds.getHeight());    //左边的线


		//下面的线
		_newLine(g, legendX, maxBounds.getY() + maxBounds.getHeight(), legendX + maxBounds.getWidth(), maxBounds.getY() + maxBounds.getHeight());
		//右边的线
		_newLine(g, maxBounds.getX() + maxBounds.getWidth(), maxBounds.getY(), maxBounds.getX() + maxBounds.getWidth(), maxBounds.getY() + maxBounds.getHeight());
		//上面的线
		_newLine(g, beginX, maxBounds.getY(), maxBounds.getX() + maxBounds.getWidth(), maxBounds.getY());

		//竖线
		for (double i = beginX; i < maxBounds.getX() + maxBounds.getWidth(); i += unitLength) {

			// Column lines repeat every unitLength from beginX up to the right edge, so they line
			// up with the category positions set in doLayout.
			_newLine(g, i, maxBounds.getY(), i, maxBounds.getY() + maxBounds.getHeight());
		}

		//横线
		for (double i = 0; i < seriesList.size(); i++) {
			// One line at the top of each series row; with row height 12 the lines fall at header
			// + 0, + 20, + 40 and so on.
			double tmpY = maxBounds.getY() + (cateBoundsHeight) + (seriesRowHeight + PADDING_GAP * 2) * i;
			_newLine(g, maxBounds.getX(), tmpY, maxBounds.getX() + maxBounds.getWidth(), tmpY);
		}



		// Text is drawn after the grid so it lies over the lines, with series labels first, then
		// category names, then values.
		drawSeriese(g, resolution);
		drawLabel4Category(g, resolution);
		drawLabel4DataPoint(g, resolution);

		g.setColor(oldColor);
	}

	private void _newLine(Graphics g, double x, double y, double x1, double y1) {
		Line2D line = new Line2D.Double(x, y, x1, y1);
		GraphHelper.draw(g, line, 1);
	}

	private void drawSeriese(Graphics g, int resolution) {
		Rectangle2D bounds = getBounds();
		double cateBoundsHeight = seriesRowHeight * cateRowCout + PADDING_GAP * 2;    //种类一行的高度
		for (int i = 0; i < getSeriesSize(); i++) {
			// The + 8 equals PADDING_GAP * 2, which keeps each label inside the row that draw's
			// horizontal lines outline; + PADDING_GAP offsets it from the row's top line.
			double newY = cateBoundsHeight + bounds.getY() + ( seriesRowHeight+8) * i + PADDING_GAP;
			if (items != null && getSeriesSize() == items.length){
				Dimension2D dim = items[i].prefferedSize(getFont(), resolution);
				// The item's width is clipped to the legend column width computed during sizing.
				items[i].setBounds(new Rectangle2D.Double (bounds.getX() + PADDING_GAP, newY, Math.min(dim.getWidth(), endLegendWidth), dim.getHeight()));
				// The cut flag is forced on only for this draw, and the item's previous value is
				// restored afterwards.
				boolean isCut = items[i].isDrawInCut();
				items[i].setDrawInCut(true);
				items[i].draw(g, getFont(),resolution);
				items[i].setDrawInCut(isCut);
			}else {
				String name = getSeries(i).getSeriesName();
				Dimension2D dim= GlyphUtils.calculateTextDimensionWithNoRotation(name, new TextAttr(getFont()), resolution);
				GlyphUtils.drawStrings(g, name, new TextAttr(getFont()), new Rectangle2D.Double(bounds.getX() + PADDING_GAP, newY, dim.getWidth(), dim.getHeight()), resolution);
			}
		}
	}

	private void drawLabel4Category(Graphics g, int resolution){
		Rectangle2D bounds = getBounds();
		String tmpName = "";
		TextAttr cateTextAttr = new TextAttr(getFont());

		int numberInLine = getCharNumber(cateTextAttr, (int) unitLength, resolution);
		// If not even one character fits a column, no category names are drawn at all.
		if (numberInLine <= 0) {
			return;
		}
		Dimension2D dim = new DoubleDimension2D(0, 0);
		for (int j = 0; j < getCategoryCount() && j < arrowValue; j++) {
			int i = (int) (j - crossValue);
			if(i < 0) {
				continue;
			}
			String categoryName = getSeries(0).getDataPoint(j).getCategoryName();
			double cateBoundsX = beginX + i * unitLength;//第一个种类x坐标
			// Splits the name into chunks of numberInLine characters, e.g. 3 per line turns
			// "abcdefgh" into "abc", "def", "gh"; chunks after the fourth line are dropped. Each
			// chunk is centred in its column and stacked by seriesRowHeight.
			for (int index = 0; index < MAX_CATE_LINE; index++){
				int endIndex = Math.min((index + 1) * numberInLine, categoryName.length());
				tmpName = categoryName.substring(index * numberInLine, endIndex);
				dim = GlyphUtils.calculateTextDimensionWithNoRotation(tmpName, cateTextAttr, resolution);
				Rectangle2D labelBounds = new Rectangle2D.Double(cateBoundsX + (unitLength - dim.getWidth()) / 2, bounds.getY() + (seriesRowHeight - dim.getHeight()) / 2  + index * seriesRowHeight + PADDING_GAP, dim.getWidth(), dim.getHeight());
				GlyphUtils.drawStrings(g, tmpName, cateTextAttr, labelBounds, resolution);
				if(endIndex >= categoryName.length()){
					break;
				}
			}

		}

	}

	private void drawLabel4DataPoint(Graphics g, int resolution){
		Rectangle2D bounds = getBounds();
		double cateBoundsHeight = seriesRowHeight * cateRowCout + PADDING_GAP * 2;    //种类一行的高度
		for (int i = 0; i < getSeriesSize(); i++) {
			DataSeries dataSeries = getSeries(i);
			double newY = cateBoundsHeight + bounds.getY() + (seriesRowHeight+8) * i + PADDING_GAP;
			for (int j = 0; j < getCategoryCount() && j < arrowValue; j++) {
				DataPoint dataPoint = dataSeries.getDataPoint(j);
				int k = (int) (j - crossValue);
				if(k < 0) {
					continue;
				}

				// Points with null values leave their cell empty.
				if(dataPoint.isValueIsNull()){
					continue;
				}
				String name = String.valueOf(dataPoint.getValue());

                if (dataPoint instanceof DataPoint4Stock) {
                    // Stock points show the element at index 4 of their stock values instead of
                    // getValue.
                    name = String.valueOf(((DataPoint4Stock)dataPoint).getStockValues()[4]);
                }

				if(format != null){
					// The text is parsed back into a Double so the Format receives a number.
					name = format.format(Double.valueOf(name));
				}

				Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(name, new TextAttr(getFont()), resolution);
				// The value is centred horizontally in its category column, on the same row
				// position that drawSeriese uses.
				GlyphUtils.drawStrings(g, name, new TextAttr(getFont()), new Rectangle2D.Double(beginX + k * unitLength + (unitLength - dim.getWidth()) / 2, newY, dim.getWidth(), dim.getHeight()), resolution);
			}
		}
	}

	public Object clone() throws CloneNotSupportedException {
		DataSheetGlyph cloned = (DataSheetGlyph)super.clone();
		if (seriesList != null) {
			// The new list holds the same series objects, while legend items are deep-cloned; font
			// and format stay shared.
			cloned.seriesList = new ArrayList(seriesList);
		}
		if (items != null) {
			cloned.items = new LegendItem[items.length];
			for (int i = 0; i < items.length; i++) {
				cloned.items[i] = (LegendItem)items[i].clone();
			}
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		// Layout fields such as beginX and unitLength are not compared, only the data and text
		// settings.
		return (ob instanceof DataSheetGlyph)
			&& super.equals(ob)
			&& ComparatorUtils.equals(((DataSheetGlyph)ob).seriesList, seriesList)
			&& ComparatorUtils.equals(((DataSheetGlyph)ob).items, items)
			&& ComparatorUtils.equals(((DataSheetGlyph)ob).font, font)
			&& ComparatorUtils.equals(((DataSheetGlyph)ob).format, format);
	}

	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject js = super.toJSONObject(repo);

		// Items, font and format are written only when present; series and layout values are never
		// serialized.
		if (this.items != null && this.items.length > 0) {
			JSONArray itemsJS = new JSONArray();
			for (int i = 0; i < items.length; i++) {
				itemsJS.put(items[i].toJSONObject(repo));
			}

			js.put("items", itemsJS);
		}

		if (this.font != null) {
			js.put("font", this.font.toJSONObject());
		}

		if (this.format != null) {
			js.put("format", ChartBaseUtils.format2JS(this.format, repo));
		}

		return js;
	}

}
