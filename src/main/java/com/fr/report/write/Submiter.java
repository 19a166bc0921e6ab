package com.fr.report.write;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

import java.util.Map;

/**
 * One way a fill-in sheet stores what users filled in.
 */
public interface Submiter extends XMLable {

    /**
     * The submitter's name. WClassSubmiter may hold null here, and then writes no "name" attribute
     * to its XML.
     */
    String getName();

    /**
     * Stores the values of the report that the calculator holds under DMLReport.class.
     *
     * @param connMap the connections of a submission of all sheets, by database name: the
     *                submitter takes its connection from it (adding one when there is none) and
     *                leaves committing to the caller; null to commit at once
     */
    void submit(Calculator ca, Map connMap) throws Exception;
}
