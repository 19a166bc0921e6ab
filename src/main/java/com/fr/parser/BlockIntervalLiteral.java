package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.List;

/**
 * A formula's reference into another block (or element case of a form), as "block2~A1:B3": the
 * block's name and the reference taken in it. Its value is what the calculator's name spaces give
 * for it.
 */
public class BlockIntervalLiteral extends Atom {

    private String blockName;
    private Atom blockAtom;

    public BlockIntervalLiteral(String blockName, Atom blockAtom) {
        this.blockName = blockName;
        this.blockAtom = blockAtom;
    }

    public String getBlockName() {
        return blockName;
    }

    /**
     * The reference taken in the block.
     */
    public Atom getBlockAtom() {
        return blockAtom;
    }

    /**
     * The calculator resolves the whole literal, so the block name travels with the reference.
     */
    public Object eval(CalculatorProvider cal) {
        return cal.resolveVariable(this);
    }

    /**
     * The range is the inner reference's alone; the block name plays no part in it.
     */
    public ColumnRowRange toColumnRowRange() {
        return blockAtom.toColumnRowRange();
    }

    /**
     * After the superclass's search, the inner reference is searched too, so matches inside it are
     * found.
     */
    public void trav4Hunt(Class type, List list) {
        super.trav4Hunt(type, list);
        blockAtom.trav4Hunt(type, list);
    }

    /**
     * The block name, a tilde, then the inner reference's text.
     */
    public String toString() {
        return blockName + "~" + blockAtom;
    }
}
