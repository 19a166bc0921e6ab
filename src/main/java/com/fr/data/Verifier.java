package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A check of the values filled in a report before they are submitted. Its results are verifiers
 * too: each tells whether the check passed, its message and the cells it is about.
 */
public interface Verifier extends XMLable {

    /**
     * Runs the check; its results are added to the list the calculator holds under
     * Verifier.class, the report checked is the one it holds under DMLReport.class.
     */
    void execute(Calculator ca) throws Exception;

    /**
     * The text shown for the result; SimpleVerifier gives null when none was set or read.
     */
    String getMessage();

    /**
     * The names of the cells the check is about, as "A1".
     */
    String[] getColumnRows();
}
