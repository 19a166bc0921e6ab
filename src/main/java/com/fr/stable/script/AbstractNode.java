package com.fr.stable.script;

import java.util.List;

/**
 * A node of a parsed formula.
 */
public abstract class AbstractNode implements Node {

    /**
     * The expression text of this node.
     */
    public abstract String exString(CalculatorProvider cal);

    /**
     * The cell range this node stands for.
     */
    public abstract ColumnRowRange toColumnRowRange();

    /**
     * A node without parts adds only itself.
     */
    public void trav4Hunt(Class type, List list) {
        // Subclasses with inner nodes must override this to visit them, or searches miss those
        // nodes.
        if (type.isInstance(this)) {
            list.add(this);
        }
    }
}
