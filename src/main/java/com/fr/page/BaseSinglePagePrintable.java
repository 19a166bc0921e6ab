package com.fr.page;

import java.awt.print.Printable;

/**
 * One page of a report sent to a printer, on its own paper.
 */
public interface BaseSinglePagePrintable extends Printable {

    /**
     * The paper the page is printed on.
     */
    PaperSettingProvider getPaperSetting();

    /**
     * Whether the page takes the report's own settings when printed; false lets a print of one
     * sheet keep the first page's.
     */
    void setReadreportsettings(boolean readreportsettings);
}
