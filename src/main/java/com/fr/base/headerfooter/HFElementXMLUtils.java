/*
 * Converts header and footer elements to and from XML. readXML takes the element's tag, collects
 * its font and image from the children, then builds the element the tag names. writeXML writes the
 * tag from the element's class name, with the attributes and children readXML expects. Date and
 * time formats travel as patterns, so only a SimpleDateFormat survives a round trip.
 */
package com.fr.base.headerfooter;

import com.fr.base.BaseXMLUtils;
import com.fr.general.FRFont;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Reads and writes header and footer elements: one element per kind, named after its class, with
 * its font in an &lt;FRFont&gt; child and an image, as PNG in Base64, in an &lt;IM&gt; child.
 */
public class HFElementXMLUtils {

    private HFElementXMLUtils() {
    }

    /**
     * Reads the element the reader is on; null for a tag that names no kind of element.
     */
    public static HFElement readXML(XMLableReader reader) {
        // Taken before readXMLObject walks the children, so the element built below is chosen by
        // its own tag.
        String tagName = reader.getTagName();
        // One-element arrays let the anonymous reader below store the font and image it finds,
        // because it cannot assign the method's locals.
        final FRFont[] font = new FRFont[1];
        final Image[] image = new Image[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Only child nodes are looked at, and a child tag other than FRFont or IM is
                // ignored.
                if (!reader.isChildNode()) {
                    return;
                }
                if ("FRFont".equals(reader.getTagName())) {
                    font[0] = BaseXMLUtils.readFRFont(reader);
                } else if ("IM".equals(reader.getTagName())) {
                    String text = reader.getElementValue();
                    // An empty or missing IM text leaves the image null; an ImageHFElement then
                    // has size 0 and paints nothing.
                    if (text != null && text.length() > 0) {
                        image[0] = GeneralXMLTools.imageDecode(text.getBytes());
                    }
                }
            }
        });
        if ("TextHFElement".equals(tagName)) {
            // A missing text attribute gives an empty text while a missing formula stays null; a
            // missing FRFont child passes null, which the TextHFElement constructor turns into the
            // default font.
            return new TextHFElement(reader.getAttrAsString("text", ""), font[0]);
        } else if ("FormulaHFElement".equals(tagName)) {
            return new FormulaHFElement(reader.getAttrAsString("formula", null), font[0]);
        } else if ("PageNumberHFElement".equals(tagName)) {
            return new PageNumberHFElement(font[0]);
        } else if ("NumberOfPageHFElement".equals(tagName)) {
            return new NumberOfPageHFElement(font[0]);
        } else if ("DateHFElement".equals(tagName)) {
            return new DateHFElement(font[0], readFormat(reader));
        } else if ("TimeHFElement".equals(tagName)) {
            return new TimeHFElement(font[0], readFormat(reader));
        } else if ("ImageHFElement".equals(tagName)) {
            return new ImageHFElement(image[0]);
        } else if ("NewLineHFElement".equals(tagName)) {
            return new NewLineHFElement();
        }
        // Any tag not listed reads as null, including the tag writeXML gives a subclass of these
        // elements.
        return null;
    }

    private static DateFormat readFormat(XMLableReader reader) {
        // For example, format="HH:mm" gives a SimpleDateFormat with that pattern; no attribute
        // gives null, which TimeHFElement replaces with the locale's time format.
        String pattern = reader.getAttrAsString("format", null);
        return pattern == null ? null : new SimpleDateFormat(pattern);
    }

    /**
     * Writes the element; a date format that is not a pattern is not written, and reads back as
     * the locale's format.
     */
    public static void writeXML(XMLPrintWriter writer, HFElement hfElement) {
        // The class's simple name is the tag readXML switches on.
        writer.startTAG(hfElement.getClass().getSimpleName());
        if (hfElement instanceof FormulaHFElement) {
            writer.attr("formula", ((FormulaHFElement) hfElement).getFormulaContent());
        } else if (hfElement instanceof DateHFElement) {
            DateFormat format = ((DateHFElement) hfElement).getDateFormat();
            if (format instanceof SimpleDateFormat) {
                writer.attr("format", ((SimpleDateFormat) format).toPattern());
            }
        } else if (hfElement.getClass() == TextHFElement.class) {
            writer.attr("text", ((TextHFElement) hfElement).getText());
        }
        if (hfElement instanceof TextHFElement) {
            BaseXMLUtils.writeFRFont(writer, ((TextHFElement) hfElement).getFont());
        } else if (hfElement instanceof ImageHFElement) {
            byte[] image = GeneralXMLTools.imageEncode(((ImageHFElement) hfElement).getImage());
            writer.startTAG("IM").textNode(image == null ? null : new String(image)).end();
        }
        writer.end();
    }
}
