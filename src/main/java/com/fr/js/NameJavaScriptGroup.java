package com.fr.js;

import com.fr.base.Formula;
import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;

/**
 * The hyperlinks of a cell, in order.
 */
public class NameJavaScriptGroup implements FCloneable {

    private NameJavaScript[] nameHyperlinks;

    public NameJavaScriptGroup(NameJavaScript[] nameHyperlinks) {
        this.nameHyperlinks = nameHyperlinks == null ? new NameJavaScript[0] : nameHyperlinks;
    }

    public int size() {
        return nameHyperlinks.length;
    }

    public NameJavaScript getNameHyperlink(int index) {
        return nameHyperlinks[index];
    }

    /**
     * Records, as the cells of the current cell's formulas depend on, the cells that the formula
     * parameters of the hyperlinks refer to from the current cell.
     */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        for (int i = 0; i < nameHyperlinks.length; i++) {
            JavaScript js = nameHyperlinks[i] == null ? null : nameHyperlinks[i].getJavaScript();
            ParameterProvider[] parameters = js == null ? null : js.getParameters();
            for (int j = 0; parameters != null && j < parameters.length; j++) {
                Object value = parameters[j].getValue();
                if (value instanceof Formula) {
                    exTool.setCreateRelation(true);
                    calculator.exStatement(currentCr, ((Formula) value).getPureContent());
                    exTool.setCreateRelation(false);
                }
            }
        }
    }

    /**
     * The copy has copies of the hyperlinks and their scripts.
     */
    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup cloned = (NameJavaScriptGroup) super.clone();
        cloned.nameHyperlinks = new NameJavaScript[nameHyperlinks.length];
        for (int i = 0; i < nameHyperlinks.length; i++) {
            cloned.nameHyperlinks[i] = nameHyperlinks[i] == null ? null : (NameJavaScript) nameHyperlinks[i].clone();
        }
        return cloned;
    }
}
