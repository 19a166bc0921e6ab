/*
 * Overrides the three element factory methods of BoxFactory so that a fill-in calculation builds
 * BE_WRITE, BCE_WRITE and BCE_Extend_WRITE objects, passing every argument through unchanged.
 */
package com.fr.write.core;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxCE_Extend;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.PE;
import com.fr.write.core.cal.BCE_Extend_WRITE;
import com.fr.write.core.cal.BCE_WRITE;
import com.fr.write.core.cal.BE_WRITE;

/**
 * Makes the body elements and box cells of a fill-in calculation.
 */
public class WriteBoxFactory extends BoxFactory {

    /**
     * The BE_WRITE made here is what lets a box be appended through add_ce_array.
     */
    public BE createBE(PE left, PE up) {
        return new BE_WRITE(left, up);
    }

    public BoxCE createBoxCE(Object value, BE be) {
        return new BCE_WRITE(value, be);
    }

    public BoxCE_Extend createBoxCEExtend(int[] rows, Object value, BE be) {
        return new BCE_Extend_WRITE(rows, value, be);
    }
}
