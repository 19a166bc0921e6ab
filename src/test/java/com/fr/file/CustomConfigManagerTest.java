/*
 * Checks that the custom configuration manager reads resources/customconfig.xml under the current
 * environment's WEB-INF. The test writes a file with a report prefix, a check-widget flag and one
 * timeout, makes a LocalEnv over that folder current, and compares the singleton's values; the
 * environment is cleared after the test.
 */
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CustomConfigManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void dropTheEnvironment() {
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void theFileOfTheEnvironmentIsReadWithItsRules() throws Exception {
        File webInf = tmp.newFolder("WEB-INF");
        File file = new File(webInf, "resources/customconfig.xml");
        file.getParentFile().mkdirs();
        String xml = "<CustomConfig><reportPrefix prefix=\"reports\\sub\\\"/><CheckWidget/>"
                + "<privilegeTimeout digitalPrivilegeTimeout=\"1000\"/></CustomConfig>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));

        FRContext.setCurrentEnv(new LocalEnv(webInf.getPath()));
        CustomConfigManager cm = CustomConfigManager.getInstance();

        // The prefix written as reports\sub\ comes back with forward slashes, a leading slash and
        // no trailing one.
        assertEquals("/reports/sub", cm.getReportPrefix());
        assertTrue(cm.isCheckWidget());
        assertEquals(1000, cm.getDigitalPrivilegeTimeout());
        // The username timeout is absent from the file, so its default of 1200000 applies.
        assertEquals(1200000, cm.getUsernamePrivilegeTimeout());
    }
}
