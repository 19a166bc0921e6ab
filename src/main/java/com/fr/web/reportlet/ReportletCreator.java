package com.fr.web.reportlet;

import com.fr.stable.web.WebletCreator;

/**
 * The creator of the weblets of reports, which the engine module registers.
 */
public class ReportletCreator implements WebletCreator {

    private static final ReportletCreator INSTANCE = new ReportletCreator();

    private ReportletCreator() {
    }

    public static ReportletCreator getInstance() {
        return INSTANCE;
    }
}
