package com.fr.report.core.cal.layer;

import com.fr.report.report.ResultECReport;

/**
 * The paged result of a layered sheet, whose pages are calculated as they are asked for.
 */
public interface LayerPageReport extends ResultECReport {
}
