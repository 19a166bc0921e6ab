package com.fr.view.core.cal;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.PE;

/**
 * A body element of an analysis calculation, which knows its index in its box.
 */
public class BE_ANALY extends BE {

    /**
     * Stays 0 until setBebIndex sets it.
     */
    private int bebIndex;

    public BE_ANALY(PE left, PE up) {
        super(left, up);
    }

    public void setBebIndex(int bebIndex) {
        this.bebIndex = bebIndex;
    }
}
