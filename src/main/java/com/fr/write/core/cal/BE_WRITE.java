package com.fr.write.core.cal;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.PE;

/**
 * A body element of a fill-in calculation, whose boxes can take the cells of a merged cell that
 * an Excel import fills in.
 */
public class BE_WRITE extends BE {

    public BE_WRITE(PE left, PE up) {
        super(left, up);
    }

    /**
     * Appends the box to the boxes of this BE.
     */
    public void add_ce_array(BoxCE ce) {
        // Nothing is checked here; the box is handed as it is to insert_more_ce of BE.
        insert_more_ce(ce);
    }
}
