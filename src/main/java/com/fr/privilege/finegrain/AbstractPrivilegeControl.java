package com.fr.privilege.finegrain;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Base of the controls that hide a part of a report from some roles. It keeps the roles that
 * can't see the part; subclasses read and write their own roles through
 * {@link #readSonXMl(XMLableReader, String)} and {@link #writeSonXMl(XMLPrintWriter)}.
 */
public abstract class AbstractPrivilegeControl implements XMLable {

    private static final String INVISIBLE_TAG = "PrivilegeInvisibleRole";
    private static final String INVISIBLE_ATTR = "privilegeInvisibleRole";
    /**
     * This attribute holds comma-separated role names on the element itself.
     */
    private static final String INVISIBLE_ATTR_705 = "privilegeInvisibleSet";

    // 此集合用来保存那些不能看见的角色的名字
    protected HashSet<String> privilegeInvisibleSet = new HashSet<String>();

    /**
     * @return whether any of the roles can't see the part; false for no roles
     */
    public boolean checkInvisible(String[] selectedRoles) {
        // selectedRoles must not be null. Matching is exact, including case.
        for (int i = 0; i < selectedRoles.length; i++) {
            if (privilegeInvisibleSet.contains(selectedRoles[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the roles of the element: one role per child element, or, in the files written before
     * 7.0.5, comma-separated role names in attributes of the element itself. The subclass gets
     * every child element, and the element itself with an empty tag name.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String names = reader.getAttrAsString(INVISIBLE_ATTR_705, StringUtils.EMPTY);
            // For a value like "sales,,hr", the empty part is dropped and sales and hr are kept.
            String[] nameArray = StringUtils.isEmpty(names) ? new String[0] : names.split(",");
            for (int i = 0; i < nameArray.length; i++) {
                if (StringUtils.isNotEmpty(nameArray[i])) {
                    privilegeInvisibleSet.add(nameArray[i]);
                }
            }
            // The subclass gets the element's own attributes under the empty tag name, after the
            // roles above are read.
            readSonXMl(reader, StringUtils.EMPTY);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals(INVISIBLE_TAG, tagName)) {
                // A child without the attribute adds the empty string as a role.
                privilegeInvisibleSet.add(reader.getAttrAsString(INVISIBLE_ATTR, StringUtils.EMPTY));
            } else {
                // Every other child goes to the subclass with its tag name, so subclasses cannot
                // use the PrivilegeInvisibleRole tag for their own elements.
                readSonXMl(reader, tagName);
            }
        }
    }

    /**
     * Writes one child element per role that can't see the part, then the subclass's roles.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Roles are always written as child elements and never in the comma-separated attribute,
        // so a file read in that form is written back in the child form.
        Iterator<String> it = privilegeInvisibleSet.iterator();
        while (it.hasNext()) {
            writer.startTAG(INVISIBLE_TAG).attr(INVISIBLE_ATTR, it.next()).end();
        }
        writeSonXMl(writer);
    }

    protected abstract void readSonXMl(XMLableReader reader, String tagName);

    protected abstract void writeSonXMl(XMLPrintWriter writer);

    /**
     * The clone has its own copy of the set.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractPrivilegeControl cloned = (AbstractPrivilegeControl) super.clone();
        // The set is the only state here; subclasses copy their own state in their clone.
        cloned.privilegeInvisibleSet = StableUtils.cloneHashSet(this.privilegeInvisibleSet);
        return cloned;
    }
}
