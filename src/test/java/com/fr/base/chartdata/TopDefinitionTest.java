/*
 * Checks that a TopDefinition's top category and series counts and its two discard flags come back
 * unchanged after being written as XML under the filter-definition tag and read back through the
 * generic reader.
 */
package com.fr.base.chartdata;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class TopDefinitionTest {

    /**
     * Concrete subclass with an empty formula hook and no dependencies, so the test exercises only
     * the state inherited from TopDefinition.
     */
    public static class Top extends TopDefinition {
        public void modDefinitionFormulaString(MOD_COLUMN_ROW moded) {
        }

        public String[] dependence(CalculatorProvider ca) {
            return new String[0];
        }
    }

    @Test
    public void topCountsAndDiscardFlagsSurviveAnXMLRoundTrip() {
        Top top = new Top();
        top.setTopCate(3);
        top.setTopSeries(2);
        top.setDiscardOtherSeries(true);
        top.setDiscardNullCate(true);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        GeneralXMLTools.writeXMLable(writer, top, FilterDefinition.XML_TAG);
        writer.flush();
        // The series count of 2 is expected under the attribute name topValue.
        assertTrue(out.toString().contains("topValue=\"2\""));
        Object read = GeneralXMLTools.readXMLable(XMLableReader.createXMLableReader(new StringReader(out.toString())));

        // A distinct object that still compares equal shows the value was rebuilt from the XML
        // rather than handed back.
        assertNotSame(top, read);
        assertEquals(top, read);
    }
}
