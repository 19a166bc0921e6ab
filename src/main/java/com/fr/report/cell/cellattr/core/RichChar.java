/*
 * One run of text with a single style, used as a piece of a RichText. toTag renders the run as an
 * HTML span whose CSS carries the font family, size and any non-black colour, with bold, italic,
 * underline, subscript and superscript added as nested tags. XML keeps only an index into the
 * shared SynchronizedStyleList in place of the style: writeXML looks the index up, and readXML
 * hands this object and the index to the list. Text starting with "${" is treated as a formula.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.report.cell.StyleProvider;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.awt.Color;

public class RichChar implements XMLable, StyleProvider {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "RichChar";
    private String text;
    private Style style;

    public RichChar() {
    }

    /**
     * The one-argument constructor uses Style.DEFAULT_STYLE; the no-argument one leaves text and
     * style null until readXML or the setters fill them.
     */
    public RichChar(String text) {
        this.text = text;
        this.style = Style.DEFAULT_STYLE;
    }

    public RichChar(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    public void appendText(String newText) {
        // Requires text to be non-null, since a StringBuffer cannot be built from null.
        text = new StringBuffer(text).append(newText).toString();
    }

    public String getText() {
        return text;
    }

    public int getTextLength() {
        return StringUtils.getLength(text);
    }

    public void setText(String text) {
        this.text = text;
    }

    public Style getStyle() {
        return style;
    }

    public FRFont getFont() {
        // A missing style is replaced by Style.DEFAULT_STYLE and kept, so getFont also changes
        // what getStyle returns afterwards.
        if (style == null) {
            this.style = Style.DEFAULT_STYLE;
        }
        return style.getFRFont();
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public String toTag() {
        // Without a style nothing is rendered, not even the text.
        if (style == null) {
            return StringUtils.EMPTY;
        }
        Tag tag = new Tag("span");
        String htmlContent = this.isFormula() ? this.text
                : CodeUtils.htmlEncode(text);
        FRFont font = style.getFRFont();
        Html texthtml = null;
        // Blank text yields an empty span with no CSS and no formatting tags.
        if (StringUtils.isNotBlank(htmlContent)) {
            texthtml = new TextHtml(htmlContent);
            texthtml = appendStyleTags(texthtml, font);
            applyCssStyle(tag, font);
        }
        tag.sub(texthtml);
        return tag.toHtml();
    }

    private void applyCssStyle(Tag tag, FRFont font) {
        tag.css("font-family", font.getFontName());
        tag.css("font-size", font.getSize() + "px");
        Color color = font.getForeground();
        // Black gets no color rule; any other colour is written as a CSS color.
        if (!ComparatorUtils.equals(color, Color.BLACK)) {
            tag.css("color", StableUtils.javaColorToCSSColor(color));
        }
    }

    /**
     * Each tag wraps the previous result, so bold italic text becomes
     * <em><strong>text</strong></em>; underline is added for any nonzero underline value.
     */
    private Html appendStyleTags(Html texthtml, FRFont font) {
        if (font.isBold()) {
            texthtml = new Tag("strong").sub(texthtml);
        }
        if (font.isItalic()) {
            texthtml = new Tag("em").sub(texthtml);
        }
        if (font.getUnderline() != 0) {
            texthtml = new Tag("u").sub(texthtml);
        }
        if (font.isSubscript()) {
            texthtml = new Tag("sub").sub(texthtml);
        }
        if (font.isSuperscript()) {
            texthtml = new Tag("sup").sub(texthtml);
        }
        return texthtml;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // styleIndex defaults to 0 when absent; the index and this object are passed to the shared
        // list, and the style field is not set here.
        int index = reader.getAttrAsInt("styleIndex", 0);
        SynchronizedStyleList styleList = SynchronizedStyleList.getSynchronizedStyleList();
        styleList.put(index, this);
        if (reader.isChildNode()) {
            this.readTextNode(reader);
        }
    }

    private void readTextNode(XMLableReader reader) {
        // Within the child content, only an element named text sets the run's text.
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                String temp = reader.getTagName();
                if (ComparatorUtils.equals("text", temp)) {
                    RichChar.this.text = reader.getElementValue();
                }
            }
        });
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        SynchronizedStyleList styleList = SynchronizedStyleList.getSynchronizedStyleList();
        // The style is written as its position in the shared list, the same index readXML later
        // passes back to that list.
        int styleIndex = styleList.indexOfStyle(style);
        writer.startTAG(XML_TAG);
        writer.attr("styleIndex", styleIndex);
        writer.startTAG("text").textNode(text).end();
        writer.end();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof RichChar
                && ComparatorUtils.equals(this.text, ((RichChar) obj).getText())
                && ComparatorUtils.equals(style, ((RichChar) obj).getStyle());
    }

    /**
     * 样式等同
     *
     * @param style style
     * @return style等同返回true
     */
    public boolean styleEquals(Style style) {
        // A formula run never matches a style, even one equal to its own.
        if (isFormula()) return false;
        return ComparatorUtils.equals(style, this.style);
    }

    private boolean isFormula() {
        // Matches the "${...}" form built by RichTextConverter.asFormula, e.g. "${A1}".
        return StringUtils.isNotEmpty(text) && text.startsWith("${");
    }

    @Override
    public String toString() {
        return toTag();
    }
}
