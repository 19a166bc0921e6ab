package com.fr.stable.html;

import com.fr.stable.CodeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML element built in code: its name and its attributes in the order they were set.
 */
public class Tag extends Html {

    private String tagName;
    /**
     * Keeps attributes in the order first set. Replacing a value keeps the attribute's first
     * place.
     */
    private Map<String, String> attributes = new LinkedHashMap<String, String>();
    /**
     * Written together as one style attribute, after all the other attributes.
     */
    private Map<String, String> styles = new LinkedHashMap<String, String>();
    private List<Html> children = new ArrayList<Html>();

    public Tag(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Sets the attribute, replacing an earlier value of the same name.
     *
     * @return this tag
     */
    public Tag attr(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    /**
     * Sets a CSS property of the style attribute.
     *
     * @return this tag
     */
    public Tag css(String name, String value) {
        styles.put(name, value);
        return this;
    }

    /**
     * The value of the CSS property of the style attribute; null when it is not set.
     */
    public String getCss(String name) {
        return styles.get(name);
    }

    /**
     * Appends a child; null is ignored.
     *
     * @return this tag
     */
    public Tag sub(Html child) {
        if (child != null) {
            children.add(child);
        }
        return this;
    }

    /**
     * Appends HTML text as it is (the caller encodes it); null is ignored.
     *
     * @return this tag
     */
    public Tag sub(String html) {
        return html == null ? this : sub(new TextHtml(html));
    }

    /**
     * Adds the CSS class to the class attribute.
     *
     * @return this tag
     */
    public Tag cls(String className) {
        // Repeated calls append with a space: cls("a").cls("b") gives class="a b". A class added
        // twice appears twice.
        String classes = attributes.get("class");
        return attr("class", classes == null ? className : classes + " " + className);
    }

    /**
     * Sets the id attribute.
     *
     * @return this tag
     */
    public Tag ids(String id) {
        return attr("id", id);
    }

    /**
     * The element with its attributes, style and children; attribute values are encoded for
     * attributes (quotes and the like as numeric entities).
     */
    public String toHtml() {
        StringBuilder sb = new StringBuilder("<").append(tagName);
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            // Only values are encoded. The tag name and attribute names are written as given.
            sb.append(' ').append(entry.getKey()).append("=\"").append(CodeUtils.attributeHtmlEncode(entry.getValue())).append('"');
        }
        // With no property set, no style attribute is written at all.
        if (!styles.isEmpty()) {
            sb.append(" style=\"");
            for (Map.Entry<String, String> entry : styles.entrySet()) {
                // For example, css("width", "10px") writes width:10px; and property names are not
                // encoded.
                sb.append(entry.getKey()).append(':').append(CodeUtils.attributeHtmlEncode(entry.getValue())).append(';');
            }
            sb.append('"');
        }
        sb.append('>');
        // Children are not encoded here, so text children appear exactly as they were given.
        for (Html child : children) {
            sb.append(child.toHtml());
        }
        // A closing tag is always written, even when the tag has no children.
        return sb.append("</").append(tagName).append('>').toString();
    }
}
