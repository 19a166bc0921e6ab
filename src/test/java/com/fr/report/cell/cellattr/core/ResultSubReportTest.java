/*
 * Checks that a ResultSubReport written to XML records the class of its workbook, and that reading
 * it back creates a workbook of that same class, which is shown by writing the read object out
 * again.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.main.workbook.PageRWorkBook;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertTrue;

public class ResultSubReportTest {

    /**
     * Public and static with a default constructor, which creating an instance by class name
     * requires.
     */
    public static class OtherBook extends PageRWorkBook {
    }

    @Test
    public void readXMLMakesTheWorkbookOfTheWrittenClass() {
        ResultSubReport original = new ResultSubReport(new OtherBook());
        StringWriter xml = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(xml);
        writer.startTAG("ResultSubReport");
        original.writeXML(writer);
        writer.end();
        writer.flush();

        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(xml.toString()));
        ResultSubReport read = (ResultSubReport) reader.readXMLObject(new ResultSubReport());

        StringWriter out = new StringWriter();
        XMLPrintWriter again = XMLPrintWriter.create(out);
        read.writeXML(again);
        again.flush();
        // The class name in the second output shows the read workbook is an OtherBook and not the
        // default type.
        assertTrue(out.toString(), out.toString().contains("class=\"" + OtherBook.class.getName() + "\""));
    }
}
