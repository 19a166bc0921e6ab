package com.fr.report.report;

import com.fr.report.elementcase.ResultElementCase;

/**
 * A calculated report whose content is one element case.
 */
public interface ResultECReport extends ECReport, ResultElementCase, ResultReport {
}
