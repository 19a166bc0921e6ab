package com.fr.base;

import com.fr.base.background.AbstractBackground;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * XML helpers for the objects of the base layer.
 */
public class BaseXMLUtils {

    /**
     * Background classes are found by their simple name in this package, so renaming or moving one
     * breaks files that name it.
     */
    private static final String BACKGROUND_PACKAGE = "com.fr.base.background.";

    private BaseXMLUtils() {
    }

    /**
     * Reads the parameter of the current &lt;Parameter&gt; element.
     */
    public static Parameter readParameter(XMLableReader reader) {
        return (Parameter) reader.readXMLObject(new Parameter());
    }

    /**
     * Reads the &lt;Parameter&gt; children of the current element.
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        final List<Parameter> list = new ArrayList<Parameter>();
        // The callback runs for each node of the element. Children with other tags are skipped.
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
     * Reads the style of the current &lt;Style&gt; element: alignments, text style and paddings
     * as attributes, the font, background and borders as children.
     */
    public static Style readFullStyle(XMLableReader reader) {
        // The array lets the anonymous reader replace the style. Each derive call returns a new
        // style, which is stored back.
        final Style[] style = new Style[]{Style.DEFAULT_STYLE};
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Absent attributes keep the current value, which starts as that of the default
                // style.
                if (reader.isAttr()) {
                    Style s = style[0];
                    s = s.deriveHorizontalAlignment(reader.getAttrAsInt("horizontal_alignment", s.getHorizontalAlignment()));
                    s = s.deriveVerticalAlignment(reader.getAttrAsInt("vertical_alignment", s.getVerticalAlignment()));
                    s = s.deriveTextStyle(reader.getAttrAsInt("textStyle", s.getTextStyle()));
                    // Only the left and right paddings are read, the same two that writeStyle
                    // writes.
                    style[0] = s.derivePadding(reader.getAttrAsInt("paddingLeft", s.getPaddingLeft()),
                            reader.getAttrAsInt("paddingRight", s.getPaddingRight()));
                } else if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
                    style[0] = style[0].deriveFRFont(readFRFont(reader));
                } else if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
                    style[0] = style[0].deriveBackground(readBackground(reader));
                } else if (reader.isChildNode() && "Border".equals(reader.getTagName())) {
                    style[0] = readBorder(reader, style[0]);
                }
            }
        });
        return style[0];
    }

    /**
     * readBorder and writeStyle share this side order, and it matches the argument order of
     * deriveBorder.
     */
    private static final String[] BORDER_SIDES = {"Top", "Left", "Bottom", "Right"};

    // A Border element holds a Top, Left, Bottom and Right child, each with a line style and an
    // ARGB colour; a missing side has no line.
    private static Style readBorder(XMLableReader reader, Style style) {
        // The slots follow the order of BORDER_SIDES. A side that is not present keeps line style
        // 0 and black.
        final int[] lines = new int[4];
        final Color[] colors = {Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK};
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    for (int i = 0; i < BORDER_SIDES.length; i++) {
                        if (BORDER_SIDES[i].equals(reader.getTagName())) {
                            lines[i] = reader.getAttrAsInt("style", 0);
                            // The colour is ARGB. The true flag keeps its alpha, so a value
                            // written with getRGB reads back unchanged.
                            colors[i] = new Color(reader.getAttrAsInt("color", Color.BLACK.getRGB()), true);
                        }
                    }
                }
            }
        });
        return style.deriveBorder(lines[0], colors[0], lines[1], colors[1], lines[2], colors[2], lines[3], colors[3]);
    }

    /**
     * Reads the font of the current &lt;FRFont&gt; element.
     */
    public static FRFont readFRFont(XMLableReader reader) {
        // Missing attributes fall back to Dialog, plain, size 9, black, no underline and no
        // effects. writeFRFont leaves out foreground and underline when they equal these defaults.
        return FRFont.getInstance(reader.getAttrAsString("name", "Dialog"),
                reader.getAttrAsInt("style", Font.PLAIN), reader.getAttrAsFloat("size", 9),
                new Color(reader.getAttrAsInt("foreground", Color.BLACK.getRGB()), true),
                reader.getAttrAsInt("underline", 0), reader.getAttrAsBoolean("strikethrough", false),
                reader.getAttrAsBoolean("shadow", false), reader.getAttrAsBoolean("superscript", false),
                reader.getAttrAsBoolean("subscript", false));
    }

    /**
     * Writes the font as an &lt;FRFont&gt; element.
     */
    public static void writeFRFont(XMLPrintWriter writer, FRFont font) {
        writer.startTAG("FRFont").attr("name", font.getName()).attr("style", font.getStyle())
                .attr("size", font.getSize2D());
        // Black and underline 0 are not written because the reader's defaults supply them.
        // Changing those defaults changes how files already written read back.
        if (!Color.BLACK.equals(font.getForeground())) {
            writer.attr("foreground", font.getForeground().getRGB());
        }
        if (font.getUnderline() != 0) {
            writer.attr("underline", font.getUnderline());
        }
        writer.attr("strikethrough", font.isStrikethrough()).attr("shadow", font.isShadow())
                .attr("superscript", font.isSuperscript()).attr("subscript", font.isSubscript());
        writer.end();
    }

    /**
     * Writes the style as a &lt;Style&gt; element.
     */
    public static void writeStyle(XMLPrintWriter writer, Style style) {
        writer.startTAG("Style").attr("horizontal_alignment", style.getHorizontalAlignment())
                .attr("vertical_alignment", style.getVerticalAlignment()).attr("textStyle", style.getTextStyle())
                .attr("paddingLeft", style.getPaddingLeft()).attr("paddingRight", style.getPaddingRight());
        writeFRFont(writer, style.getFRFont());
        writeBackground(writer, style.getBackground());
        // Sides are listed in the same order as BORDER_SIDES.
        int[] lines = {style.getBorderTop(), style.getBorderLeft(), style.getBorderBottom(), style.getBorderRight()};
        Color[] colors = {style.getBorderTopColor(), style.getBorderLeftColor(), style.getBorderBottomColor(),
                style.getBorderRightColor()};
        writer.startTAG("Border");
        for (int i = 0; i < BORDER_SIDES.length; i++) {
            // A side with line style 0 is left out, and readBorder gives a missing side no line.
            if (lines[i] != 0) {
                writer.startTAG(BORDER_SIDES[i]).attr("style", lines[i]).attr("color", colors[i].getRGB()).end();
            }
        }
        // The first end closes Border and the second closes Style.
        writer.end();
        writer.end();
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
        // new String uses the platform charset. Base64 text is ASCII, so the charset does not
        // alter it.
        writer.startTAG("IM").textNode(image == null ? null : new String(image)).end();
        writer.end();
    }

    /**
     * Reads the texture of the current &lt;TexturePaint&gt; element; null when it holds no image.
     */
    public static TexturePaint readTexturePaint(XMLableReader reader) {
        // Missing anchor attributes read as 0.
        Rectangle2D rect = new Rectangle2D.Double(reader.getAttrAsDouble("x", 0), reader.getAttrAsDouble("y", 0),
                reader.getAttrAsDouble("width", 0), reader.getAttrAsDouble("height", 0));
        final Image[] image = new Image[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
                    String text = reader.getElementValue();
                    if (text != null) {
                        // The Base64 text is ASCII, so getBytes with the platform charset gives
                        // back the written bytes.
                        image[0] = GeneralXMLTools.imageDecode(text.getBytes());
                    }
                }
            }
        });
        if (image[0] == null) {
            return null;
        }
        // The decoded image is copied into a BufferedImage, which the TexturePaint constructor
        // requires.
        return new TexturePaint(GraphHelper.createBufferedImageFromImage(image[0]), rect);
    }

    /**
     * Writes the format as a &lt;Format&gt; element: its kind under "class" ("DecimalFormat" or
     * "SimpleDateFormat") and its pattern under "pattern". Other formats are not written.
     */
    public static void writeFormat(XMLPrintWriter writer, Format format) {
        // A CoreDecimalFormat is written as a DecimalFormat with its pattern only. Its symbols are
        // lost, and it reads back with the default locale's symbols.
        if (format instanceof DecimalFormat) {
            writer.startTAG("Format").attr("class", "DecimalFormat")
                    .attr("pattern", ((DecimalFormat) format).toPattern()).end();
        } else if (format instanceof SimpleDateFormat) {
            writer.startTAG("Format").attr("class", "SimpleDateFormat")
                    .attr("pattern", ((SimpleDateFormat) format).toPattern()).end();
        }
    }

    /**
     * The format of the current &lt;Format&gt; element; null without a known kind or a pattern.
     */
    public static Format readFormat(XMLableReader reader) {
        String kind = reader.getAttrAsString("class", null);
        String pattern = reader.getAttrAsString("pattern", null);
        if (pattern == null) {
            return null;
        }
        if ("DecimalFormat".equals(kind)) {
            // An invalid pattern makes the constructor throw IllegalArgumentException rather than
            // returning null.
            return new DecimalFormat(pattern);
        } else if ("SimpleDateFormat".equals(kind)) {
            return new SimpleDateFormat(pattern);
        }
        return null;
    }

    /**
     * Reads the background of the current &lt;Background&gt; element: its "name" attribute names
     * the class in com.fr.base.background, which reads the rest. Null without a known name.
     */
    public static Background readBackground(XMLableReader reader) {
        String name = reader.getAttrAsString("name", null);
        if (name == null) {
            return null;
        }
        AbstractBackground background;
        try {
            // The class needs a public no-argument constructor and must extend AbstractBackground.
            // Any failure, a bad cast included, is logged and gives null.
            background = (AbstractBackground) Class.forName(BACKGROUND_PACKAGE + name).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error("Unknown background: " + name);
            return null;
        }
        return background.readAdditionalAttr(reader);
    }

    /**
     * Writes the background as a &lt;Background&gt; element; nothing for null.
     */
    public static void writeBackground(XMLPrintWriter writer, Background background) {
        if (background == null) {
            return;
        }
        // A background that is not an AbstractBackground makes the cast below throw
        // ClassCastException.
        writer.startTAG("Background");
        ((AbstractBackground) background).writeAdditionalAttr(writer);
        writer.end();
    }

    /**
     * Writes the list into the current element: its default value as the default attribute, its
     * values as the text, separated by commas.
     */
    public static void writeDynamicNumberList(XMLPrintWriter writer, DynamicNumberList list) {
        // Only indices up to size are written. Later indices take the default on reading anyway.
        long[] values = new long[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        // For example, default 20 and values 10 and 30 write default="20" with the text "10,30".
        writer.attr("default", list.getDefaultValue()).textNode(BaseUtils.toLongArrayString(values, ','));
    }

    /**
     * The list of the current element, as {@link #writeDynamicNumberList} writes it.
     */
    public static DynamicNumberList readDynamicNumberList(XMLableReader reader) {
        long[] values = BaseUtils.toLongArrayFromStr(reader.getElementValue(), ',');
        // An empty text gives a list of size 0 that holds only the default.
        DynamicNumberList list = new DynamicNumberList(reader.getAttrAsInt("default", 0), values.length);
        for (int i = 0; i < values.length; i++) {
            // Numbers outside the int range are truncated by the cast.
            list.set(i, (int) values[i]);
        }
        return list;
    }
}
