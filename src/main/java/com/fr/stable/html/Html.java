package com.fr.stable.html;

/**
 * A piece of HTML built in code.
 */
public abstract class Html {

    /**
     * The HTML text of this piece.
     */
    public abstract String toHtml();

    /**
     * The HTML text, as {@link #toHtml()}.
     */
    public String toString() {
        // Lets a piece be joined into strings or logged directly as its HTML text.
        return toHtml();
    }
}
