package com.fr.js;

/**
 * A hyperlink of a cell: the script it runs, under the name the report shows for it.
 */
public class NameJavaScript {

    private String name;
    private JavaScript javaScript;

    public NameJavaScript(String name, JavaScript javaScript) {
        this.name = name;
        this.javaScript = javaScript;
    }

    public JavaScript getJavaScript() {
        return javaScript;
    }
}
