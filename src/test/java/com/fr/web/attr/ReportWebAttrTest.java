/*
 * Checks that ReportWebAttr survives an XML round trip and how it reads older or default content.
 * The write helper serializes an attribute object into a string, and the read helper fills a new
 * ReportWebAttr from such a string. The first test sets most parts and compares them after
 * reading; the second checks that a white background is omitted, reads a hand-written older
 * document, and checks that a clone does not share its toolbar managers with the original.
 */
package com.fr.web.attr;

import com.fr.base.background.ColorBackground;
import com.fr.form.ui.Button;
import com.fr.form.ui.ToolBar;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebWrite;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedFrozenColumnRow;
import org.junit.Test;

import java.awt.Color;
import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class ReportWebAttrTest {

    private static ReportWebAttr read(String xml) {
        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(xml));
        // readXMLObject returns the object it filled, so the new ReportWebAttr comes back with the
        // read values.
        return (ReportWebAttr) reader.readXMLObject(new ReportWebAttr());
    }

    private static String write(ReportWebAttr attr) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        attr.writeXML(writer);
        writer.flush();
        return out.toString();
    }

    @Test
    public void xmlRoundTrip() {
        ReportWebAttr attr = new ReportWebAttr();
        attr.setTitle("Sales");
        Printer printer = new Printer();
        printer.setPrinters(new String[]{"hall", "office"});
        attr.setPrinter(printer);
        ToolBarManager manager = new ToolBarManager();
        manager.setPosition(ToolBarManager.BOTTOM);
        ToolBar toolBar = new ToolBar();
        toolBar.addWidget(new Button("Print"));
        AppendRowButton append = new AppendRowButton();
        // The fixed cell B3 and the count 2 give the append-row button non-default values that
        // must survive the round trip.
        append.setFixCell(ColumnRow.valueOf("B3"));
        append.setCount(2);
        toolBar.addWidget(append);
        manager.setToolBar(toolBar);
        WebPage page = new WebPage();
        page.setToolBarManagers(new ToolBarManager[]{manager});
        attr.setWebPage(page);
        attr.setWebWrite(new WebWrite());
        attr.setBackground(ColorBackground.getInstance(Color.red));
        attr.addCSSImport("a.css");
        attr.addJSImport("a.js");
        attr.setCacheValidateTime(60);

        ReportWebAttr read = read(write(attr));
        assertEquals("Sales", read.getTitle());
        assertArrayEquals(new String[]{"hall", "office"}, read.getPrinter().getPrinters());
        assertEquals(page, read.getWebPage());
        assertEquals(new WebWrite(), read.getWebWrite());
        // No WebView was set, so none is read back.
        assertNull(read.getWebView());
        assertEquals(ColorBackground.getInstance(Color.red), read.getBackground());
        assertEquals("a.css", read.getCSSImport(0));
        assertEquals("a.js", read.getJSImport(0));
        assertEquals(60, read.getCacheValidateTime());
    }

    @Test
    public void defaultsAndOldTagsWhenRead() throws Exception {
        ReportWebAttr attr = new ReportWebAttr();
        attr.setBackground(ColorBackground.getInstance(Color.white));
        // A white background is left out of the XML.
        assertFalse(write(attr).contains("Background"));

        // The title holds only a blank, and the tags ToolbarManager and FrozenColumnRow form the
        // older document being read.
        ReportWebAttr read = read("<ReportWebAttr><Title> </Title>"
                + "<ToolbarManager position=\"1\"><ToolBar/></ToolbarManager>"
                + "<FrozenColumnRow frozenColumnRow=\"B3\"/></ReportWebAttr>");
        // A blank title reads as no title.
        assertNull(read.getTitle());
        assertEquals(ToolBarManager.BOTTOM, read.getWebPage().getToolBarManagers()[0].getPosition());
        // The frozen cell is not stored in the attribute; it goes into the shared holder, where it
        // stays after reading.
        assertEquals(ColumnRow.valueOf("B3"), SynchronizedFrozenColumnRow.getSynchronizedFrozenColumnRow());
        // The document has no WebWrite element, yet a default WebWrite is read.
        assertEquals(new WebWrite(), read.getWebWrite());

        // the copy's parts are its own
        ReportWebAttr cloned = (ReportWebAttr) read.clone();
        cloned.getWebPage().getToolBarManagers()[0].setPosition(ToolBarManager.TOP);
        // Moving the copy's first toolbar to the top leaves the original at the bottom.
        assertEquals(ToolBarManager.BOTTOM, read.getWebPage().getToolBarManagers()[0].getPosition());
    }
}
