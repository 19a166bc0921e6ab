package com.fr.privilege.finegrain;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The roles that can't see a cell of a report, and the values the cell shows to some roles
 * instead of its own. In XML each such value is a RoleValue element with the role as its role
 * attribute and the value as its O child.
 */
public class CellPrivilegeControl extends AbstractPrivilegeControl {

    private static final String ROLE_VALUE_TAG = "RoleValue";
    private static final String ROLE_ATTR = "role";

    /**
     * Roles keep the order they were read in, so they are written back in that order.
     */
    private Map roleValueMap = new LinkedHashMap();

    /**
     * The value the cell shows to the first of the roles that has one, null when none has.
     */
    public Object getNewValueFromRole(String[] roles) {
        // The order of the roles given decides: if both "a" and "b" have values, {"a","b"} gives
        // a's value.
        for (int i = 0; i < roles.length; i++) {
            Object value = roleValueMap.get(roles[i]);
            // A role mapped to null counts as having no value.
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    protected void readSonXMl(XMLableReader reader, String tagName) {
        if (ROLE_VALUE_TAG.equals(tagName)) {
            // Without a role attribute, the value is kept under the empty string.
            final String role = reader.getAttrAsString(ROLE_ATTR, StringUtils.EMPTY);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "O".equals(r.getTagName())) {
                        // Only the O child is read. A second O replaces the first, and a RoleValue
                        // without an O leaves the map unchanged.
                        roleValueMap.put(role, GeneralXMLTools.readObject(r));
                    }
                }
            });
        }
    }

    protected void writeSonXMl(XMLPrintWriter writer) {
        Iterator it = roleValueMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            writer.startTAG(ROLE_VALUE_TAG).attr(ROLE_ATTR, (String) entry.getKey());
            GeneralXMLTools.writeObject(writer, entry.getValue());
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CellPrivilegeControl cloned = (CellPrivilegeControl) super.clone();
        // The map is copied, but its values are shared with the original.
        cloned.roleValueMap = new LinkedHashMap(roleValueMap);
        return cloned;
    }
}
