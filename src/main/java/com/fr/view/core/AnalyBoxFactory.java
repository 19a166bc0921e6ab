package com.fr.view.core;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxCE_Extend;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.PE;
import com.fr.view.core.cal.BCE_ANALY;
import com.fr.view.core.cal.BCE_Extend_ANALY;
import com.fr.view.core.cal.BE_ANALY;

/**
 * Makes the body elements and box cells of an analysis calculation.
 */
public class AnalyBoxFactory extends BoxFactory {

    /**
     * Each method returns the analysis class for its kind, so a calculation built by this factory
     * gets analysis elements only.
     */
    public BE createBE(PE left, PE up) {
        return new BE_ANALY(left, up);
    }

    public BoxCE createBoxCE(Object value, BE be) {
        return new BCE_ANALY(value, be);
    }

    public BoxCE_Extend createBoxCEExtend(int[] rows, Object value, BE be) {
        return new BCE_Extend_ANALY(rows, value, be);
    }
}
