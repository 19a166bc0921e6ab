package com.fr.form;

import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.script.ColumnRowRange;

/**
 * The calculated result of an element case of a form, which other widgets of the form read
 * cell values from.
 */
public interface FormElementCaseResultProvider {

    /**
     * The value of the cells of the range, as the calculation expanded them.
     */
    Object resolveColumnRowRange(ColumnRowRange range);

    /**
     * Sets the report settings of the result. The paper for its pages is not set here; it is
     * passed separately to generateReportPageSet.
     */
    void setReportSettings(ReportSettingsProvider reportSettings);

    /**
     * The result cut into the pages of the paper.
     */
    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);
}
