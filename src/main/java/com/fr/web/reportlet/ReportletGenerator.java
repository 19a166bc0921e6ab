package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;

/**
 * Makes the reportlet that a request for a template asks for; the engine module registers its
 * generators with EngineModuleFactory.
 */
public interface ReportletGenerator {

    /**
     * The reportlet of the template path; null when the path is not of this generator's kind.
     */
    Reportlet generateReportlet(String reportPath);
}
