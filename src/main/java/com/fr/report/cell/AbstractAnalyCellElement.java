package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.attribute.AnalyCellElementAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * The common part of the cells of a calculated analysis report: each keeps its value with the
 * present and the value it shows, and the cells expanded under it.
 */
public abstract class AbstractAnalyCellElement extends AbstractCellElement implements ResultCellElement, DynamicAttrElem, PresentValueElem {

    private Present present;
    private Object presentValue;
    /**
     * Null until the first son is added, so cells without sons keep no list.
     */
    private List<AbstractAnalyCellElement> sonBoxCEs;

    public CellGUIAttr getCellGUIAttr() {
        // Read under the analysis-cell key; null when that attribute was never set.
        return (CellGUIAttr) getOptionalAttributes().get(AnalyCellElementAttribute.CELLGUIATTR);
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }

    /**
     * Registers the cell as one expanded under this one.
     */
    public void addSonBoxCE(AbstractAnalyCellElement son) {
        if (sonBoxCEs == null) {
            sonBoxCEs = new ArrayList<AbstractAnalyCellElement>();
        }
        // Sons are not checked for duplicates; adding one twice lists it twice.
        sonBoxCEs.add(son);
    }
}
