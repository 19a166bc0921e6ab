package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.Verifier;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.TemplateWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.service.ESProgressPercent;
import com.fr.write.DMLReport;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WriteSubmitException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fill-in settings of a sheet: its submitters, run in order, and its verifiers. In XML a
 * ReportWriteAttr element with a Submiter and a Verifier child for each, naming its class.
 */
public class ReportWriteAttr implements ReportWriteAttrProvider, XMLable {

    public static final String XML_TAG = "ReportWriteAttr";

    private static final String SUBMITER_TAG = "Submiter";
    private static final String VERIFIER_TAG = "Verifier";

    /**
     * Submitters run in the order they were added or read.
     */
    private List<Submiter> submiterList = new ArrayList<Submiter>();
    private List<Verifier> verifierList = new ArrayList<Verifier>();

    public int getSubmiterCount() {
        return submiterList.size();
    }

    public Submiter getSubmiter(int index) {
        return submiterList.get(index);
    }

    public void addSubmiter(Submiter submiter) {
        submiterList.add(submiter);
    }

    public int getVerifierCount() {
        return verifierList.size();
    }

    public Verifier getVerifier(int index) {
        return verifierList.get(index);
    }

    public void addVerifier(Verifier verifier) {
        verifierList.add(verifier);
    }

    /**
     * Runs the submitters in order on the report, with the extra information (parameters and the
     * progress) as parameters. When all sheets are submitted, the connections are the shared ones
     * of allSheetConnMap and the caller commits them; else each submitter commits at once. The
     * first failure stops the submission.
     *
     * @throws WriteSubmitException naming the submitter that failed; its builtinFail tells
     *                              whether it was one set up in the template
     */
    public void submit(WriteECReport report, TemplateWorkBook templateBook, Map extraInfo, boolean isAllSheet, Map allSheetConnMap)
            throws WriteSubmitException {
        // One calculator for every submitter: the attributes and the parameter namespace set here
        // are seen by all of them.
        Calculator ca = Calculator.createCalculator();
        ca.setAttribute(DMLReport.class, report);
        ca.setAttribute(TableDataSource.class, templateBook);
        // extraInfo must not be null. The progress is passed on only when it is present.
        Object pp = extraInfo.get(ESProgressPercent.ES_PROCESS_TAG);
        if (pp != null) {
            ca.setAttribute(ESProgressPercent.ES_PROCESS_TAG, pp);
        }
        ca.pushNameSpace(ParameterMapNameSpace.create(extraInfo));
        for (int i = 0; i < submiterList.size(); i++) {
            Submiter submiter = submiterList.get(i);
            try {
                // With null, no map is shared, so a submitter works on connections of its own
                // instead of ones the caller commits.
                submiter.submit(ca, isAllSheet ? allSheetConnMap : null);
            } catch (Exception e) {
                // Submitters after the failing one are not run. A submitter without a name gives a
                // message starting with "null: ".
                throw new WriteSubmitException(submiter.getName() + ": " + e.getMessage(), e)
                        .setBuiltinFail(submiter instanceof BuiltInSQLSubmiter);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (SUBMITER_TAG.equals(tagName)) {
                // An entry whose object isn't a Submiter is dropped without an error, and so is a
                // non-Verifier below.
                XMLReadable submiter = GeneralXMLTools.readXMLable(reader);
                if (submiter instanceof Submiter) {
                    submiterList.add((Submiter) submiter);
                }
            } else if (VERIFIER_TAG.equals(tagName)) {
                XMLReadable verifier = GeneralXMLTools.readXMLable(reader);
                if (verifier instanceof Verifier) {
                    verifierList.add((Verifier) verifier);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes its own wrapping element, so callers must not add one.
        writer.startTAG(XML_TAG);
        for (int i = 0; i < submiterList.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, submiterList.get(i), SUBMITER_TAG);
        }
        for (int i = 0; i < verifierList.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, verifierList.get(i), VERIFIER_TAG);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportWriteAttr cloned = (ReportWriteAttr) super.clone();
        // New lists of copied entries, so changing the copy leaves the original's lists alone.
        cloned.submiterList = new ArrayList<Submiter>();
        for (int i = 0; i < submiterList.size(); i++) {
            cloned.submiterList.add((Submiter) submiterList.get(i).clone());
        }
        cloned.verifierList = new ArrayList<Verifier>();
        for (int i = 0; i < verifierList.size(); i++) {
            cloned.verifierList.add((Verifier) verifierList.get(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof ReportWriteAttr && ComparatorUtils.equals(submiterList, ((ReportWriteAttr) obj).submiterList)
                && ComparatorUtils.equals(verifierList, ((ReportWriteAttr) obj).verifierList);
    }

    public int hashCode() {
        // Only the sizes: equal lists always have equal sizes, so this agrees with equals. Two
        // submitters and one verifier give 2 * 31 + 1 = 63.
        return submiterList.size() * 31 + verifierList.size();
    }
}
