/*
 * Reads an ExtraClassManager from XML and checks which extension entries become objects. Each
 * WebService whose class loads is created in order, while an unknown, wrong or absent class leaves
 * its entry out or unset.
 */
package com.fr.plugin;

import com.fr.stable.fun.Service;
import com.fr.stable.xml.XMLTools;
import com.fr.web.core.service.RemoteDesignService;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ExtraClassManagerTest {

    @Test
    public void pluginClassesAreBuiltFromTheXML() throws Exception {
        String xml = "<ExtraClassManager>"
                + "<WebService class=\"" + RemoteDesignService.class.getName() + "\"/>"
                + "<WebService class=\"" + RemoteDesignService.class.getName() + "\"/>"
                + "<WebService class=\"no.such.Service\"/>"
                + "<DialectCreator class=\"" + RemoteDesignService.class.getName() + "\"/>"
                + "<RequestParameterHandler/>"
                + "</ExtraClassManager>";
        ExtraClassManager manager = new ExtraClassManager();
        XMLTools.readInputStreamXML(manager, new ByteArrayInputStream(xml.getBytes("UTF-8")));

        Service[] services = manager.getServices();
        // Both copies of the same class are kept; only the unknown class is dropped.
        assertEquals(2, services.length);
        assertTrue(services[0] instanceof RemoteDesignService);
        // Clearing a slot of the returned array does not reach the manager, whose next call still
        // gives the service.
        services[0] = null;
        assertTrue(manager.getServices()[0] instanceof RemoteDesignService);
        // A class of the wrong kind and a missing class attribute leave the extension unset.
        assertNull(manager.getDialectCreator());
        assertNull(manager.getRequestParameterHandler());
    }
}
