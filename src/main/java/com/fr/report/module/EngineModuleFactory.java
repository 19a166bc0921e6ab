package com.fr.report.module;

import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.reportlet.ReportletGenerator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the reportlet generators and template searches that the engine module registers, in the
 * order of registration.
 */
public class EngineModuleFactory {

    private static List<ReportletGenerator> reportletGenerators = new CopyOnWriteArrayList<ReportletGenerator>();

    private static List<TemplateWorkBookSearch> templateWorkBookSearches = new CopyOnWriteArrayList<TemplateWorkBookSearch>();

    private EngineModuleFactory() {
    }

    public static void registerReportletGenerator(ReportletGenerator generator) {
        reportletGenerators.add(generator);
    }

    public static void registerTemplateWorkBookSearch(TemplateWorkBookSearch search) {
        templateWorkBookSearches.add(search);
    }
}
