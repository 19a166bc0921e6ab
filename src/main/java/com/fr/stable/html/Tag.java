package com.fr.stable.html;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTML element built in code: its name and its attributes in the order they were set.
 */
public class Tag {

    private String tagName;
    private Map<String, String> attributes = new LinkedHashMap<String, String>();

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
}
