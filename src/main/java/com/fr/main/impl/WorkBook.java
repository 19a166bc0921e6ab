/*
 * Keeps a template workbook as parallel lists of sheet names and reports, kept in step by
 * addReport, plus table data by name in insertion order and optional web settings. addReport also
 * points each report of the two known kinds back to this book. execute passes the book to the
 * executer the actor creates. XML is written as TableDataMap, then ReportWebAttr, then one Report
 * per sheet; readXML takes these elements in any order and adds reports as they come. A clone
 * copies the reports but shares the table data objects.
 */
package com.fr.main.impl;

import com.fr.base.TableData;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A template workbook: its sheets with their names, in order, the table data they share by name,
 * and its web settings. Executing it with an actor gives the result book of that actor.
 */
public class WorkBook implements TemplateWorkBook {

    private static final String REPORT_TAG = "Report";
    private static final String TABLE_DATA_MAP_TAG = "TableDataMap";
    private static final String TABLE_DATA_TAG = "TableData";
    private static final String WEB_ATTR_TAG = "ReportWebAttr";

    /**
     * Parallel with reports: index i of each belongs to the same sheet, and only addReport adds to
     * them, so their lengths stay equal.
     */
    private List<String> names = new ArrayList<String>();
    private List<TemplateReport> reports = new ArrayList<TemplateReport>();
    private Map<String, TableData> tableDataMap = new LinkedHashMap<String, TableData>();
    private ReportWebAttr reportWebAttr;

    public WorkBook() {
    }

    /**
     * A book of the one report, named "sheet1".
     */
    public WorkBook(TemplateReport report) {
        addReport(report);
    }

    public void addReport(TemplateReport report) {
        // The default name comes from the count before adding: with two reports the next is
        // "sheet3". Names already taken are not avoided; after addReport("sheet2", r) on an empty
        // book the next default is also "sheet2".
        addReport("sheet" + (reports.size() + 1), report);
    }

    /**
     * Adds the report under the name, after the others; the report belongs to this book then.
     */
    public void addReport(String name, TemplateReport report) {
        names.add(name);
        reports.add(report);
        // Reports of other kinds are added without being told their book.
        if (report instanceof AbstractECReport) {
            ((AbstractECReport) report).setBook(this);
        } else if (report instanceof PolyWorkSheet) {
            ((PolyWorkSheet) report).setBook(this);
        }
    }

    public int getReportCount() {
        return reports.size();
    }

    public Report getReport(int index) {
        return reports.get(index);
    }

    public TemplateReport getTemplateReport(int index) {
        return reports.get(index);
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

    public TableData getTableData(String name) {
        return tableDataMap.get(name);
    }

    /**
     * Keeps the table data under the name, replacing the one kept under it.
     */
    public void putTableData(String name, TableData tableData) {
        // A null name is kept as a key too, as LinkedHashMap allows; readXML passes null when the
        // name attribute is missing.
        tableDataMap.put(name, tableData);
    }

    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        // The actor picks the executer for its kind of result, then runs it with itself.
        return actor.createWorkBookExecuter(this, parameterMap).execute(actor);
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are handled; the book's own element needs nothing here.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if (REPORT_TAG.equals(tagName)) {
            String name = reader.getAttrAsString("name", null);
            XMLReadable report = GeneralXMLTools.readXMLable(reader);
            // A read object that is not a TemplateReport is dropped without error, so the sheet
            // does not appear.
            if (report instanceof TemplateReport) {
                addReport(name, (TemplateReport) report);
            }
        } else if (TABLE_DATA_MAP_TAG.equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && TABLE_DATA_TAG.equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", null);
                        XMLReadable tableData = GeneralXMLTools.readXMLable(reader);
                        if (tableData instanceof TableData) {
                            putTableData(name, (TableData) tableData);
                        }
                    }
                }
            });
        } else if (WEB_ATTR_TAG.equals(tagName)) {
            // The result of reading into a new ReportWebAttr is cast and replaces any setting read
            // before.
            reportWebAttr = (ReportWebAttr) reader.readXMLObject(new ReportWebAttr());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // An empty map writes no TableDataMap element at all.
        if (!tableDataMap.isEmpty()) {
            writer.startTAG(TABLE_DATA_MAP_TAG);
            for (Map.Entry<String, TableData> entry : tableDataMap.entrySet()) {
                // Table data that cannot write itself is left out, so it is lost on a write
                // followed by a read.
                if (entry.getValue() instanceof XMLWriter) {
                    writer.startTAG(TABLE_DATA_TAG).attr("name", entry.getKey()).attr("class", entry.getValue().getClass().getName());
                    ((XMLWriter) entry.getValue()).writeXML(writer);
                    writer.end();
                }
            }
            writer.end();
        }
        if (reportWebAttr != null) {
            writer.startTAG(WEB_ATTR_TAG);
            reportWebAttr.writeXML(writer);
            writer.end();
        }
        for (int i = 0; i < reports.size(); i++) {
            // The class attribute records the concrete report type so it can be built again on
            // read.
            writer.startTAG(REPORT_TAG).attr("name", names.get(i)).attr("class", reports.get(i).getClass().getName());
            ((XMLWriter) reports.get(i)).writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WorkBook cloned = (WorkBook) super.clone();
        // Fresh lists, because super.clone would share this book's lists and the clone's addReport
        // would then add to them.
        cloned.names = new ArrayList<String>();
        cloned.reports = new ArrayList<TemplateReport>();
        for (int i = 0; i < reports.size(); i++) {
            // Going through addReport sets each copied report's book to the clone, not to this
            // book.
            cloned.addReport(names.get(i), (TemplateReport) reports.get(i).clone());
        }
        // A new map holding the same table data objects: putting into the clone leaves this book's
        // map alone, but the table data themselves are shared.
        cloned.tableDataMap = new LinkedHashMap<String, TableData>(tableDataMap);
        return cloned;
    }
}
