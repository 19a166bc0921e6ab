/*
 * Keeps a report's blocks in a list in the order they were added. The element-case iterator
 * filters that list, and clone gives the copy its own list, cloning the blocks that allow it.
 */
package com.fr.report.poly;

import com.fr.report.block.Block;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.FCloneable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A report made of blocks laid out freely.
 */
public abstract class AbstractPolyReport implements Report, Cloneable {

    private List<Block> blocks = new ArrayList<Block>();

    public int getBlockCount() {
        return blocks.size();
    }

    public Block getBlock(int index) {
        return blocks.get(index);
    }

    public void addBlock(Block block) {
        blocks.add(block);
    }

    /**
     * The blocks that are element cases.
     */
    public Iterator iteratorOfElementCase() {
        // This is a new list on each call, so the iterator is a snapshot that later calls to
        // addBlock don't change.
        List<ElementCase> list = new ArrayList<ElementCase>();
        for (Block block : blocks) {
            if (block instanceof ElementCase) {
                list.add((ElementCase) block);
            }
        }
        return list.iterator();
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractPolyReport cloned = (AbstractPolyReport) super.clone();
        // super.clone would leave both reports sharing one list, so the copy gets a new one;
        // blocks that aren't FCloneable stay shared.
        cloned.blocks = new ArrayList<Block>();
        for (Block block : blocks) {
            cloned.blocks.add(block instanceof FCloneable ? (Block) ((FCloneable) block).clone() : block);
        }
        return cloned;
    }
}
