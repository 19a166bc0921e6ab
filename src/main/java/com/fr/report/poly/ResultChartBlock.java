/*
 * Holds a chart painter, a name and bounds for a calculated chart block. The effective size comes
 * from the bounds and is zero while none are set, and isCells tells callers it has no cells.
 */
package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;
import com.fr.report.block.ResultBlock;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * A calculated chart block of a poly sheet: the painter of its chart, in its bounds.
 */
public class ResultChartBlock implements ResultBlock {

    private BaseChartPainter chartPainter;
    private String blockName;
    private UnitRectangle bounds;
    /**
     * Created with the block, so getBlockAttr never returns null.
     */
    private PolyBlockAttr blockAttr = new PolyBlockAttr();

    /**
     * Name and bounds stay null until their setters are called.
     */
    public ResultChartBlock(BaseChartPainter chartPainter) {
        this.chartPainter = chartPainter;
    }

    public PolyBlockAttr getBlockAttr() {
        return blockAttr;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public UnitRectangle getBounds() {
        return bounds;
    }

    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    public boolean isCells() {
        return false;
    }

    /**
     * A chart has no rows or columns.
     */
    public void resetRowAndColumnLength() {
    }

    /**
     * Zero rather than an error before setBounds; after it, the width of the rectangle as set. The
     * height below works the same way.
     */
    public UNIT getEffectiveWidth() {
        return bounds == null ? UNIT.ZERO : bounds.width;
    }

    public UNIT getEffectiveHeight() {
        return bounds == null ? UNIT.ZERO : bounds.height;
    }
}
