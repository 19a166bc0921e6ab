/*
 * Holds a calculated workbook as parallel name and report lists kept in step by addReport and
 * removeReport, with the parameters the calculation used and optional web and export settings.
 * generateReportPageSet cuts each report into pages and chains the page sets in report order. XML
 * round-trips only the reports; parameters and settings are not written or read.
 */
package com.fr.main.workbook;

import com.fr.base.TableData;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.io.attr.ReportExportAttr;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.pageset.PageSetChain;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The result of calculating a workbook for paged viewing: its calculated reports with their
 * names, in order. In XML each report is a Report element naming it and its class. A result
 * keeps no table data.
 */
public class PageRWorkBook implements PageWorkBook {

    private static final String REPORT_TAG = "Report";

    /**
     * Parallel with reports: index i of each belongs to the same sheet.
     */
    private List<String> names = new ArrayList<String>();
    private List<ECReport> reports = new ArrayList<ECReport>();
    private ReportWebAttr reportWebAttr;
    private ReportExportAttr reportExportAttr;
    private Map executeParameters;

    public PageRWorkBook() {
        // With this constructor getExecuteParameters gives an empty map rather than null.
        this(new HashMap());
    }

    /**
     * An empty book of a calculation with the parameters.
     */
    public PageRWorkBook(Map executeParameters) {
        // The map is kept as given, not copied, so the caller's later changes show here.
        this.executeParameters = executeParameters;
    }

    public Map getExecuteParameters() {
        return executeParameters;
    }

    /**
     * Adds the calculated report under the name, after the others.
     */
    public void addReport(String name, ECReport report) {
        names.add(name);
        reports.add(report);
    }

    public void removeReport(int index) {
        // Both lists drop the same index so they stay in step; an index out of range throws from
        // the first remove, before either list changes.
        names.remove(index);
        reports.remove(index);
    }

    public int getReportCount() {
        return reports.size();
    }

    public Report getReport(int index) {
        return reports.get(index);
    }

    public ResultReport getResultReport(int index) {
        // A report that is not a ResultReport makes this cast throw ClassCastException.
        return (ResultReport) reports.get(index);
    }

    public String getReportName(int index) {
        return names.get(index);
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    /**
     * Each report that can be cut into pages is cut on its paper; the others give no pages.
     */
    public PageSetProvider generateReportPageSet(List paperSettingList) {
        PageSetProvider[] pageSets = new PageSetProvider[reports.size()];
        for (int i = 0; i < reports.size(); i++) {
            // The i-th paper setting is used when the list has one; a null list, a short list or a
            // null entry falls back to the report's own paper. With one entry for three reports,
            // report 0 uses it and reports 1 and 2 use their own.
            PaperSettingProvider paperSetting = paperSettingList != null && i < paperSettingList.size()
                    ? (PaperSettingProvider) paperSettingList.get(i) : null;
            ECReport report = reports.get(i);
            if (paperSetting == null && report.getReportSettings() != null) {
                paperSetting = report.getReportSettings().getPaperSetting();
            }
            // A report that is not a ResultReport gets an empty page set, which keeps each
            // report's position in the chain.
            pageSets[i] = report instanceof ResultReport
                    ? ((ResultReport) report).generateReportPageSet(paperSetting) : PageSetProvider.EMPTY_PAGE;
        }
        return new PageSetChain(pageSets);
    }

    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        this.reportExportAttr = reportExportAttr;
    }

    public TableData getTableData(String name) {
        return null;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && REPORT_TAG.equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            XMLReadable report = GeneralXMLTools.readXMLable(reader);
            // A read object that is not an ECReport is dropped without error.
            if (report instanceof ECReport) {
                addReport(name, (ECReport) report);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < reports.size(); i++) {
            writer.startTAG(REPORT_TAG).attr("name", names.get(i)).attr("class", reports.get(i).getClass().getName());
            reports.get(i).writeXML(writer);
            writer.end();
        }
    }

    /**
     * The copy has copies of the reports.
     */
    public Object clone() throws CloneNotSupportedException {
        PageRWorkBook cloned = (PageRWorkBook) super.clone();
        // The names can share their strings, while each report is cloned; the parameter map and
        // the settings stay shared with this book.
        cloned.names = new ArrayList<String>(names);
        cloned.reports = new ArrayList<ECReport>();
        for (int i = 0; i < reports.size(); i++) {
            cloned.reports.add((ECReport) reports.get(i).clone());
        }
        return cloned;
    }
}
