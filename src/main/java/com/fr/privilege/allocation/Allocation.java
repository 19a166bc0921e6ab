package com.fr.privilege.allocation;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.Iterator;

/**
 * What a role is allowed: the names of the data connections it may use.
 */
public class Allocation implements XMLable {

    private static final String DS_TAG = "DSPrivilege";

    private HashSet dsPrivilege;

    /**
     * The set is kept, not copied, and reading adds to it, so it must not be null.
     */
    public Allocation(HashSet dsPrivilege) {
        this.dsPrivilege = dsPrivilege;
    }

    /**
     * @return the names of the data connections the role may use
     */
    public HashSet getDSPrivilege() {
        return dsPrivilege;
    }

    public void setDSPrivilege(HashSet dsPrivilege) {
        this.dsPrivilege = dsPrivilege;
    }

    public void readXML(XMLableReader reader) {
        // Each DSPrivilege child adds one name. A child without a name attribute is skipped, and a
        // name read twice is kept once.
        if (reader.isChildNode() && DS_TAG.equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                dsPrivilege.add(name);
            }
        }
    }

    /**
     * Writes one element for each data connection name.
     */
    public void writeXML(XMLPrintWriter writer) {
        for (Iterator it = dsPrivilege.iterator(); it.hasNext(); ) {
            // Because the names come out in HashSet order, the element order may differ from one
            // write to the next.
            writer.startTAG(DS_TAG).attr("name", String.valueOf(it.next())).end();
        }
    }

    /**
     * The clone has its own copy of the set.
     */
    public Object clone() throws CloneNotSupportedException {
        Allocation cloned = (Allocation) super.clone();
        // Without this copy, the clone and the original would share one set, and adding a name to
        // either would change both.
        cloned.dsPrivilege = new HashSet(dsPrivilege);
        return cloned;
    }
}
