package com.fr.stable;

import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.FormBoxFactory;
import com.fr.report.core.cal.SE;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.ElementCaseResultWorkSheet;

/**
 * Executes the element cases of forms: the result keeps its SE, which the form asks for the
 * values of cell ranges later.
 */
public class ElementCaseActor extends PageActor {

    @Override
    public BoxFactory createBoxFactory() {
        return new FormBoxFactory();
    }

    @Override
    public AbstractResECWorkSheet createResultECWorkSheet(SE se) {
        return new ElementCaseResultWorkSheet(se);
    }

    @Override
    public String panelType() {
        return "elementcase";
    }
}
