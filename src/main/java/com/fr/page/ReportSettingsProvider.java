package com.fr.page;

import com.fr.general.Background;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLReadable;

/**
 * The page settings of a report.
 */
public interface ReportSettingsProvider extends XMLReadable {

    /**
     * The paper setting of the report, null when it has none of its own.
     */
    PaperSettingProvider getPaperSetting();

    /**
     * The height of the header area of a page.
     */
    UNIT getHeaderHeight();

    /**
     * The height of the footer area of a page.
     */
    UNIT getFooterHeight();

    /**
     * The background of the pages, null when they have none.
     */
    Background getBackground();

    /**
     * Whether the page background is printed too.
     */
    boolean isPrintBackground();

    /**
     * Whether the content is centred across the page, and below, down it; neither changes how the
     * generators cut rows and columns.
     */
    boolean isHorizontalCenterOnPage();

    boolean isVerticalCenterOnPage();

    /**
     * How cells left to the report's choice shrink: 0 not at all, 1 to fit their row height, 2 to
     * fit their column width.
     */
    int getShrinkToFitMode();

    /**
     * The cell whose rows above and columns left stay in view when a fill-in page scrolls; null
     * when none do.
     */
    ColumnRow getWriteFrozenColumnRow();
}
