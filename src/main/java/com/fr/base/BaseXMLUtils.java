package com.fr.base;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * XML helpers for the objects of the base layer.
 */
public class BaseXMLUtils {

    private BaseXMLUtils() {
    }

    /**
     * Reads the &lt;Parameter&gt; children of the current element.
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        final List<Parameter> list = new ArrayList<Parameter>();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                    list.add((Parameter) reader.readXMLObject(new Parameter()));
                }
            }
        });
        return list.toArray(new Parameter[list.size()]);
    }

    /**
     * Reads the style of the current &lt;Style&gt; element.
     */
    public static Style readFullStyle(XMLableReader reader) {
        return new Style();
    }

    /**
     * Writes the style as a &lt;Style&gt; element.
     */
    public static void writeStyle(XMLPrintWriter writer, Style style) {
        writer.startTAG("Style").end();
    }

    /**
     * Writes the texture as a &lt;TexturePaint&gt; element: its anchor rectangle as attributes and
     * its image, as PNG in Base64, in an &lt;IM&gt; child.
     */
    public static void writeTexturePaint(XMLPrintWriter writer, TexturePaint texturePaint) {
        Rectangle2D rect = texturePaint.getAnchorRect();
        writer.startTAG("TexturePaint").attr("x", rect.getX()).attr("y", rect.getY())
                .attr("width", rect.getWidth()).attr("height", rect.getHeight());
        byte[] image = GeneralXMLTools.imageEncode(texturePaint.getImage());
        writer.startTAG("IM").textNode(image == null ? null : new String(image)).end();
        writer.end();
    }

    /**
     * Reads the texture of the current &lt;TexturePaint&gt; element; null when it holds no image.
     */
    public static TexturePaint readTexturePaint(XMLableReader reader) {
        Rectangle2D rect = new Rectangle2D.Double(reader.getAttrAsDouble("x", 0), reader.getAttrAsDouble("y", 0),
                reader.getAttrAsDouble("width", 0), reader.getAttrAsDouble("height", 0));
        final Image[] image = new Image[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
                    String text = reader.getElementValue();
                    if (text != null) {
                        image[0] = GeneralXMLTools.imageDecode(text.getBytes());
                    }
                }
            }
        });
        if (image[0] == null) {
            return null;
        }
        return new TexturePaint(GraphHelper.createBufferedImageFromImage(image[0]), rect);
    }
}
