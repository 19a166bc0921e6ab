/*
 * Checks WidgetPrivilegeControl, which holds role lists that decide whether a widget is hidden or
 * disabled. The read helper parses an XML string into a new control. One test writes a control out
 * and parses it back. Another parses an older layout that keeps roles in comma-separated
 * attributes, and the last checks how the mode flag turns each list into a deny list or an allow
 * list.
 */
package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WidgetPrivilegeControlTest {

    private static WidgetPrivilegeControl read(String xml) {
        WidgetPrivilegeControl control = new WidgetPrivilegeControl();
        // The root tag name is not checked, since the third test reads from a W element.
        XMLableReader.createXMLableReader(new StringReader(xml)).readXMLObject(control);
        return control;
    }

    @Test
    public void rolesWrittenAreReadBack() {
        WidgetPrivilegeControl control = read("<WidgetPrivilegeControl>"
                + "<PrivilegeInvisibleRole privilegeInvisibleRole=\"guest\"/></WidgetPrivilegeControl>");
        control.addUnusableRole("intern");
        control.addVisiableRole("sales");
        control.addUsableRole("admin");
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // writeXML writes only the inner content, so the test opens and closes the root tag
        // itself.
        writer.startTAG("WidgetPrivilegeControl");
        control.writeXML(writer);
        writer.end();
        writer.flush();

        WidgetPrivilegeControl read = read(out.toString());
        assertTrue(read.checkInvisible(new String[]{"guest"}));
        assertTrue(read.checkUnusable("intern"));
        assertTrue(read.checkVisiable("sales"));
        assertTrue(read.checkUsable("admin"));
        // A role in the visible list is not taken as usable, because each list is kept apart.
        assertFalse(read.checkUsable("sales"));
    }

    @Test
    public void theFilesBefore705KeepRolesInAttributes() {
        WidgetPrivilegeControl control = read("<WidgetPrivilegeControl privilegeInvisibleSet=\"guest\""
                + " privilegeUnusableSet=\"intern,,temp\"/>");
        // A match on any one of the given roles is enough.
        assertTrue(control.checkInvisible(new String[]{"sales", "guest"}));
        assertTrue(control.checkUnusable(new String[]{"temp"}));
        assertFalse(control.checkUnusable(""));
    }

    @Test
    public void theModesDenyOrAllow() {
        WidgetPrivilegeControl control = read("<W privilegeInvisibleSet=\"guest\" privilegeUnusableSet=\"intern\"/>");
        control.addVisiableRole("sales");
        control.addUsableRole("sales");
        // Visible mode hides the listed roles; the other mode hides all but the listed ones.
        assertTrue(control.isInvisible(true, new String[]{"guest"}));
        // An empty role array matches nothing, so in visible mode nothing is hidden.
        assertFalse(control.isInvisible(true, new String[0]));
        assertFalse(control.isInvisible(false, new String[]{"sales"}));
        // In the other mode, a role missing from the visible list is hidden.
        assertTrue(control.isInvisible(false, new String[]{"guest"}));
        assertTrue(control.isDisable(true, new String[]{"intern"}));
        // In the other mode, no roles means nothing is usable, so the widget is disabled.
        assertTrue(control.isDisable(false, new String[0]));
        assertFalse(control.isDisable(false, new String[]{"sales"}));
    }
}
