// Stands in for SAP JCo's JCoRepository and JCoCustomRepository (com.sap.conn.jco), which no Maven
// registry serves.
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;

/**
 * The function templates of a system, by function name.
 */
public class JCoRepository {

    private final Map<String, JCoFunctionTemplate> templates = new HashMap<String, JCoFunctionTemplate>();

    JCoRepository() {
    }

    public void addFunctionTemplateToCache(JCoFunctionTemplate template) {
        templates.put(template.getName(), template);
    }

    /**
     * @return null when the system has no function of this name
     */
    public JCoFunctionTemplate getFunctionTemplate(String functionName) throws JCoException {
        return templates.get(functionName);
    }

    /**
     * Drops the metadata cached from the system. The templates here are the system's own
     * definitions, so they stay.
     */
    public void clear() {
    }
}
