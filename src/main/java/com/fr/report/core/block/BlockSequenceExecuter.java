package com.fr.report.core.block;

import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.core.sheet.SequenceExecuter;

import java.util.List;

/**
 * Executes the blocks of a poly sheet one after the other; a block that a formula names, as in
 * "block2~A1", is executed before the block of the formula.
 */
public abstract class BlockSequenceExecuter extends SequenceExecuter {

    /**
     * The block name of the block literal at the index.
     */
    protected String getLiteralName(List list, int index) {
        // Each item must be a BlockIntervalLiteral; any other item fails the cast.
        return ((BlockIntervalLiteral) list.get(index)).getBlockName();
    }
}
