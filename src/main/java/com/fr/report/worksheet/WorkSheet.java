package com.fr.report.worksheet;

import com.fr.main.TemplateWorkBook;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.FCloneable;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.ReportWriteAttrProvider;

/**
 * A worksheet of a template: one element case of template cells.
 */
public class WorkSheet extends AbstractECReport implements TemplateReport, TemplateElementCase {

    private static final String PRIVILEGE_TAG = "WorkSheetPrivilegeControl";
    private static final String REPORT_WRITE_ATTR_TAG = "ReportWriteAttr";

    /**
     * Static, so it exists when the block is made during the super constructor. Cells it makes are
     * template cells, which the cast in getTemplateCellElement needs.
     */
    private static final CellElementCaseCreator TEMPLATE_CELL_CREATOR = new CellElementCaseCreator() {
        public CellElement createDefaultCellElementCase() {
            return new DefaultTemplateCellElement();
        }
    };

    private WorkSheetAttr workSheetAttr;
    private LayerReportAttr layerReportAttr;
    private WorkSheetPrivilegeControl workSheetPrivilegeControl;
    private ReportWriteAttrProvider reportWriteAttr;

    public WorkSheet() {
    }

    /**
     * The roles that can't see the sheet; an empty control when none is set.
     */
    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        // When none is set, each call returns a new empty control; changes to it are not kept on
        // the sheet and writeXML writes no privilege element.
        return workSheetPrivilegeControl == null ? new WorkSheetPrivilegeControl() : workSheetPrivilegeControl;
    }

    /**
     * The template report the element case belongs to: the sheet itself.
     */
    public TemplateReport getTemplateReport() {
        return this;
    }

    /**
     * The template workbook the sheet belongs to, null when it belongs to none.
     */
    public TemplateWorkBook getTemplateWorkBook() {
        // The book must be a TemplateWorkBook or null; any other kind of book throws
        // ClassCastException here.
        return (TemplateWorkBook) getBook();
    }

    /**
     * Copies every part of the sheet but its cells into the target.
     */
    public void cloneWithoutCellCase(AbstractECReport target) throws CloneNotSupportedException {
        super.cloneWithoutCellCase(target);
    }

    protected ElementCaseBlockImplement createElementCaseBlockImplement() {
        return new ElementCaseBlockImplement(TEMPLATE_CELL_CREATOR) {
        };
    }

    /**
     * Adds the cell, replacing the cells it overlaps.
     */
    public void addCellElement(CellElement ce) {
        super.addCellElement(ce);
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        // Throws ClassCastException if a cell that isn't a TemplateCellElement was added.
        return (TemplateCellElement) getCellElement(column, row);
    }

    /**
     * How the calculated sheet is broken into columns; null when it is not.
     */
    public WorkSheetAttr getWorkSheetAttr() {
        return workSheetAttr;
    }

    public void setWorkSheetAttr(WorkSheetAttr workSheetAttr) {
        this.workSheetAttr = workSheetAttr;
    }

    /**
     * Set when the sheet is calculated in layers; null otherwise.
     */
    public LayerReportAttr getLayerReportAttr() {
        return layerReportAttr;
    }

    public void setLayerReportAttr(LayerReportAttr layerReportAttr) {
        this.layerReportAttr = layerReportAttr;
    }

    /**
     * The fill-in settings of the sheet; null when it has none.
     */
    public ReportWriteAttrProvider getReportWriteAttr() {
        return reportWriteAttr;
    }

    public void setReportWriteAttr(ReportWriteAttrProvider reportWriteAttr) {
        this.reportWriteAttr = reportWriteAttr;
    }

    /**
     * Reads the sheet, and its WorkSheetAttr and LayerReportAttr children; a ReportWriteAttr child
     * is read as the object the write module registers under that name.
     */
    public void readXML(XMLableReader reader) {
        // The super class reads its own part first; the tags below are the children only this
        // class knows.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (WorkSheetAttr.XML_TAG.equals(tagName)) {
                workSheetAttr = (WorkSheetAttr) reader.readXMLObject(new WorkSheetAttr());
            } else if (LayerReportAttr.XML_TAG.equals(tagName)) {
                layerReportAttr = (LayerReportAttr) reader.readXMLObject(new LayerReportAttr());
            } else if (REPORT_WRITE_ATTR_TAG.equals(tagName)) {
                Object writeAttr = StableFactory.createXmlObject(REPORT_WRITE_ATTR_TAG);
                // When nothing is registered under the tag, or it isn't a provider, the child is
                // skipped and the field keeps its earlier value.
                if (writeAttr instanceof ReportWriteAttrProvider) {
                    reportWriteAttr = (ReportWriteAttrProvider) reader.readXMLObject((XMLReadable) writeAttr);
                }
            } else if (PRIVILEGE_TAG.equals(tagName)) {
                // A second privilege element replaces the first rather than merging with it.
                workSheetPrivilegeControl = new WorkSheetPrivilegeControl();
                reader.readXMLObject(workSheetPrivilegeControl);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (workSheetAttr != null) {
            workSheetAttr.writeXML(writer);
        }
        if (layerReportAttr != null) {
            layerReportAttr.writeXML(writer);
        }
        // Not wrapped here: the attr writes its own ReportWriteAttr element, which readXML then
        // matches by that tag. A write attr that isn't an XMLWriter is not saved.
        if (reportWriteAttr instanceof XMLWriter) {
            ((XMLWriter) reportWriteAttr).writeXML(writer);
        }
        if (workSheetPrivilegeControl != null) {
            // Wrapped here because readXML finds the control by PRIVILEGE_TAG.
            writer.startTAG(PRIVILEGE_TAG);
            workSheetPrivilegeControl.writeXML(writer);
            writer.end();
        }
    }

    /**
     * The copy has copies of the sheet's attributes.
     */
    public Object clone() throws CloneNotSupportedException {
        WorkSheet cloned = (WorkSheet) super.clone();
        if (workSheetAttr != null) {
            cloned.workSheetAttr = (WorkSheetAttr) workSheetAttr.clone();
        }
        if (layerReportAttr != null) {
            cloned.layerReportAttr = (LayerReportAttr) layerReportAttr.clone();
        }
        if (workSheetPrivilegeControl != null) {
            cloned.workSheetPrivilegeControl = (WorkSheetPrivilegeControl) workSheetPrivilegeControl.clone();
        }
        // Only a write attr that is FCloneable is copied here.
        if (reportWriteAttr instanceof FCloneable) {
            cloned.reportWriteAttr = (ReportWriteAttrProvider) ((FCloneable) reportWriteAttr).clone();
        }
        return cloned;
    }
}
