// Stands in for SAP JCo's factory class JCo (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

import com.sap.conn.jco.rt.DefaultListMetaData;

/**
 * Makes metadata, function templates and repositories.
 */
public final class JCo {

    private JCo() {
    }

    public static JCoListMetaData createListMetaData(String name) {
        return new DefaultListMetaData(name);
    }

    /**
     * @param imports the import parameters, or null for none; likewise exports and tables
     */
    public static JCoFunctionTemplate createFunctionTemplate(String name, JCoListMetaData imports,
                                                             JCoListMetaData exports, JCoListMetaData tables) {
        return new JCoFunctionTemplate(name, imports, exports, tables);
    }

    /**
     * A repository that knows the function templates added to it; the name only labels it.
     */
    public static JCoRepository createCustomRepository(String name) {
        // The name is dropped; JCo's custom repository keeps it.
        return new JCoRepository();
    }
}
