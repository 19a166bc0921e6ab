package com.fr.chart.chartglyph;

import com.fr.general.FRLogger;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Makes markers by their type name, and reads and writes them as &lt;Marker&gt; elements.
 */
public class MarkerFactory {

    private MarkerFactory() {
    }

    /**
     * A new marker of the type, such as "RoundMarker"; a NullMarker for an unknown type.
     */
    public static Marker createMarker(String markerType) {
        // These names must match what each marker's getMarkerType returns, or written markers come
        // back as NullMarker.
        if ("RoundMarker".equals(markerType)) {
            return new RoundMarker();
        } else if ("SquareMarker".equals(markerType)) {
            return new SquareMarker();
        } else if ("TriangleMarker".equals(markerType)) {
            return new TriangleMarker();
        }
        // Asking for "NullMarker" is not logged. Any other unknown type, null included, is logged
        // and still gives a NullMarker.
        if (!"NullMarker".equals(markerType)) {
            FRLogger.getLogger().error("Unknown marker type: " + markerType);
        }
        return new NullMarker();
    }

    /**
     * Reads the marker of the current &lt;Marker&gt; element, its type named by "markerType".
     */
    public static Marker readMarker(XMLableReader reader) {
        // An element without markerType gives a NullMarker, with no error logged.
        Marker marker = createMarker(reader.getAttrAsString("markerType", "NullMarker"));
        reader.readXMLObject(marker);
        return marker;
    }

    public static void writeMarker(XMLPrintWriter writer, Marker marker) {
        // Writes the type that readMarker uses to pick the class, then lets the marker write its
        // children inside the element.
        writer.startTAG("Marker").attr("markerType", marker.getMarkerType());
        marker.writeXML(writer);
        writer.end();
    }
}
