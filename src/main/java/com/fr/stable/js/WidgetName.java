package com.fr.stable.js;

/**
 * A value given by the widget of this name: it stands for the widget's current value.
 */
public class WidgetName {

    private String name;

    /**
     * The name is kept as given, and nothing here checks the widget.
     */
    public WidgetName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
