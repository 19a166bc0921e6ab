/*
 * Tests Axis through a subclass whose glyph only records the values the axis passes to it in
 * initAxisGlyph. One test sets a custom maximum, main unit, label interval and style, then reads
 * them off the glyph. The other writes the axis under Axis.XML_TAG and reads it into a new
 * PlainAxis.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;

public class AxisTest {

    /**
     * An axis whose glyph shows what the axis gave it.
     */
    private static class PlainAxis extends Axis {
        public AxisGlyph createAxisGlyph(ChartData data) {
            Glyph glyph = new Glyph();
            initAxisGlyph(glyph);
            return glyph;
        }
    }

    /**
     * Glyph that draws nothing and has no shape; given() exposes five inherited fields in a fixed
     * order, and the assertions index them by position.
     */
    private static class Glyph extends AxisGlyph {
        public void draw(Graphics g, int resolution) {
        }

        public Shape getShape() {
            return null;
        }

        public Iterator selectableChildren() {
            return null;
        }

        Object[] given() {
            return new Object[]{maxValue, mainUnit, labelNumber, isArrowShow, isCustomMinValue};
        }
    }

    @Test
    public void customRangeAndLabelsReachTheGlyph() {
        PlainAxis axis = new PlainAxis();
        axis.setCustomMaxValue(true);
        axis.setMaxValue(new Formula("=\"2014-01-02\""));
        axis.setCustomMainUnit(true);
        axis.setMainUnit(new Formula("0.1"));
        axis.setLabelIntervalNumber(new Formula("2.7"));
        axis.setAxisStyle(22);

        // The chart data argument is null because PlainAxis ignores it.
        Glyph glyph = (Glyph) axis.createAxisGlyph(null);

        Object[] given = glyph.given();
        // a date text is counted in days since 1970-01-01
        assertEquals(16072, ((Double) given[0]).doubleValue(), 1e-9);
        assertEquals(new BigDecimal("0.1"), given[1]);
        // The label interval 2.7 reaches the glyph as the integer 2, so it is truncated, not
        // rounded.
        assertEquals(2, given[2]);
        // Arrows are expected on for axis style 22. The minimum is not custom because only the
        // maximum was marked custom.
        assertEquals(Boolean.TRUE, given[3]);
        assertEquals(Boolean.FALSE, given[4]);
    }

    @Test
    public void axisSurvivesAnXMLRoundTrip() {
        PlainAxis axis = new PlainAxis();
        axis.setTitle(new Title(new Formula("=A1")));
        axis.setCustomMinValue(true);
        axis.setMinValue(new Formula("-5"));
        axis.setFormat(new DecimalFormat("#.00"));
        axis.setTickMarkType(1);
        axis.setShowAxisLabel(false);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG(Axis.XML_TAG);
        axis.writeXML(writer);
        writer.end();
        writer.flush();
        PlainAxis read = (PlainAxis) XMLableReader.createXMLableReader(new StringReader(out.toString()))
                .readXMLObject(new PlainAxis());

        assertEquals(axis, read);
        // The title's text =A1 is also checked directly, on top of the whole-axis equality.
        assertEquals("=A1", read.getTitle().toString());
    }
}
