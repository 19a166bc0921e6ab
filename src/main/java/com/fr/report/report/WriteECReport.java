package com.fr.report.report;

import com.fr.report.worksheet.CalculatableReport;

/**
 * The calculated report of a fill-in sheet, whose formulas are calculated again as users fill
 * in values.
 */
public interface WriteECReport extends ResultECReport, CalculatableReport {
}
