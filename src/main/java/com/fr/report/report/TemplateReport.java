package com.fr.report.report;

import com.fr.stable.FCloneable;

/**
 * A report of a template, calculated into a result report.
 */
public interface TemplateReport extends Report, FCloneable {
}
