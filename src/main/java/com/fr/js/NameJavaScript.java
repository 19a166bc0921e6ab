package com.fr.js;

import com.fr.stable.FCloneable;

/**
 * A hyperlink of a cell: the script it runs, under the name the report shows for it.
 */
public class NameJavaScript implements FCloneable {

    private String name;
    /**
     * May be null; clone and the group's loops check for that.
     */
    private JavaScript javaScript;

    public NameJavaScript(String name, JavaScript javaScript) {
        this.name = name;
        this.javaScript = javaScript;
    }

    public String getName() {
        return name;
    }

    public JavaScript getJavaScript() {
        return javaScript;
    }

    /**
     * The copy has a copy of the script.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the name as it is; strings do not change.
        NameJavaScript cloned = (NameJavaScript) super.clone();
        if (javaScript != null) {
            cloned.javaScript = (JavaScript) javaScript.clone();
        }
        return cloned;
    }
}
