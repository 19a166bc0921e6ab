package com.fr.base.background;

import com.fr.general.Background;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common part of the backgrounds.
 */
public abstract class AbstractBackground implements Background, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the kind of background under "type".
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        // Subclasses call this first and add their own keys to the same object.
        js.put("type", getBackgroundType());
        return js;
    }

    /**
     * Reads what the &lt;Background&gt; element holds besides its name; nothing here.
     */
    public Background readAdditionalAttr(XMLableReader reader) {
        return this;
    }

    /**
     * Writes the attributes of the &lt;Background&gt; element: its name, the class's simple name,
     * which reading resolves in this package.
     */
    public void writeAdditionalAttr(XMLPrintWriter writer) {
        // Subclasses call this before writing their own attributes. Renaming a subclass changes
        // the name written here.
        writer.attr("name", getClass().getSimpleName());
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the fields of the copy are shared with the original.
        return super.clone();
    }
}
