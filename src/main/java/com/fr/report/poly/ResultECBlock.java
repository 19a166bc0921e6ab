package com.fr.report.poly;

import com.fr.report.block.ResultElementCaseBlockImplement;
import com.fr.report.cell.CellElementCaseCreator;

/**
 * The calculated block of a {@link PolyECBlock}; each kind of view makes its own, with the cells
 * it shows.
 */
public abstract class ResultECBlock extends ResultElementCaseBlockImplement {

    /**
     * Each view passes its own creator, which the base block keeps for making the block's cells.
     */
    protected ResultECBlock(CellElementCaseCreator creator) {
        super(creator);
    }
}
