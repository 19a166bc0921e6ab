/*
 * Checks CellGUIAttr on three points. An XML write and read keeps the changed fields equal. Older
 * row-height attributes are mapped onto the adjust mode. Tooltip text goes through a column-row
 * change only when it is a formula. The read helper parses an XML string into a new attribute.
 */
package com.fr.report.cell.cellattr;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CellGUIAttrTest {

    @Test
    public void changedFlagsAndTextsSurviveAnXMLRoundTrip() {
        CellGUIAttr attr = new CellGUIAttr();
        attr.setAdjustMode(2);
        attr.setPrintContent(false);
        attr.setShowAsImage(true);
        attr.setTooltipText("a < b");
        attr.setFileName("photo.png");

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // No root tag is opened first, and the output still reads back equal.
        attr.writeXML(writer);
        writer.flush();
        CellGUIAttr read = new CellGUIAttr();
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);

        assertEquals(attr, read);
        assertTrue(read.needFitWidth(0));
        assertFalse(read.needFitHeight(1));
    }

    @Test
    public void oldRowHeightAttributesGiveWayToAdjustmode() {
        // Each older attribute set is expected to give the mode shown, and an explicit adjustmode
        // wins over autoRowHeight.
        assertEquals(3, read("<CellGUIAttr autoAdjustRowHeight=\"1\"/>").getAdjustMode());
        assertEquals(1, read("<CellGUIAttr autoRowHeight=\"false\"/>").getAdjustMode());
        assertEquals(0, read("<CellGUIAttr autoRowHeight=\"false\" trueRowHeight=\"false\"/>").getAdjustMode());
        assertEquals(2, read("<CellGUIAttr autoRowHeight=\"false\" adjustmode=\"2\"/>").getAdjustMode());
        // visible="false" wins over previewContent="true".
        assertFalse(read("<CellGUIAttr previewContent=\"true\" visible=\"false\"/>").isPreviewContent());
    }

    @Test
    public void onlyFormulaTooltipsFollowAColumnRowChange() {
        // The stub drops the first character before replacing. For "=A1+1" it returns "A2+1", so
        // the final "=A2+1" shows that modColumnRow passes the text without its leading "=" and
        // adds the "=" back.
        MOD_COLUMN_ROW mod = new MOD_COLUMN_ROW() {
            public String mod_fm_statement(String statement) {
                return statement.substring(1).replace("A1", "A2");
            }
        };
        CellGUIAttr attr = new CellGUIAttr();
        attr.setTooltipText("=A1+1");
        attr.modColumnRow(mod);
        assertEquals("=A2+1", attr.getTooltipText());

        // Without a leading "=" the text is not treated as a formula and stays unchanged.
        attr.setTooltipText("A1");
        attr.modColumnRow(mod);
        assertEquals("A1", attr.getTooltipText());
    }

    private static CellGUIAttr read(String xml) {
        CellGUIAttr attr = new CellGUIAttr();
        XMLableReader.createXMLableReader(new StringReader(xml)).readXMLObject(attr);
        return attr;
    }
}
