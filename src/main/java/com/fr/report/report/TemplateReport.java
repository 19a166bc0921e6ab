package com.fr.report.report;

/**
 * A report of a template, calculated into a result report.
 */
public interface TemplateReport extends Report {
}
