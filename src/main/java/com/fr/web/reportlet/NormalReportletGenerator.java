package com.fr.web.reportlet;

/**
 * The generator of the reportlets of plain templates, the one that the engine module registers
 * by default.
 */
public class NormalReportletGenerator implements ReportletGenerator {

    private static final NormalReportletGenerator INSTANCE = new NormalReportletGenerator();

    private NormalReportletGenerator() {
    }

    public static NormalReportletGenerator getInstance() {
        return INSTANCE;
    }
}
