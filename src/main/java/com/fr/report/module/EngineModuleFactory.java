package com.fr.report.module;

import com.fr.web.core.Reportlet;
import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.reportlet.ReportletGenerator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the reportlet generators and template searches that the engine module registers, in the
 * order of registration.
 */
public class EngineModuleFactory {

    /**
     * Copy-on-write lists let registration run while generateReportlet iterates, with no lock;
     * each pass sees the list as it was when the pass began.
     */
    private static List<ReportletGenerator> reportletGenerators = new CopyOnWriteArrayList<ReportletGenerator>();

    private static List<TemplateWorkBookSearch> templateWorkBookSearches = new CopyOnWriteArrayList<TemplateWorkBookSearch>();

    private EngineModuleFactory() {
    }

    public static void registerReportletGenerator(ReportletGenerator generator) {
        // Duplicates are not checked, so a generator registered twice is asked twice.
        reportletGenerators.add(generator);
    }

    /**
     * The reportlet of the first generator, in the order of registration, that makes one of the
     * template path; null when none does.
     */
    public static Reportlet generateReportlet(String reportPath) {
        for (ReportletGenerator generator : reportletGenerators) {
            // Order matters: an earlier generator that returns non-null hides the later ones for
            // that path.
            Reportlet reportlet = generator.generateReportlet(reportPath);
            if (reportlet != null) {
                return reportlet;
            }
        }
        return null;
    }

    public static void registerTemplateWorkBookSearch(TemplateWorkBookSearch search) {
        templateWorkBookSearches.add(search);
    }
}
