package com.fr.stable.script;

import com.fr.parser.BlockIntervalLiteral;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * A parsed formula.
 */
public class Expression implements Node {

    private Node root;

    public Expression(Node root) {
        this.root = root;
    }

    public Object eval(CalculatorProvider cal) throws UtilEvalError {
        // The value is the root's. This wrapper adds nothing of its own.
        return root.eval(cal);
    }

    public String exString(CalculatorProvider cal) {
        return root.exString(cal);
    }

    public void trav4Hunt(Class type, List list) {
        // The expression itself can match the type, and then the tree below it is searched.
        if (type.isInstance(this)) {
            list.add(this);
        }
        // Each node walks its own parts, so starting at the root covers the whole tree.
        root.trav4Hunt(type, list);
    }

    /**
     * Adds to the list every reference into another sheet in this formula.
     */
    public void trav4HuntSIL(List list) {
        trav4Hunt(SheetIntervalLiteral.class, list);
    }

    /**
     * Adds to the list every reference into another block in this formula.
     */
    public void trav4HuntBIL(List list) {
        trav4Hunt(BlockIntervalLiteral.class, list);
    }
}
