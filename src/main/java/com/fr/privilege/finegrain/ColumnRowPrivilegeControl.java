package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The roles that can't see a column or a row of a report.
 */
public class ColumnRowPrivilegeControl extends AbstractPrivilegeControl {

    /**
     * Adding a role that is already present changes nothing.
     */
    public void addInvisibleRole(String role) {
        privilegeInvisibleSet.add(role);
    }

    public void removeInvisibleRole(String role) {
        privilegeInvisibleSet.remove(role);
    }

    /**
     * There are no roles beyond the inherited ones, so nothing extra is read or written.
     */
    protected void readSonXMl(XMLableReader reader, String tagName) {
    }

    protected void writeSonXMl(XMLPrintWriter writer) {
    }
}
