/*
 * Keeps one role together with the data connections it may use, and writes them as an
 * AuthorityAllocation element: its authority attribute names the role, and its Allocation child
 * holds the connections. On reading, readXML gets the element's attributes first and then each
 * child element; an Allocation child replaces the current allocation with a new one filled from
 * that child.
 */
package com.fr.privilege.allocation;

import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;

/**
 * A role together with what it is allowed.
 */
public class AuthorityAllocation implements XMLable {

    private static final String XML_TAG = "AuthorityAllocation";

    private Authority authority;
    /**
     * Starts empty, so a role read without an Allocation child still has an allocation, with no
     * connections allowed.
     */
    private Allocation allocation = new Allocation(new HashSet());

    public AuthorityAllocation() {
    }

    public AuthorityAllocation(Authority authority, Allocation allocation) {
        this.authority = authority;
        this.allocation = allocation;
    }

    public Authority getAuthority() {
        return authority;
    }

    public Allocation getAllocation() {
        return allocation;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String name = reader.getAttrAsString("authority", null);
            // A missing attribute leaves no role, and writeXML then leaves the attribute out.
            authority = name == null ? null : new Authority(name);
        } else if (reader.isChildNode() && "Allocation".equals(reader.getTagName())) {
            // A new set is made, so names read from the file are never added to a set this object
            // was given.
            allocation = new Allocation(new HashSet());
            reader.readXMLObject(allocation);
        }
    }

    /**
     * Writes the element with the role's name and what it is allowed.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (authority != null) {
            writer.attr("authority", authority.getName());
        }
        // Only the constructor can make this null; a null allocation writes no child element.
        if (allocation != null) {
            writer.startTAG("Allocation");
            allocation.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    /**
     * The clone has its own copy of the allocation; the authority, which does not change, is shared.
     */
    public Object clone() throws CloneNotSupportedException {
        AuthorityAllocation cloned = (AuthorityAllocation) super.clone();
        if (allocation != null) {
            cloned.allocation = (Allocation) allocation.clone();
        }
        return cloned;
    }
}
