package com.fr.stable.script;

/**
 * A node of a parsed formula.
 */
public abstract class AbstractNode {

    /**
     * The expression text of this node.
     */
    public abstract String exString(CalculatorProvider cal);

    /**
     * The cell range this node stands for.
     */
    public abstract ColumnRowRange toColumnRowRange();
}
