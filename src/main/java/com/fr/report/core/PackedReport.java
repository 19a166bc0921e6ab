package com.fr.report.core;

import com.fr.report.report.Report;

/**
 * A report wrapped around another, the one it packs.
 */
public interface PackedReport extends Report {

    /**
     * The report this one wraps.
     */
    Report getPackee();
}
