/*
 * Abstract base for chart plots. It holds the legend, data sheet, per-series condition collection,
 * hot hyperlink, tooltip style, fill style and several flags, and it turns NormalChartData into
 * the DataSeries and DataPoints of a PlotGlyph. install4PlotGlyph first fills the glyph through
 * addSeries2PlotGlyph, addSeriesByIndex and createDataPointLabel, then copies this plot's settings
 * onto it. Legend and data sheet glyphs are built afterwards from that filled glyph through
 * createLegendItems. The class also computes axis value ranges per axis position, reads and writes
 * XML (migrating older tags and attributes), and deep-copies its members in clone.
 */
package com.fr.chart.chartattr;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.BasePlot;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ConditionTrendLine;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.OuterLight;
import com.fr.chart.base.Shadow;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPointLabelInfo;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSheet;
import com.fr.chart.chartglyph.DataSheetGlyph;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.MarkerFactory;
import com.fr.chart.chartglyph.NullMarker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.js.NameJavaScriptGroup;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Subclasses supply createPlotGlyph, matchPlotType and defaultChartData, and override the
 * isSupport flags and the axis accessors. The base versions here report no axes and fixed
 * capability answers.
 */
public abstract class Plot extends GeneralInfo implements BasePlot {

	private static final long serialVersionUID = 6362269816037714449L;

	public static final String XML_TAG = "Plot";

	/**
	 * String keys accepted by getAxis(String); any other key yields null there.
	 */
	public static final String X_AXIS = "xAxis";
	public static final String Y_AXIS = "yAxis";

	public static final String SECOND_AXIS = "secondAxis";

	/**
	 * Integer keys for getAxis(int); every other number, 0 included, falls through to the x axis.
	 */
	private static final int Y_INT_AXIS = 1;
	private static final int SECOND_INT_AXIS = 2;

    // scale applied to the marker size of legend icons
    protected static final double MARKERSIZE = 0.8;
	/**
	 * May be set to null by resetNullLegendAttr, in which case createLegendGlyph returns null and
	 * writeXML skips the legend.
	 */
	private Legend legend = new Legend();

	private DataSheet dataSheet = new DataSheet();

	/**
	 * Style conditions looked up per series for background, color, alpha, line style, marker type,
	 * trend lines, axis position and data label info.
	 */
	private ConditionCollection conditionCollection = new ConditionCollection();
    private NameJavaScriptGroup hotHyperLink;
    /**
     * Starts as the default "${VALUE}" tooltip; readerAttr and readHotTipStyle may replace it
     * while reading XML.
     */
    private AttrContents hotTooltipStyle = getDefaultTooltipStyle();

    /**
     * Copied onto each plot glyph by install4PlotGlyph and persisted in the "Attr" tag, with 0 as
     * the default.
     */
    private int autoRefreshPerSecond = 0;

    /**
     * Defaults to true here, but readerAttr sets it to false when an "Attr" tag lacks the
     * attribute. isSeriesDragEnable also requires isSupportSeriesDrag.
     */
    private boolean seriesDragEnable = true;

	// whether a null value breaks the series
    private boolean isNullValueBreak = true;
    
    
    /**
     * Clears the inherited border color and sets border style 0, so a new plot starts without a
     * plot border.
     */
    public Plot() {

		setBorderColor(null);
		setBorderStyle(0);
	}

	public void setLegend(Legend legend) {
		this.legend = legend;
	}

	public Legend getLegend() {
		return legend;
	}
	
	public DataSheet getDataSheet(){
		return this.dataSheet;
	}

    public void setHotHyperLink(NameJavaScriptGroup hotHyperLink) {
		this.hotHyperLink = hotHyperLink;
	}

    public NameJavaScriptGroup getHotHyperLink() {
		return hotHyperLink;
	}

	public void setHotTooltipStyle(AttrContents hotTooltipStyle) {
		this.hotTooltipStyle = hotTooltipStyle;
	}

	public AttrContents getHotTooltipStyle() {
		return hotTooltipStyle;
	}

    /**
     * Has no effect in this class: isInteractiveAxisTooltip always returns false whatever is
     * passed.
     */
    public void setInteractiveAxisTooltip(boolean interactiveAxisTooltip) {
    }
    
    public boolean isInteractiveAxisTooltip() {
        return false;
    }

	/*
	 * fill value is null and the series breake.
	 */
	public void setNullValueBreak(boolean isNullValueBreak) {
		this.isNullValueBreak = isNullValueBreak;
	}

	/*
	 * fill value is null and the series breake.
	 */
	public boolean isNullValueBreak() {
		return this.isNullValueBreak;
	}
	
    public void setConditionCollection(ConditionCollection conditionCollection) {
        this.conditionCollection = conditionCollection;
    }

    public ConditionCollection getConditionCollection() {
        return conditionCollection;
    }

    /**
     * Uses the runtime simple class name, so a PiePlot instance reports "PiePlot".
     */
    public String getPlotType(){
        return this.getClass().getSimpleName();
    }
    
    public abstract PlotGlyph createPlotGlyph(ChartData chartData);
    
    /**
     * Capability flags with fixed answers in this class; subclasses override them to enable
     * features.
     */
    public boolean isSupportTrendLine() {
    	return false;
    }
    
    public boolean isSupportAxisTip() {
    	return false;
    }

    public boolean isSupportAxisReverse(){
        return false;
    }
   
    public boolean needAnalysisLinePane(){
        // With the base getyAxis returning null, the instanceof test is false, so only trend line
        // support or a subclass axis makes this true.
        return isSupportTrendLine() || getyAxis() instanceof ValueAxis;
    }
    
    public boolean isSupportTooltipInInteractivePane() {
        return true;
    }

    public boolean isSupportIntervalBackground() {
        return false;
    }

    public boolean isOnlyIntervalBackground() {
        return false;
    }

    public boolean isSupportBorder(){
        return false;
    }

