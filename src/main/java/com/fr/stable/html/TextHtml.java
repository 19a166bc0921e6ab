package com.fr.stable.html;

/**
 * Text put into HTML as it is (the caller encodes it).
 */
public class TextHtml extends Html {

    private String text;

    public TextHtml(String text) {
        this.text = text;
    }

    public String toHtml() {
        // Returned unencoded, so any user text must already be encoded by the caller.
        return text;
    }
}
