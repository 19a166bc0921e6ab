package com.fr.report.report;

import com.fr.report.elementcase.ElementCase;

/**
 * A report whose content is one element case.
 */
public interface ECReport extends Report, ElementCase {
}
