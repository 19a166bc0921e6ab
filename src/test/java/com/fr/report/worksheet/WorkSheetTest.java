/*
 * Checks that a worksheet written to XML and read back keeps its cells, cell attributes, column
 * width, float element, report settings and header. The sheet is written inside a Report element
 * followed by the shared style list, and a new WorkSheet is filled from that text through an
 * XMLReadable wrapper. Each assertion then compares one written part with what was read.
 */
package com.fr.report.worksheet;

import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.data.condition.FormulaCondition;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cell.cellattr.core.RichText;
import com.fr.report.cell.cellattr.core.RichTextConverter;
import com.fr.report.core.ReportHF;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;
import org.junit.Test;

import java.awt.Font;
import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class WorkSheetTest {

    @Test
    public void xmlRoundTripKeepsCellsAndTheirAttributesSettingsAndHeader() {
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(2, 1, "title");
        // The italic Dialog 14 font, the expand direction and the highlight condition give the
        // cell attributes that the equality check below must find again.
        cell.setStyle(Style.DEFAULT_STYLE.deriveFRFont(FRFont.getInstance("Dialog", Font.ITALIC, 14)));
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection((byte) 1);
        cell.setCellExpandAttr(expand);
        cell.setHighlightGroup(new HighlightGroup(new Highlight[]{new DefaultHighlight("big", new FormulaCondition("$$ > 10"))}));
        sheet.addCellElement(cell);
        sheet.setCellValue(0, 3, Double.valueOf(2.5));
        // The bold tag becomes a bold run followed by a plain run of text.
        sheet.setCellValue(1, 0, RichTextConverter.html2RichText("<p><b>bold</b>plain</p>"));
        sheet.setColumnWidth(2, FU.getInstance(8000));
        // Per the assertions, 500 comes back as the float element's height and float as its value.
        FloatElement floatElement = new FloatElement("logo", FU.getInstance(700), FU.getInstance(500), "float");
        floatElement.setLeftDistance(FU.getInstance(100));
        sheet.addFloatElement(floatElement);
        ReportSettings settings = new ReportSettings();
        settings.setHeaderHeight(FU.getInstance(300));
        sheet.setReportSettings(settings);
        sheet.setHeader(0, new ReportHF());

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Report");
        sheet.writeXML(writer);
        // The shared style list is written into the same Report element after the sheet, so the
        // cell style can be found again on reading.
        SynchronizedStyleList.getSynchronizedStyleList().xmlizeStyleList(writer);
        // end closes the open Report tag and flush pushes everything into the StringWriter before
        // its text is taken.
        writer.end();
        writer.flush();

        final WorkSheet read = new WorkSheet();
        // read is final so the anonymous reader can fill it.
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                read.readXML(reader);
            }
        });
        assertEquals(cell, read.getTemplateCellElement(2, 1));
        assertEquals(Double.valueOf(2.5), read.getCellValue(0, 3));
        RichText richText = (RichText) read.getCellValue(1, 0);
        // The two runs join into boldplain, and the first character keeps the bold font.
        assertEquals("boldplain", richText.getContent());
        assertTrue(richText.charIterator().next().getFont().isBold());
        assertEquals(8000, read.getColumnWidth(2).toFU());
        assertEquals(300, read.getReportSettings().getHeaderHeight().toFU());
        FloatElement readFloat = read.getFloatElement("logo");
        assertEquals("float", readFloat.getValue());
        assertEquals(100, readFloat.getLeftDistance().toFU());
        assertEquals(500, readFloat.getHeight().toFU());
        assertNotNull(read.getHeader(0));
    }
}
