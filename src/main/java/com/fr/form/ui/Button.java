/*
 * A widget that carries an optional text. The text is sent to the web client as "text" in the JSON
 * config and is stored in XML as a "Text" child element, in both cases only when it is non-null.
 * Equality adds the text to the parent widget's checks.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A button with a text, in a toolbar or in a cell.
 */
public class Button extends Widget {

    private String text;

    public Button() {
    }

    public Button(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getXType() {
        return "button";
    }

    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        // The parent's config is built first, and the text is added onto the same object.
        JSONObject jo = super.createJSONConfig(repo, c);
        if (text != null) {
            jo.put("text", text);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // The parent reads its own attributes and tags first; this method only picks up a "Text"
        // child node.
        super.readXML(reader);
        if (reader.isChildNode() && "Text".equals(reader.getTagName())) {
            text = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (text != null) {
            writer.startTAG("Text").textNode(text).end();
        }
    }

    public boolean equals(Object obj) {
        // Both texts being null counts as equal, provided the parent's equality check also holds.
        return obj instanceof Button && super.equals(obj) && ComparatorUtils.equals(text, ((Button) obj).text);
    }
}
