/*
 * Builds a map description from XML. readXML runs on the element's attributes, which give the name
 * and version, and once for each child node. An Image child is decoded from base64 into the
 * picture, and each ShapeValue child is parsed into a MapShapeValue kept under its name. The order
 * of shape names is preserved for callers such as MapPlotGlyph, which walk them to output paths.
 */
package com.fr.chart.chartglyph;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A map: its picture, its version and its named shapes.
 * In XML: {@code <MapAttr name="..." versionID="..."><Image>base64 png</Image><ShapeValue .../>...</MapAttr>}.
 */
public class MapAttr implements XMLReadable {

    public static final String XML_TAG = "MapAttr";

    private String name;
    private String versionID;
    private Image mapImage;
    /**
     * Keeps document order. A repeated shape name replaces the earlier value but keeps the
     * position where that name was first read.
     */
    private Map shapeValues = new LinkedHashMap();

    public String getName() {
        return name;
    }

    public String getVersionID() {
        return versionID;
    }

    public Image getMapImage() {
        return mapImage;
    }

    /**
     * The names of the shapes, in the order they were read.
     */
    public Iterator shapeValuesIterator() {
        return shapeValues.keySet().iterator();
    }

    public MapShapeValue getShapeValue(String shapeName) {
        return (MapShapeValue) shapeValues.get(shapeName);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
            versionID = reader.getAttrAsString("versionID", null);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Image".equals(tagName)) {
                String text = reader.getElementValue();
                // Missing or blank text leaves any image already read in place.
                if (text != null && text.trim().length() > 0) {
                    try {
                        // The MIME decoder accepts line breaks inside the text. ImageIO.read
                        // returns null when no image reader recognises the bytes.
                        mapImage = ImageIO.read(new ByteArrayInputStream(
                                java.util.Base64.getMimeDecoder().decode(text.trim())));
                    } catch (IOException e) {
                        // Bytes that cannot be read as an image leave the map without a picture
                        // instead of stopping the read.
                        mapImage = null;
                    }
                }
            } else if (MapShapeValue.XML_TAG.equals(tagName)) {
                MapShapeValue shapeValue = (MapShapeValue) reader.readXMLObject(new MapShapeValue());
                shapeValues.put(shapeValue.getName(), shapeValue);
            }
        }
    }
}
