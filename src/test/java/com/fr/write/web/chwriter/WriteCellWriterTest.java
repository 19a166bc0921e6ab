/*
 * Checks how a fill-in report's cell writer renders cell A1 of a one-cell sheet as a td tag. The
 * engine module is started once for the class. The sheet is executed with the write actor to get
 * its write report, and a writer is built over a minimal repository. The first render must carry
 * the cell's text editor config, its value and its position. The same writer then renders A1 again
 * after the cell's data is deleted, and this time the output must change.
 */
package com.fr.write.web.chwriter;

import com.fr.base.ModuleContext;
import com.fr.form.ui.TextEditor;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;
import com.fr.write.main.WriteRWorkBook;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cells of a fill-in report written as tds of the page.
 */
public class WriteCellWriterTest {

    /**
     * Gives the writer an empty parameter map and a resolution of 96; every other getter returns
     * null.
     */
    private static final Repository REPO = new Repository() {
        public BrowserProvider getBrowser() {
            return null;
        }

        public Device getDevice() {
            return null;
        }

        public Map getReportParameterMap() {
            return Collections.EMPTY_MAP;
        }

        public HttpServletRequest getHttpServletRequest() {
            return null;
        }

        public CalculatorProvider getCalculator() {
            return null;
        }

        public String getSessionID() {
            return null;
        }

        public int getResolution() {
            return 96;
        }

        public String checkoutObject(Object source, String type) {
            return null;
        }
    };

    @BeforeClass
    public static void start() {
        ModuleContext.startModule("com.fr.report.module.EngineModule");
    }

    @Test
    public void editorCellCarriesItsConfigAndDeletedCellIsHidden() throws Exception {
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement name = new DefaultTemplateCellElement(0, 0, "pen");
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection((byte) 0);
        name.setCellExpandAttr(expand);
        name.setWidget(new TextEditor());
        sheet.addCellElement(name);
        // Executing with the write actor and no parameters gives a WriteRWorkBook, and report 0 is
        // this sheet in write form.
        WriteECReport report = ((WriteRWorkBook) new WorkBook(sheet).execute(new HashMap(), ActorFactory.getActor("write"))).getWriteReport(0);
        WriteCellWriter writer = new WriteCellWriter(REPO, 0, report);

        // The HTML is decoded so that the JSON inside the editor attribute can be matched with
        // plain quotes.
        String td = CodeUtils.attributeHtmlDecode(writer.createTDTag(new HtmlWriteCellBox(report.getWriteCellElement(0, 0), 80, 20)).toHtml());
        assertTrue(td, td.contains("editor=\"{"));
        assertTrue(td, td.contains("\"location\":\"A1\""));
        assertTrue(td, td.contains("\"value\":\"pen\""));
        assertTrue(td, td.contains("position=\"A1-0\""));
        assertTrue(td, td.contains("firstSelected=\"true\""));

        // This changes the report the writer already holds, so the next render reflects the
        // deletion.
        report.simpleDeleteData(ColumnRow.valueOf(0, 0));
        td = writer.createTDTag(new HtmlWriteCellBox(report.getWriteCellElement(0, 0), 80, 20)).toHtml();
        assertTrue(td, td.contains("class=\"del"));
        // The value must no longer appear as cell text followed by a tag.
        assertEquals(-1, td.indexOf("pen<"));
    }
}
