package com.fr.general.xml;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * XML helpers for objects named by their class, byte arrays and images.
 */
public class GeneralXMLTools {

    /**
     * Knows no object until a module installs its own.
     */
    public static ObjectTokenizer Object_Tokenizer = new ObjectTokenizer() {
        // Null here means the reader knows no object for the element.
        public Object tokenizerObject(XMLableReader reader, boolean isChild, String tagName, ThreadLocal context) {
            return null;
        }
    };

    /**
     * Knows no object until a module installs its own.
     */
    public static ObjectXMLWriterFinder Object_XML_Writer_Finder = new ObjectXMLWriterFinder() {
    };

    private static final String CLASS_ATTR = "class";

    private GeneralXMLTools() {
    }

    /**
     * Writes the object as an "O" element: an object that writes itself under its class name,
     * any other by a type code ("I" integer, "L" long, "D" double, "B" boolean, "S" text) and its
     * text. Null writes nothing.
     */
    public static void writeObject(XMLPrintWriter writer, Object obj) {
        // An object that writes itself gets a class attribute and no "t", and readObject checks
        // that attribute first.
        if (obj instanceof XMLWriter) {
            writeXMLable(writer, (XMLWriter) obj, "O");
        } else if (obj != null) {
            String type = obj instanceof Integer ? "I"
                    : obj instanceof Long ? "L"
                    : obj instanceof Double ? "D"
                    : obj instanceof Boolean ? "B" : "S";
            writer.startTAG("O").attr("t", type).textNode(obj.toString()).end();
        }
    }

    /**
     * The object of the current "O" element, as {@link #writeObject} writes it.
     */
    public static Object readObject(XMLableReader reader) {
        // The class attribute wins over "t", matching the order writeObject uses.
        if (reader.getAttrAsString(CLASS_ATTR, null) != null) {
            return readXMLable(reader);
        }
        String text = reader.getElementValue();
        // With no "t" the text comes back as a String.
        String type = reader.getAttrAsString("t", "S");
        // Empty text from a missing value makes "I", "L" and "D" throw NumberFormatException,
        // which is not caught here, while "B" gives false.
        text = text == null ? "" : text;
        if ("I".equals(type)) {
            return Integer.valueOf(text);
        } else if ("L".equals(type)) {
            return Long.valueOf(text);
        } else if ("D".equals(type)) {
            return Double.valueOf(text);
        } else if ("B".equals(type)) {
            return Boolean.valueOf(text);
        }
        return text;
    }

    /**
     * Writes the object under the tag, with its class name, so that {@link #readXMLable} can make it again.
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLWriter xmlable, String tag) {
        if (xmlable == null) {
            return;
        }
        writer.startTAG(tag).attr(CLASS_ATTR, xmlable.getClass().getName());
        xmlable.writeXML(writer);
        writer.end();
    }

    /**
     * Makes the object of the class that the current element names, and reads it; null when the class can't be made.
     */
    public static XMLReadable readXMLable(XMLableReader reader) {
        String className = reader.getAttrAsString(CLASS_ATTR, null);
        if (className == null) {
            return null;
        }
        try {
            // The class needs a no-argument constructor and must be XMLReadable; otherwise the
            // error is logged and null returned.
            XMLReadable readable = (XMLReadable) GeneralUtils.classForName(className).newInstance();
            reader.readXMLObject(readable);
            return readable;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Writes the bytes as the text of the current tag, in Base64.
     */
    public static void writeByteArray(XMLPrintWriter writer, byte[] bytes) {
        writer.textNode(encode(bytes));
    }

    /**
     * The bytes written by {@link #writeByteArray}; empty when there are none.
     */
    public static byte[] readByteArray(XMLableReader reader) {
        String text = reader.getElementValue();
        // Gives an empty array, never null, when the element has no text.
        return text == null ? new byte[0] : decode(text);
    }

    /**
     * The image as PNG in Base64 text, or null when it can't be drawn.
     */
    public static byte[] imageEncode(Image image) {
        BufferedImage buffered = toBufferedImage(image);
        if (buffered == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(buffered, "png", out);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
        // Base64 text is plain ASCII, so the platform charset of getBytes doesn't change it.
        return encode(out.toByteArray()).getBytes();
    }

    /**
     * Writes the image as an "IM" element holding its PNG in Base64; nothing when it can't be
     * drawn.
     */
    public static void writeImage(XMLPrintWriter writer, Image image) {
        byte[] bytes = image == null ? null : imageEncode(image);
        if (bytes != null) {
            writer.startTAG("IM").textNode(new String(bytes)).end();
        }
    }

    /**
     * The image of the current "IM" element, as writeImage writes it; null when it holds none.
     */
    public static Image readImage(XMLableReader reader) {
        String text = reader.getElementValue();
        return text == null ? null : imageDecode(text.getBytes());
    }

    /**
     * The image encoded by {@link #imageEncode}; null when the bytes hold none.
     */
    public static Image imageDecode(byte[] bytes) {
        try {
            // The MIME decoder lets line breaks sit inside the text, and trim drops the spacing
            // around it. ImageIO.read gives null when no reader knows the format.
            return ImageIO.read(new ByteArrayInputStream(decode(new String(bytes))));
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The image of the old encoding: its pixels as ARGB numbers in hexadecimal, eight digits each, row by row.
     */
    public static Image deprecatedDecodeImage(int width, int height, byte[] bytes) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        String text = new String(bytes);
        for (int i = 0; i < width * height; i++) {
            // Parsed as long because eight hex digits can pass the int range; the cast keeps the
            // low 32 bits, so "FF000000" gives -16777216. The text must hold 8 * width * height
            // characters. Pixel i goes to column i % width, row i / width: with width 3, i = 4
            // lands at (1, 1).
            int argb = (int) Long.parseLong(text.substring(i * 8, i * 8 + 8), 16);
            image.setRGB(i % width, i / width, argb);
        }
        return image;
    }

    private static BufferedImage toBufferedImage(Image image) {
        // A BufferedImage is used as it is, whatever its pixel type.
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        // An image not yet loaded reports -1, so it is treated as one that can't be drawn.
        if (width <= 0 || height <= 0) {
            return null;
        }
        BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        buffered.getGraphics().drawImage(image, 0, 0, null);
        return buffered;
    }

    private static String encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text.trim());
    }
}
