package com.fr.js;

/**
 * The hyperlinks of a cell, in order.
 */
public class NameJavaScriptGroup {

    private NameJavaScript[] nameHyperlinks;

    public NameJavaScriptGroup(NameJavaScript[] nameHyperlinks) {
        this.nameHyperlinks = nameHyperlinks == null ? new NameJavaScript[0] : nameHyperlinks;
    }

    public int size() {
        return nameHyperlinks.length;
    }

    public NameJavaScript getNameHyperlink(int index) {
        return nameHyperlinks[index];
    }
}
