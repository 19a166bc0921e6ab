package com.fr.base.chart;

import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.script.CalculatorProvider;

/**
 * The charts held by a cell or a float element of a report, each with a name.
 */
public interface BaseChartCollection extends FCloneable {

    int getChartCount();

    String getChartName(int index);

    BaseChart getChartWithIndex(int index);

    /**
     * Sets the id the charts are known by in the web page.
     */
    void setID(String id);

    void setSheetIndex(int sheetIndex);

    void setECName(String ecName);

    /**
     * The names of the parameters and widgets the charts' formulas depend on.
     */
    String[] dependence(CalculatorProvider calculator);

    /**
     * A painter of the charts, sized in pixels, holding no glyph yet.
     */
    BaseChartPainter createChartPainterNoData(Calculator calculator, int width, int height);

    /**
     * Evaluates the formulas of the charts' titles and settings.
     */
    void dealFormula(Calculator calculator);

    BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int height);

    /**
     * Whether the charts show a button to refresh them.
     */
    boolean isNeedRefreshButton();
}
