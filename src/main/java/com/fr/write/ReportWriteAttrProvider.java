package com.fr.write;

import com.fr.data.Verifier;
import com.fr.main.TemplateWorkBook;
import com.fr.report.report.WriteECReport;

import java.util.Map;

/**
 * The fill-in settings of a sheet: the submitters that store what is filled in and the
 * verifiers that check it first.
 */
public interface ReportWriteAttrProvider {

    int getSubmiterCount();

    /**
     * Runs every submitter on the filled-in report of the template.
     *
     * @throws WriteSubmitException when a submitter fails
     */
    void submit(WriteECReport report, TemplateWorkBook templateBook, Map extraInfo, boolean isAllSheet, Map allSheetConnMap)
            throws WriteSubmitException;

    /**
     * Verifiers are read one at a time by index, below getVerifierCount; submitters only run
     * together, in submit.
     */
    int getVerifierCount();

    Verifier getVerifier(int index);
}