	/**
	 * Series are added before the loop so each new DataSeries can receive the drag flag. The flag
	 * is pushed to series and glyph only when isSupportSeriesDrag is true; otherwise they keep
	 * their own value.
	 */
	public void install4PlotGlyph(PlotGlyph plotGlyph, ChartData chartData) {

		addSeries2PlotGlyph(plotGlyph, chartData);

		int len = plotGlyph.getSeriesSize();

		for(int i = 0; i<len; i++){
			DataSeries dataSeries = plotGlyph.getSeries(i);
			if(isSupportSeriesDrag()){
				dataSeries.setSeriesDragEnable(this.seriesDragEnable);
			}
		}
		if(isSupportSeriesDrag()){
			plotGlyph.setSeriesDragEnable(this.seriesDragEnable);
		}
		
        // Hands the glyph this plot itself as its GeneralInfo, together with the conditions,
        // links, tooltip and flags set below.
        plotGlyph.setGeneralInfo(this);

		plotGlyph.setConditionCollection(getConditionCollection());
		plotGlyph.setHotHyperLink(hotHyperLink);
        plotGlyph.setHotTooltipStyle(hotTooltipStyle);
		plotGlyph.setIsNullValueBreak(isNullValueBreak);
        plotGlyph.setAutoRefreshPerSecond(this.autoRefreshPerSecond);
        // plotFillStyle and plotStyle are fields declared further down in the class.
        plotGlyph.setPlotFillStyle(plotFillStyle);
		plotGlyph.setPlotStyle(plotStyle);
	}

	/**
	 * Returns null when the legend was cleared; otherwise the legend builds its glyph from the
	 * items made by createLegendItems.
	 */
	public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {

		LegendGlyph legendGlyph = null;
        
		if (legend != null)
			legendGlyph = legend.createLegendGlyph(this.createLegendItems(plotGlyph));


		return legendGlyph;
	}
	
	/**
	 * Builds its own set of legend items separately from createLegendGlyph, and returns null when
	 * there is no data sheet.
	 */
	public DataSheetGlyph createDataSheetGlyph(PlotGlyph plotGlyph){
		DataSheetGlyph dataSheetGlyph = null;
		if(dataSheet != null)
			dataSheetGlyph = dataSheet.createDataSheetGlyph(plotGlyph, this.createLegendItems(plotGlyph));
		return dataSheetGlyph;
	}

    public LegendItem[] createLegendItems(PlotGlyph plotGlyph){
    	// A null glyph gives an empty item array rather than failing.
    	if(plotGlyph == null){
    		return new LegendItem[0];
    	}
    	return createLegendItems(plotGlyph, plotGlyph.getSeriesSize());
    }
    
    /**
     * The array has one slot per series plus one per trend line. Series items fill positions 0 to
     * n-1, and addTrendLine2LegendItem fills the rest starting at index getSeriesSize(). Example:
     * 3 series, with 2 trend lines on series 1, give 5 items, and the trend lines land at 3 and 4.
     */
    public LegendItem[] createLegendItems(PlotGlyph plotGlyph, int seriesSize){
        LegendItem[] items = new LegendItem[seriesSize + this.getTrendLineNumber(plotGlyph)];
        
        // Per-series default colors, passed into the condition lookups when no condition sets a
        // color.
        Color[] colorApplyArray = plotGlyph.createColors4Series();
        
        int j = 0;
        for(int i = 0; i < plotGlyph.getSeriesSize(); i ++){
            items[j] = new LegendItem(plotGlyph.getSeries(i).getSeriesName());
            // getLegendMarkerIcon is protected and overridable; getLegendMarkerIcon4Line is the
            // variant that also applies line style and marker.
            items[j].setLineMarkerIcon(this.getLegendMarkerIcon(plotGlyph.getSeries(i), colorApplyArray));
            j ++;
        }
        
        addTrendLine2LegendItem(plotGlyph, items);
        
        return items;
    }
    
    /**
     * Default tooltip: the "${VALUE}" template, numbers formatted with "#.##" and percents with
     * "#.##%". For example, 3.5 shows as "3.5" and 0.1234 shows as "12.34%".
     */
    private AttrContents getDefaultTooltipStyle() {
        AttrContents attrContents = new AttrContents("${VALUE}");
        attrContents.setFormat(new CoreDecimalFormat(new DecimalFormat("#.##"), "#.##"));
        attrContents.setPercentFormat(new CoreDecimalFormat(new DecimalFormat("#.##%"), "#.##%"));
        return attrContents;
    }
    
    /**
     * True means an old-style template that is replaced by the default tooltip. Templates that
     * count as new are kept. Otherwise the result is true when ${SERIES} or ${CATEGORY} is
     * missing, or when the exact "${SERIES}${BR}${CATEGORY}:${VALUE}" sequence occurs. For
     * example, "${SERIES}:${VALUE}" lacks ${CATEGORY} and is treated as old.
     */
    private boolean isUseOldTip(String tmp){
        if(isNewToolTip(tmp)) return false;
        return tmp.indexOf("${SERIES}")<0||tmp.indexOf("${CATEGORY}")<0||tmp.indexOf("${SERIES}${BR}${CATEGORY}:${VALUE}")>=0;
    }

