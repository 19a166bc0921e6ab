package com.fr.report.block;

import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UnitRectangle;

/**
 * A block of a report: a named rectangle of content.
 */
public interface Block {

    PolyBlockAttr getBlockAttr();

    String getBlockName();

    void setBlockName(String blockName);

    /**
     * Where the block sits in the report and how large it is.
     */
    UnitRectangle getBounds();

    void setBounds(UnitRectangle bounds);

    /**
     * Whether the block is a grid of cells.
     */
    boolean isCells();

    void resetRowAndColumnLength();
}
