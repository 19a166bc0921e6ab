package com.fr.web.core;

import com.fr.form.FormElementCaseResultProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session of a form: besides the parameters, the calculated results of the form's element
 * cases, by element case name, kept while the session lasts.
 */
public class WidgetSessionIDInfor extends SessionIDInfor {

    private Map<String, FormElementCaseResultProvider> elementCaseResults =
            new ConcurrentHashMap<String, FormElementCaseResultProvider>();

    public WidgetSessionIDInfor(String sessionID, Map parameterMap) {
        super(sessionID, parameterMap);
    }

    /**
     * The result of the element case of the name; null when it has not been calculated.
     */
    public FormElementCaseResultProvider getElementCaseResult(String name) {
        // The null check matters: the map would throw on a null key, so a null name gives null
        // instead.
        return name == null ? null : elementCaseResults.get(name);
    }

    /**
     * Keeps the result of the element case of the name, replacing an earlier one.
     */
    public void putElementCaseResult(String name, FormElementCaseResultProvider result) {
        // A null name or result throws, as the map takes no nulls; the last put for a name wins.
        elementCaseResults.put(name, result);
    }
}