    /**
     * Counts as new when the template is empty, contains ${PERCENT} after its first character, or
     * contains ${ADDRESS} anywhere.
     */
    private boolean isNewToolTip(String tmp){
        return StringUtils.isEmpty(tmp)||tmp.indexOf("${PERCENT}")>0||tmp.indexOf("${ADDRESS}")!=-1;
    }
    /**
     * Uses the same per-series lookup as addTrendLine2LegendItem, so the array sized from this
     * count matches the number of items written there.
     */
    private int getTrendLineNumber(PlotGlyph plotGlyph) {
    	int trendLineNumber = 0;
    	for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
    		AttrTrendLine lineStyle = getSeriesTrendLine(plotGlyph, i);
    	    if (lineStyle != null) {
    	        for (int j = 0; j < lineStyle.size(); j++) {
    	        	trendLineNumber ++;
    	        }
    	    }
    	}
    	return trendLineNumber;
    }
    
    private AttrTrendLine getSeriesTrendLine(PlotGlyph plotGlyph, int index) {
    	// Goes through getSeriesIndexConditionCollection so subclasses can supply a separate
    	// collection per series; the empty color array supplies no default colors.
    	return (AttrTrendLine)(getSeriesIndexConditionCollection(index)).getDataSeriesCondition(AttrTrendLine.class, plotGlyph.getSeries(index), new Color[0]);
    }
    
    /**
     * Starts writing at the series count, right after the series items. Each trend line gets a
     * legend entry named after it, with an icon in its line color and a NullMarker.
     */
    private void addTrendLine2LegendItem(PlotGlyph plotGlyph, LegendItem[] items) {
    	int sum = plotGlyph.getSeriesSize();
    	for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
    		AttrTrendLine lineStyle = (AttrTrendLine)(getSeriesIndexConditionCollection(i)).getDataSeriesCondition(AttrTrendLine.class, plotGlyph.getSeries(i), new Color[0]);
    	    if (lineStyle != null) {
    	        for (int j = 0; j < lineStyle.size(); j++) {
    	            ConditionTrendLine trendLine = lineStyle.get(j);
    	        	items[sum] = new LegendItem(trendLine.getLine().getTrendLineName());
                    LineStyleInfo LSI = trendLine.getLine().getLineStyleInfo();
                    items[sum].setLineMarkerIcon(new LineMarkerIcon(ColorBackground.getInstance(LSI.getAttrLineColor().getSeriesColor()), 1, new NullMarker()));
    				sum ++;
    	        }
    	    }
    	}
    }
	
	/**
	 * Evaluates formulas in the conditions with the given calculator; does nothing when there is
	 * no collection.
	 */
	public void dealFormula(Calculator c) {
		if(conditionCollection != null){
			conditionCollection.dealFormula(c);
		}
	}

	public void buidExecuteSequenceList(List list, Calculator calculator){
        if (conditionCollection!=null){
            conditionCollection.buidExecuteSequenceList(list, calculator);
        }
	}

	/**
	 * Updates formula references in both the conditions and the hot hyperlink for a MOD_COLUMN_ROW
	 * change; each part is skipped when null.
	 */
	public void modFormulaString(MOD_COLUMN_ROW mod) {

		if (conditionCollection != null)
			conditionCollection.modFormulaString(mod);
        if (hotHyperLink != null)
            hotHyperLink.modFormulaString(mod);
	}

	/**
	 * Default legend icon styling: background from the series AttrBackground and alpha from
	 * AttrAlpha, each resolved through the shared collection with defaultColor as fallback colors.
	 */
	protected void dealCondition(LineMarkerIcon itemIcon, DataSeries dataSeries, Color[] defaultColor){
        AttrBackground seriesAttrBackground = (AttrBackground)this.getConditionCollection().getDataSeriesCondition(AttrBackground.class, dataSeries, defaultColor);
        itemIcon.setBackground(seriesAttrBackground.getSeriesBackground());
        
        AttrAlpha seriesAttrAlpha = (AttrAlpha)this.getConditionCollection().getDataSeriesCondition(AttrAlpha.class, dataSeries, defaultColor);
        itemIcon.setAlpha(seriesAttrAlpha.getAlpha());
	}

    /**
     * Like dealCondition, but the icon background is a plain color taken from AttrColor instead of
     * AttrBackground.
     */
    protected void dealColorCondition(LineMarkerIcon itemIcon, DataSeries dataSeries, Color[] defaultColor) {
        AttrColor seriesAttrColor = (AttrColor)this.getConditionCollection().getDataSeriesCondition(AttrColor.class, dataSeries, defaultColor);
        itemIcon.setBackground(ColorBackground.getInstance(seriesAttrColor.getSeriesColor()));

        AttrAlpha seriesAttrAlpha = (AttrAlpha)this.getConditionCollection().getDataSeriesCondition(AttrAlpha.class, dataSeries, defaultColor);
        itemIcon.setAlpha(seriesAttrAlpha.getAlpha());
    }
    
    /**
     * Line and marker icon styling: color, line style and marker type come from the series
     * conditions. The marker is shrunk by MARKERSIZE (a size of 10 becomes 8) and filled with the
     * same series color as the line.
     */
    private void dealMarkerStyle(LineMarkerIcon itemIcon, DataSeries dataSeries, Color[] defaultColor) {
            AttrColor attrLine = (AttrColor)(this.getConditionCollection()).getDataSeriesCondition(AttrColor.class, dataSeries, defaultColor);
            itemIcon.setBackground(ColorBackground.getInstance(attrLine.getSeriesColor()));
            
			AttrLineStyle attrLineStyle = (AttrLineStyle)(this.getConditionCollection()).getDataSeriesCondition(AttrLineStyle.class, dataSeries, defaultColor);
			itemIcon.setLineStyle(attrLineStyle.getLineStyle());

			AttrMarkerType markerType = (AttrMarkerType)(this.getConditionCollection()).getDataSeriesCondition(AttrMarkerType.class, dataSeries, defaultColor);
			Marker marker = MarkerFactory.createMarker(markerType.getMarkerType());
            marker.setSize(marker.getSize()*MARKERSIZE);
			marker.setBackground(ColorBackground.getInstance(attrLine.getSeriesColor()));
			itemIcon.setMarker(marker);
    }

    /**
     * Builds the legend icon of a series from its conditions.
     *
     * @param defaultColor
     */
    protected LineMarkerIcon getLegendMarkerIcon(DataSeries dataSeries, Color[] defaultColor) {
        LineMarkerIcon itemIcon = new LineMarkerIcon();
        dealCondition(itemIcon, dataSeries, defaultColor);
        return itemIcon;
    }
    
    /**
     * Marker style is applied first and dealLineCondition runs second, so it sets the same color
     * again and then adds the series alpha.
     */
    protected LineMarkerIcon getLegendMarkerIcon4Line(DataSeries dataSeries, Color[] defaultColor) {
    	LineMarkerIcon itemIcon = new LineMarkerIcon();
    	dealMarkerStyle(itemIcon, dataSeries, defaultColor);
    	dealLineCondition(itemIcon, dataSeries, defaultColor);
        return itemIcon;
    }
    
    protected void dealLineCondition(LineMarkerIcon itemIcon, DataSeries dataSeries, Color[] defaultColor) {
        AttrColor seriesAttrLine = (AttrColor)this.getConditionCollection().getDataSeriesCondition(AttrColor.class, dataSeries, defaultColor);
        itemIcon.setBackground(ColorBackground.getInstance(seriesAttrLine.getSeriesColor()));
        
        AttrAlpha seriesAttrAlpha = (AttrAlpha)this.getConditionCollection().getDataSeriesCondition(AttrAlpha.class, dataSeries, defaultColor);
        itemIcon.setAlpha(seriesAttrAlpha.getAlpha());
    }
    
	/**
	 * Adds every series of the data, from index 0 up to the series count.
	 */
	protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData chartData) {

		NormalChartData cd = (NormalChartData)chartData;
		
		this.addSeriesByIndex(0, cd.getSeriesCount(), plotGlyph, chartData);
	}
	
	/**
	 * Placeholder data with one category, one series and a single empty-string cell.
	 */
	public ChartData createNullChartData() {
		return new NormalChartData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}});
	}
	
	protected DataPoint createDataPoint(){
		return new DataPoint();
	}
	
	protected DataSeries createDataSeries(int index){
		return new DataSeries(index);
	}
	
	/**
	 * Series are renumbered from 0 through i - from, and the loop stops at whichever comes first,
	 * to or the series count. Example: with 3 series, from 2 and to 4 add only series 2, as glyph
	 * series 0. A null chartData adds nothing, but labels are still computed.
	 */
	protected void addSeriesByIndex(int from, int to, PlotGlyph plotGlyph, ChartData cd){

		NormalChartData chartData = (NormalChartData)cd;

		int len = chartData == null ? 0 :chartData.getSeriesCount();
		for(int i = from; i < to && i<len; i++){
            DataSeries dataSeries = createDataSeries(i - from);
            dataSeries.setSeriesName(Utils.objectToString(chartData.getSeriesPresentLabel(i)));
            plotGlyph.addSeries(dataSeries);

            // Each series gets one point per category, so all series have equal point counts.
            // createDataPointLabel relies on this when it indexes every series by series 0's point
            // count.
            for(int j = 0; j < chartData.getCategoryLabelCount(); j++){
                DataPoint dataPoint = this.createDataPoint();

                dataPoint.setCategoryIndex(j);
                dataPoint.setSeriesIndex(i - from);

                double value = 0;
                // a missing value is stored as 0 and flagged as null
                if (i < chartData.getSeriesCount() && j < chartData.getCategoryLabelCount()) {
                    Number number = chartData.getValueAt(i, j);
                    if (number != null) {
                        value = number.doubleValue();
                    } else {
                        dataPoint.setValueIsNull(true);
                        value = 0d;
                    }
                    dataPoint.setValue(value);
                }
                
                if (j < chartData.getCategoryLabelCount()) {
                	// Category
                	Object category = chartData.getCategoryPresentLabel(j);
                    dataPoint.setCategoryName(Utils.objectToString(category));              	
                	Object originalCategory = chartData.getCategoryOriginalLabel(j);
                    dataPoint.setCategoryOriginalName(Utils.objectToString(originalCategory));
                }
                // Series name
                if (i < chartData.getSeriesCount()) { 
                	Object seriesName = chartData.getSeriesPresentLabel(i);
                	
                	dataPoint.setSeriesName(Utils.objectToString(seriesName));
                	//这里加上数据点的原始值（未经过公式的值）
                	Object originalSeriesName = chartData.getSeriesOriginalLabel(i);
                	dataPoint.setSeriesOriginalName(Utils.objectToString(originalSeriesName));
                }
                
                // Sets second- and third-level category names when the data has them.
                this.addMoreCate2DataPoint(dataPoint, chartData);
                
                dataSeries.addDataPoint(dataPoint);
            }
		}

		// Percentages and labels are computed once, after all series have been added.
		createDataPointLabel(plotGlyph);
	}

    
    /**
     * Categories are split evenly into third-level groups, and each of those into second-level
     * groups. Example: 12 categories, 2 third cates and 3 second cates give 6 categories per third
     * group and 2 per second group. Index 9 then maps to thirdIndex 1 and secondIndex (9 - 6) / 2
     * = 1.
     */
    private void addMoreCate2DataPoint(DataPoint dataPoint, NormalChartData normalChartData) {
        Object secondCates [] = normalChartData.getSecondCates();
        // Without second-level categories nothing is set, so third-level categories are never
        // applied on their own.
        if(secondCates == null || secondCates.length == 0) return ;
        int index = dataPoint.getCategoryIndex();
        int firstAllCount = normalChartData.getCategoryLabelCount();
        int secondCount = Math.max(1, secondCates == null ? 1 : secondCates.length);
        Object thirdCates [] = normalChartData.getThirdCates();
        int thirdCount = Math.max(1, thirdCates == null ? 1 : thirdCates.length); 
        int oneThirdConsCates = firstAllCount/thirdCount;
        int oneSecondConsCates = oneThirdConsCates/secondCount;
        int thirdIndex = index/oneThirdConsCates;
        int secondIndex = (index - thirdIndex*oneThirdConsCates)/oneSecondConsCates;
        if(secondCates != null && secondCates.length > 0 && secondIndex < secondCates.length && secondCates[secondIndex]!=null){
            dataPoint.setSecondCate(Utils.objectToString(secondCates[secondIndex]));
        } 
        if(thirdCates != null && thirdCates.length > 0 && thirdIndex < thirdCount && thirdCates[thirdIndex]!=null){
            dataPoint.setThirdCate(Utils.objectToString(thirdCates[thirdIndex]));
        }
    }

    protected void createDataPointLabel(PlotGlyph plotGlyph){
        // For each category index, each point's percentValue is its value divided by the sum over
        // all series. Example: values 2 and 6 give 0.25 and 0.75. Null values count as the stored
        // 0, and a zero total leaves percentValue unset.
        if (plotGlyph.getSeriesSize() > 0) {
            // percent value of each point within its category
            for (int i = 0; i < plotGlyph.getSeries(0).getDataPointCount(); i++) {
                double total = 0.0;
    
                for (int j = 0; j < plotGlyph.getSeriesSize(); j++) {
                    total += plotGlyph.getSeries(j).getDataPoint(i).getValue();
                }
    
                for (int j = 0; j < plotGlyph.getSeriesSize(); j++) {
                    double value = plotGlyph.getSeries(j).getDataPoint(i).getValue();
                    if (total != 0) {
                        plotGlyph.getSeries(j).getDataPoint(i).setPercentValue(value / total);
                    }
                }
            }
        }
        createDataLabel4EverySeries(plotGlyph);
    }
	
	/**
	 * Only points with a real value get a label; points flagged null by addSeriesByIndex are
	 * skipped.
	 */
	protected void createDataLabel4EverySeries(PlotGlyph plotGlyph) {
		int len  = plotGlyph.getSeriesSize();
		for(int i =0; i<len; i++){
			DataSeries dataSeries = plotGlyph.getSeries(i);
			
			for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
                DataPoint dataPoint = dataSeries.getDataPoint(j);                
                if (!dataPoint.isValueIsNull()) {
    				// dealwith condition
    				this.createDataLabel4DataPointWithCondition(dataPoint, getSeriesIndexConditionCollection(i));
                }
			}
		}
	}

	/**
	 * Returns the shared collection for every index; subclasses can override it to give series
	 * their own conditions.
	 */
	protected ConditionCollection getSeriesIndexConditionCollection(int i){
		return this.getConditionCollection();
	}

	/**
	 * Fills a DataPointLabelInfo from the conditions, trims pie labels, then styles a TextGlyph
	 * through the same conditions. The glyph is attached to the point only when the label text is
	 * non-empty, so points without text get no data label.
	 */
	protected void createDataLabel4DataPointWithCondition(DataPoint dataPoint,
			ConditionCollection conditionCollection) {
		DataPointLabelInfo dataLableInfo = new DataPointLabelInfo();	
        conditionCollection.changeStyleConditionWithInfo(dataLableInfo, dataPoint, new Color[0]);
        
		// dealwith condition
        String seriesLabel = dataLableInfo.getSeriesLabel();        
		
		// Only pie data points, identified by type "DataPoint4Pie", get the ${CATEGORY} prefix
		// removed.
		if(ComparatorUtils.equals(dataPoint.getType(), "DataPoint4Pie") && seriesLabel != null
				&& seriesLabel.contains("${CATEGORY}")) {
			
			// pie labels cut the text through ${CATEGORY} and the separator after it
			int beginIndex = seriesLabel.indexOf("${CATEGORY}");
            int paraLength = "${CATEGORY}".length();
			int endIndex = beginIndex + paraLength + (seriesLabel.length() > beginIndex + paraLength ? 1 : 0);
			// Example: "${CATEGORY},${VALUE}" starts at 0, so the cut is at 0 + 11 + 1 = 12 and
			// leaves "${VALUE}". A label that ends with "${CATEGORY}" is cut at its end and becomes
			// empty.
			dataLableInfo.setSeriesLabel(seriesLabel.substring(endIndex));
		}
		
        // Visibility is set before the conditions are applied and set again after, so a non-empty
        // label always ends up visible.
        TextGlyph textGlyph = new TextGlyph();
        textGlyph.setVisible(true);
        conditionCollection.changeStyleConditionWithInfo(textGlyph, dataPoint, new Color[0]);
        String text = dataLableInfo.createLabelText(dataPoint);
        if (StringUtils.isNotEmpty(text)) {
            textGlyph.setText(text);
        	textGlyph.setVisible(true);
        	textGlyph.setTextAttr(dataLableInfo.getTextAttr());
        	dataPoint.setDataLabel(textGlyph);
        }
	}
	
	
	/**
	 * Returns the marker type set on the default condition attr, or null when either the attr or
	 * the marker type is absent.
	 */
	public DataSeriesCondition exsitMarkerType() {
		 
		ConditionAttr attr = conditionCollection.getDefaultAttr();
		
		  return attr != null ? attr.getExisted(AttrMarkerType.class) : null;
	}
	
	public boolean isExsitLineStyle() {
		ConditionAttr attr = conditionCollection.getDefaultAttr();
		 
		return attr != null && attr.getExisted(AttrLineStyle.class) != null;
	}

	/**
	 * Covers every series, from 0 up to the series count.
	 */
	public double getMaxValueFromData(ChartData cd, String leftOrRight) {
        NormalChartData chartData = (NormalChartData)cd;
		return this.getMaxValueFromData(cd, 0, chartData.getSeriesCount(), leftOrRight);
	}

	/**
	 * Whether any DataSeries uses the right axis.
	 */
	public boolean isUseSecondAxis() {
		boolean isSecond = false;

		AttrAxisPosition defaultAttr = (AttrAxisPosition) getConditionCollection().getDefaultAttr().getExisted(AttrAxisPosition.class);
		if(defaultAttr!=null){
			 isSecond = ComparatorUtils.equals(defaultAttr.getAxisPosition(), "RIGHT");
		}
		
		ConditionCollection cc = getConditionCollection();
		int len = cc.getConditionAttrSize();
		for(int i=0; i<len ; i++){
			ConditionAttr ca = cc.getConditionAttr(i);
			AttrAxisPosition seriesAttr = (AttrAxisPosition)ca.getExisted(AttrAxisPosition.class);
			
			if(seriesAttr != null && 
					ComparatorUtils.equals("RIGHT", seriesAttr.getAxisPosition())){
				isSecond = true;
				break;
			}
		}

		return isSecond;
	}

	/**
	 * Starts at 0, so the result is never negative; all-negative data gives 0. Only series in
	 * [from, to) whose axis position equals leftOrRight are counted.
	 */
	public double getMaxValueFromData(ChartData chartData, int from, int to,
			String leftOrRight) {

	    NormalChartData cd = (NormalChartData)chartData;
		double maxValue = 0;
		
		for (int i = 0; i < cd.getCategoryLabelCount(); i++) {
			for (int j = from; j < cd.getSeriesCount() && j < to; j++) {
                Number number = cd.getValueAt(j, i);
                AttrAxisPosition seriesAttr = (AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, j);
				
                if (number != null && ComparatorUtils.equals(seriesAttr.getAxisPosition(), leftOrRight)) {
                    maxValue = number.doubleValue() > maxValue 
                    	? number.doubleValue() : maxValue;
                }
			}
		}
		
		// Compared against the minimum over all series on that axis, not only the from-to range.
		// Example: all values 0 give min 0 and max 0, so 10 is returned.
		if ( maxValue == getMinValueFromData(cd,false,leftOrRight)){
		    // keep the axis range from being empty
		    maxValue = maxValue + 10d;
		}

		return maxValue;
	}

	/**
	 * Without log, the minimum starts at 0 and is never above 0. With log, it starts at
	 * Double.MAX_VALUE and only values strictly between 0 and 1 can lower it. Example: log values
	 * 0.5 and 20 give 0.5, while 5 and 20 leave MAX_VALUE and return 1.
	 */
	public double getMinValueFromData(ChartData cd, boolean log, String leftOrRight) {
	    NormalChartData chartData = (NormalChartData)cd;
		double minValue = 0;

		if (log) {
			minValue = Double.MAX_VALUE;
		}
		for (int i = 0; i < chartData.getCategoryLabelCount(); i++) {
			for (int j = 0; j < chartData.getSeriesCount(); j++) {
				Number number = chartData.getValueAt(j, i);
                AttrAxisPosition seriesAttr = (AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class,j);
                
                if (number != null && ComparatorUtils.equals(seriesAttr.getAxisPosition(), leftOrRight)) {

				    // a log axis only lowers its minimum for values between 0 and 1
				    if (log) {
					double numberDouble = number.doubleValue();
					if (numberDouble < minValue && (numberDouble > 0 && numberDouble < 1)) {
						minValue = numberDouble;
					}
					} else {
					minValue = number.doubleValue() < minValue ? number.doubleValue() : minValue;
				}
			}
		}
		}
		if (minValue == Double.MAX_VALUE) {
			return 1;
		}
		return minValue;
	}

	/**
	 * Matches only plots of exactly the same runtime class, compared by name; null never matches.
	 */
	public boolean match4GUI(Plot plot) {
		if (plot == null) {
			return false;
		}
		return ComparatorUtils.equals(this.getClass().getName(), plot.getClass().getName());
	}

	public abstract boolean matchPlotType(Plot plot);

	/**
	 * Conditions are always cleared. With an old plot, its legend is reused, or a fresh Legend is
	 * made if it had none; a null old plot leaves the current legend in place.
	 */
	public void clearConditionAttrAndRenewLegend(Plot oldPlot){
		getConditionCollection().clearConditionAttr();
		if( oldPlot == null ){
			return;
		}else if(oldPlot.getLegend() != null){
			setLegend(oldPlot.getLegend());
		}else{
			setLegend(new Legend());
		}
	}
	
	public void resetNullLegendAttr(){
		setLegend(null);
	}

    public boolean isHaveAxis() {
        return true;
    }

    public boolean is3D() {
        return false;
    }

    public Axis getAxis(int axisType) {
        switch (axisType) {
            case Y_INT_AXIS:
                return this.getyAxis();
            case SECOND_INT_AXIS:
                return this.getSecondAxis();
            default:
                return this.getxAxis();
        }
    }

    public Axis getAxis(String axisType) {
        if (ComparatorUtils.equals(X_AXIS, axisType)) {
            return this.getxAxis();
        } else if (ComparatorUtils.equals(Y_AXIS, axisType)) {
            return this.getyAxis();
        } else if (ComparatorUtils.equals(SECOND_AXIS, axisType)) {
            return this.getSecondAxis();
        }

        return null;
    }

    /**
     * The base plot has no axes: the getters return null and the setters ignore their argument.
     */
    public Axis getxAxis() {
        return null;
    }

    public void setxAxis(Axis xAxis) {
        
    }

    public Axis getyAxis() {
        return null;
    }

    public void setyAxis(Axis yAxis){
        
    }
    
    public Axis getSecondAxis() {
        return null;
    }

    public void setSecondAxis(Axis secondAxis) {
        
    }
    
    public void setSeriesDragEnable(boolean seriesDragEnable){
        this.seriesDragEnable = seriesDragEnable;
    }
    
    /**
     * Reports enabled only when the stored flag is set and the plot supports series dragging.
     */
    public boolean isSeriesDragEnable(){
        return this.seriesDragEnable && isSupportSeriesDrag();
    }
    
    public String[] getAlertLinePaneTitle() {
        return new String[0];
    }

    public boolean isSupportDataSheet() {
        return false;
    }

    public boolean isSupportMoreCate() {
        return false;
    }

    public boolean isSupportDataSeriesAttr() {
        return true;
    }

    public boolean isSupportDataLabelAttr() {
        return true;
    }
    
    public boolean isSupportDataSeriesCondition() {
        return true;
    }

    public boolean isSupport3D() {
        return false;
    }
    
    public boolean isSupportAnimate() {
    	return true;
    }
    
    public boolean isSupportSeriesDrag() {
    	return false;
    }

    public boolean isSupportAutoRefresh() {
        return true;
    }

    public boolean isSupportZoomCategoryAxis() {
        return false;
    }

    public boolean isSupportCategoryFilter() {
        return true;
    }

    public boolean isSupportSeriesFilter() {
        return true;
    }

    public boolean isSupportLeadLine() {
        return false;
    }
    
    public boolean isSupportValuePercent() {
    	return true;
    }

    public boolean isSupportAddress4Gis(){
        return false;
    }
    
    /**
     * Pushed onto the plot glyph in install4PlotGlyph; readerCollection may move a fill style here
     * from the default condition attr.
     */
    private AttrFillStyle plotFillStyle = new AttrFillStyle();
    
    public void setPlotFillStyle(AttrFillStyle attrFillStyle) {
        this.plotFillStyle = attrFillStyle;
    }
    
    public AttrFillStyle getPlotFillStyle() {
        return this.plotFillStyle;
    }
    
	/**
	 * Read from the "Attr" tag; readXML forces it to 2 when a shadow color, a visible outer light
	 * or the isHighChart attribute is present.
	 */
	private int plotStyle = 0;
    public void setAutoRefreshPerSecond(int time) {
        this.autoRefreshPerSecond = time;

    }

    public int getAutoRefreshPerSecond() {
        return this.autoRefreshPerSecond;
    }
    
    public abstract ChartData defaultChartData();
    
    /**
     * Sample data with second-level categories, built from ChartUtils constants.
     */
    public ChartData defaultSecondMoreCate(){
        NormalChartData chartData = new NormalChartData(ChartUtils.MORE_SECOND_CATE, ChartUtils.MORE_SERIES, ChartUtils.MORE_SECOND_VALUES);
        chartData.setSecondCates(ChartUtils.SECOND_CATE);
        return chartData;
    }
    
    /**
     * Sample data with both second- and third-level categories.
     */
    public ChartData defaultThirdMoreCate(){
        NormalChartData chartData = new NormalChartData(ChartUtils.MORE_THIRD_CATE, ChartUtils.MORE_SERIES, ChartUtils.MORE_THIRD_VALUES);
        chartData.setSecondCates(ChartUtils.THIRD_SECOND_CATE);
        chartData.setThirdCates(ChartUtils.THIRD_CATE);
        return chartData;
    }

    public int[] getInteractivePaneArrayThatNotSurpport() {
        return new int[]{};
    }

    public TextAttr getValueTextAttr(){
        return null;
    }

    public TextAttr getUnitTextAttr(){
        return null;
    }

    public TextAttr getCategoryNameTextAttr(){
        return null;
    }

	public void setValueTextAttr(TextAttr textAttr) {
		
	}

	public void setUnitTextAttr(TextAttr textAttr) {
		
	}

	public void setCategoryNameTextAttr(TextAttr textAttr) {
		
	}
	
	public boolean isMeterPlot(){
		return false;
	}

	public void setShowCateName(boolean isShowCateName) {
		
	}
	
	public boolean isShowCateName() {
		return true;
	}
	
    /**
     * After the shallow super.clone, each non-null member (conditions, legend, hyperlink, data
     * sheet, tooltip, fill style) is replaced with its own clone.
     */
    public Object clone() throws CloneNotSupportedException {
    	Plot newPlot = (Plot) super.clone();
        if (this.getConditionCollection() != null) {
            newPlot.setConditionCollection( (ConditionCollection) getConditionCollection().clone());
        }

		if (legend != null)
			newPlot.legend = (Legend) legend.clone();

        if (hotHyperLink != null) {
            newPlot.hotHyperLink = (NameJavaScriptGroup) hotHyperLink.clone();
        }
        
        if(dataSheet != null){
        	newPlot.dataSheet = (DataSheet)dataSheet.clone();
        }	


		if (hotTooltipStyle != null) {
			newPlot.hotTooltipStyle = (AttrContents)hotTooltipStyle.clone();
		}
		
        if (plotFillStyle != null) {
            newPlot.plotFillStyle = (AttrFillStyle) plotFillStyle.clone();
        }
		
        return newPlot;
    }

    /**
     * Handles one child tag per call. "NewSeriesCollection" loads conditions as stored, while
     * "ConditionCollection" goes through readerCollection's migration.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("NewSeriesCollection".equals(tagName)) {
				conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
			} else if ("ConditionCollection".equals(tagName)) {
				readerCollection(reader);
			} else if ("Legend".equals(tagName)) {
				legend = (Legend) reader.readXMLObject(new Legend());
			} else if ("DataSheet".equals(tagName)) {
				dataSheet = (DataSheet) reader.readXMLObject(new DataSheet());
			} else if(isHyperlink(tagName)) {
                hotHyperLink = (NameJavaScriptGroup) reader.readXMLObject(new NameJavaScriptGroup());
            } else if (tagName.equals("Attr")) {
				readerAttr(reader);
			} else if (tagName.equals("Shadow")) {
				// Shadow and outer light tags only decide plotStyle; the objects read are not
				// kept.
				Shadow shadow = (Shadow) reader.readXMLObject(new Shadow());
				if (shadow.getShadowColor() != null) {
					plotStyle = 2;
				}
			} else if (tagName.equals("OuterLight")) {
				OuterLight outer = (OuterLight) reader.readXMLObject(new OuterLight());
				if (!outer.isNoOuterLight()) {
					plotStyle = 2;
				}
			} else if (tagName.equals("newHotTooltipStyle") || tagName.equals("HotTooltipStyle")) {
				readHotTipStyle(reader, tagName);
			} else if (tagName.equals("newPlotFillStyle")) {
				// The "newPlotFillStyle" wrapper written by writeXML holds the fill style as its
				// child node.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							plotFillStyle = (AttrFillStyle) reader.readXMLObject(new AttrFillStyle());
						}
					}
				});
			}
		}
	}

	private boolean isHyperlink(String tagName) {
		return ComparatorUtils.equals("NameJavaScriptGroup", tagName)
				|| ComparatorUtils.equals("NameHyperlinks", tagName)
				|| ComparatorUtils.equals("HyperlinkMap", tagName);
	}

	/**
	 * Loads the collection, then adjusts only its default ConditionAttr; per-series condition
	 * attrs stay as read.
	 */
	private void readerCollection(XMLableReader reader) {
		conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
		// a fill style in the default condition attr moves to the plot
		AttrFillStyle fillStyle = (AttrFillStyle)conditionCollection.getDefaultAttr().getExisted(AttrFillStyle.class);
		if(fillStyle != null){
			setPlotFillStyle(fillStyle);
			conditionCollection.getDefaultAttr().remove(fillStyle);
		}

		// drop a non-zero default alpha, except for radar plots
		if(!(this instanceof RadarPlot)){
			AttrAlpha attrAlpha = (AttrAlpha)conditionCollection.getDefaultAttr().getExisted(AttrAlpha.class);
			// An alpha of exactly 0 is kept in the default attr.
			if(attrAlpha != null && attrAlpha.getAlpha() != 0){
				conditionCollection.getDefaultAttr().remove(attrAlpha);
			}
		}

		// drop a visible default border, except for pie plots
		AttrBorder attrBorder = (AttrBorder)conditionCollection.getDefaultAttr().getExisted(AttrBorder.class);
		// Removed only when the border has both a color and a non-zero style.
		if(attrBorder != null && attrBorder.getBorderColor() !=null && attrBorder.getBorderStyle() != 0 && !(this instanceof PiePlot)){
			conditionCollection.getDefaultAttr().remove(attrBorder);
		}
	}

	/**
	 * If the hotTooltip attribute holds an old-style template, the tooltip is reset to the
	 * default; otherwise it is left unchanged. The remaining attributes fall back to their
	 * defaults when absent.
	 */
	private void readerAttr(XMLableReader reader) {
		String tmpVal;
        if ((tmpVal = reader.getAttrAsString("hotTooltip", null)) != null && isUseOldTip(tmpVal)) {
            this.hotTooltipStyle = getDefaultTooltipStyle();
        }
		isNullValueBreak = reader.getAttrAsBoolean("isNullValueBreak", true);
		autoRefreshPerSecond = reader.getAttrAsInt("autoRefreshPerSecond",0);
		// Defaults to false when absent, unlike the field initializer, which is true.
		seriesDragEnable = reader.getAttrAsBoolean("seriesDragEnable", false);
		plotStyle = reader.getAttrAsInt("plotStyle", 0);
		// isHighChart overrides whatever plotStyle attribute was read just before.
		if(reader.getAttrAsBoolean("isHighChart", false)){
			plotStyle = 2;
		}
	}

	/**
	 * "newHotTooltipStyle" replaces the whole style, falling back to the default when its label is
	 * an old template. "HotTooltipStyle" takes everything from the tag except the series label,
	 * which it copies from the style held at that moment.
	 */
	private void readHotTipStyle(XMLableReader reader, String tagName) {
		if (tagName.equals("newHotTooltipStyle")) {
			reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        AttrContents tmp = (AttrContents) reader.readXMLObject(new AttrContents());
                        String label = tmp.getSeriesLabel();
                        if (Plot.this.isUseOldTip(label)) {
                            tmp = getDefaultTooltipStyle();
                        }
                        hotTooltipStyle = tmp;
                    }
                }
            });
		} else if (tagName.equals("HotTooltipStyle")) {
			reader.readXMLObject(new XMLReadable() {
            	public void readXML(XMLableReader reader) {
            		if (reader.isChildNode()) {
            			AttrContents tmp = (AttrContents) reader.readXMLObject(new AttrContents());
                        tmp.setSeriesLabel(hotTooltipStyle.getSeriesLabel());
            			hotTooltipStyle = tmp;
            		}
            	}
            });
		}

	}

    /**
     * Always writes the "Attr" tag. The tooltip and fill style are wrapped in the
     * "newHotTooltipStyle" and "newPlotFillStyle" tags that readXML accepts, and each remaining
     * member is written only when non-null.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

		writer.startTAG("Attr").attr("isNullValueBreak", isNullValueBreak)
				.attr("autoRefreshPerSecond", autoRefreshPerSecond)
				.attr("seriesDragEnable",  seriesDragEnable)
				.attr("plotStyle",  plotStyle).end();
		if(hotTooltipStyle!= null){
			writer.startTAG("newHotTooltipStyle");
			hotTooltipStyle.writeXML(writer);
			writer.end();
		}
		if (conditionCollection != null) {
			conditionCollection.writeXML(writer);
		}
        if (legend != null) {
        	legend.writeXML(writer);
        }

        if (dataSheet != null) {
        	dataSheet.writeXML(writer);
        }

        if (hotHyperLink != null) {
            hotHyperLink.writeXML(writer);
        }
        
        if (plotFillStyle != null) {
            writer.startTAG("newPlotFillStyle");
            plotFillStyle.writeXML(writer);
            writer.end();
        }

    }

    /**
     * Two plots are equal only if they are of the same runtime class and match on every member and
     * flag written by writeXML, plus the GeneralInfo state checked by super.equals.
     */
    public boolean equals(Object ob) {
    	return ob instanceof Plot 
			&& ComparatorUtils.equals(ob.getClass().getName(), this.getClass().getName())
            && ComparatorUtils.equals(((Plot)ob).hotHyperLink, hotHyperLink)
			&& ComparatorUtils.equals(hotTooltipStyle, ((Plot)ob).hotTooltipStyle)
			&& ComparatorUtils.equals(((Plot)ob).getDataSheet(), getDataSheet())
			&& ComparatorUtils.equals(((Plot)ob).getLegend(), getLegend())
            && ComparatorUtils.equals(((Plot)ob).conditionCollection, this.conditionCollection)
            && this.isNullValueBreak == ((Plot)ob).isNullValueBreak
            && autoRefreshPerSecond == ((Plot)ob).autoRefreshPerSecond
            && seriesDragEnable == ((Plot)ob).seriesDragEnable
            && ComparatorUtils.equals(plotFillStyle, ((Plot)ob).getPlotFillStyle())
            && plotStyle == ((Plot)ob).plotStyle
			&& super.equals(ob);
    }
}
