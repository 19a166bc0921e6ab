package com.fr.report.core.cal.layer;

import com.fr.report.report.ResultECReport;

/**
 * The result of a layered sheet whose rows are calculated as its pages are asked for, so it is
 * read page by page rather than cell by cell.
 */
public interface LayerReport extends ResultECReport {
}
