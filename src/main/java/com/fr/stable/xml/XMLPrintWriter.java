package com.fr.stable.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.LinkedList;

/**
 * Writes XML: tags opened with {@link #startTAG(String)}, given attributes and text, and closed
 * with {@link #end()}.
 */
public class XMLPrintWriter {

    private static final String ENCODING = "UTF-8";

    private PrintWriter out;
    /**
     * The stack of open tags: end() pops from it, and its size is the indent depth.
     */
    private LinkedList openTags = new LinkedList();
    /**
     * True while "<tag" is written but not yet its ">". Attributes may only be added in this
     * state, right after startTAG.
     */
    private boolean startOpen;
    private boolean hasChild;
    private boolean hasText;

    private XMLPrintWriter(Writer writer) {
        this.out = new PrintWriter(writer);
        // The declaration goes out at construction, so each writer makes exactly one document.
        out.print("<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>");
    }

    public static XMLPrintWriter create(Writer writer) {
        return new XMLPrintWriter(writer);
    }

    /**
     * Every Java platform supports UTF-8, so the catch is not reached in practice.
     */
    public static XMLPrintWriter create(OutputStream out) {
        try {
            return new XMLPrintWriter(new OutputStreamWriter(out, ENCODING));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public XMLPrintWriter startTAG(String tag) {
        // The parent's start tag is closed with ">" before the child is written.
        closeStart();
        out.println();
        indent(openTags.size());
        out.print('<');
        out.print(tag);
        openTags.addLast(tag);
        startOpen = true;
        hasChild = false;
        hasText = false;
        return this;
    }

    /**
     * An attribute of the tag just started; a null value writes nothing.
     */
    public XMLPrintWriter attr(String name, String value) {
        if (value != null) {
            out.print(' ');
            out.print(name);
            out.print("=\"");
            out.print(escape(value, true));
            out.print('"');
        }
        return this;
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, float value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * Text inside the tag just started; null writes nothing.
     */
    public XMLPrintWriter textNode(String text) {
        if (text != null) {
            closeStart();
            out.print(escape(text, false));
            hasText = true;
        }
        return this;
    }

    /**
     * Closes the last tag started.
     */
    public XMLPrintWriter end() {
        // Calling end() more often than startTAG makes removeLast throw NoSuchElementException.
        String tag = (String) openTags.removeLast();
        // A tag with nothing inside is written as "<tag/>".
        if (startOpen) {
            out.print("/>");
            startOpen = false;
        } else {
            // The closing tag goes on its own indented line only after child elements with no
            // text, so text stays unpadded: <a>x</a>.
            if (hasChild && !hasText) {
                out.println();
                indent(openTags.size());
            }
            out.print("</");
            out.print(tag);
            out.print('>');
        }
        // The closed tag is a child of its parent, so the parent's closing tag goes on a new line.
        hasChild = true;
        hasText = false;
        return this;
    }

    public void flush() {
        out.flush();
    }

    public void close() {
        out.close();
    }

    private void closeStart() {
        if (startOpen) {
            out.print('>');
            startOpen = false;
        }
    }

    private void indent(int depth) {
        for (int i = 0; i < depth; i++) {
            out.print("  ");
        }
    }

    private static String escape(String text, boolean attribute) {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    // Quotes need escaping only inside the double-quoted attribute values.
                    sb.append(attribute ? "&quot;" : "\"");
                    break;
                // XML parsers normalize line ends, so a bare \r would be lost on reading.
                case '\r':
                    sb.append("&#13;");
                    break;
                case '\n':
                case '\t':
                    // In attributes, parsers turn a bare newline or tab into a space, so a
                    // character reference keeps it.
                    sb.append(attribute ? "&#" + (int) c + ";" : String.valueOf(c));
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
