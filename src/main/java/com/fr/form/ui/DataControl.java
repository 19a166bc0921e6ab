package com.fr.form.ui;

import com.fr.script.Calculator;
import org.json.JSONObject;

/**
 * A widget whose value comes from data: its default value is worked out on the server and sent
 * to the web client with the data to choose from.
 */
public interface DataControl {

    /**
     * Puts the widget's current value, and the data it needs to show it, into widgetResult under
     * the widget's name in upper case.
     *
     * @param attrSourceCache the data already read for other widgets, shared between them
     */
    void createValueResult(DataControl widget, Calculator widgetCalculator, JSONObject widgetResult, JSONObject attrSourceCache);
}
