package com.fr.page;

/**
 * The page settings of a report.
 */
public interface ReportSettingsProvider {

    /**
     * The paper setting of the report, null when it has none of its own.
     */
    PaperSettingProvider getPaperSetting();
}
