/*
 * Round-trip XML tests for chart parts: an alert line value, a line marker icon and map hot-area
 * colours, each written with its own writeXML and read into a new instance. One test reads the
 * older form of an alert value, where line colour and style sit together in an AttrLine element.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.base.background.AreaColor;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.MapHotAreaColor;
import com.fr.chart.chartglyph.RoundMarker;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.Font;
import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChartXMLTest {

    private static String write(XMLable xmlable) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        xmlable.writeXML(writer);
        writer.flush();
        return out.toString();
    }

    /**
     * Returns what readXMLObject returns; the tests cast it to the type of the object passed in.
     */
    private static Object read(String xml, XMLable into) {
        return XMLableReader.createXMLableReader(new StringReader(xml)).readXMLObject(into);
    }

    @Test
    public void alertValueSurvivesAnXMLRoundTrip() {
        ChartAlertValue alert = new ChartAlertValue(new Formula("=SUM(A1:A3)"));
        alert.setAlertPaneSelectName("limit");
        alert.setAlertPosition(3);
        alert.setAlertLineAlpha(0.5f);
        alert.setLineColor(new AttrColor(Color.GREEN));
        alert.setLineStyle(new AttrLineStyle(2));
        alert.setAlertFont(FRFont.getInstance("Serif", Font.BOLD, 14));

        String xml = write(alert);
        ChartAlertValue read = (ChartAlertValue) read(xml, new ChartAlertValue());

        assertEquals(alert, read);
        // The formula keeps its leading = in its content.
        assertEquals("=SUM(A1:A3)", read.getAlertValueFormula().getContent());
    }

    @Test
    public void alertValueReadsTheOldCombinedLineElement() {
        // Old layout: the colour is an RGB int and the style a number on one Attr inside AttrLine,
        // with no position attribute.
        String xml = "<ChartAlertValue><Attr name=\"old\"/>"
                + "<AttrLine><Attr lineColor=\"" + Color.ORANGE.getRGB() + "\" lineStyle=\"3\"/></AttrLine>"
                + "</ChartAlertValue>";
        ChartAlertValue read = (ChartAlertValue) read(xml, new ChartAlertValue());

        assertEquals(new AttrColor(Color.ORANGE), read.getLineColor());
        assertEquals(new AttrLineStyle(3), read.getLineStyle());
        // without the attribute the position is 2, not the new object's 4
        assertEquals(2, read.getAlertPosition());
    }

    @Test
    public void lineMarkerIconKeepsItsMarkerAndBackground() {
        RoundMarker marker = new RoundMarker();
        marker.setSize(6);
        marker.setBackground(ColorBackground.getInstance(Color.RED));
        LineMarkerIcon icon = new LineMarkerIcon(ColorBackground.getInstance(Color.BLUE), 1, marker);
        icon.setAlpha(0.8f);

        LineMarkerIcon read = (LineMarkerIcon) read(write(icon), new LineMarkerIcon());

        assertEquals(icon, read);
        assertTrue(read.getMarker() instanceof RoundMarker);
    }

    @Test
    public void hotAreaColorsKeepTheirCustomBands() {
        MapHotAreaColor hot = new MapHotAreaColor();
        hot.setUseType(MapHotAreaColor.CUSTOM);
        // The bands are added out of order: 50 to 100 in red, then 0 to 50 in yellow.
        hot.addAreaColor(new AreaColor(50, 100, Color.RED));
        hot.addAreaColor(new AreaColor(0, 50, Color.YELLOW));

        MapHotAreaColor read = (MapHotAreaColor) read(write(hot), new MapHotAreaColor());

        assertEquals(hot, read);
        // 75 falls in the 50 to 100 band, while 120 lies outside every band and gives white.
        assertEquals(Color.RED, read.getColorWithValue(75));
        assertEquals(Color.WHITE, read.getColorWithValue(120));
        // Label index 1 is the 0 to 50 band, the second one added, written as its bounds joined by
        // --.
        assertEquals("0--50", read.getLabelWithInt(1));
    }
}
