/*
 * Tests ConfigManager against a LocalEnv rooted in a fresh temporary WEB-INF folder. Settings
 * written through the environment must be read back by a new instance. An unparsable config.xml
 * must leave the defaults. A configuration uploaded with readInputStream must be applied and
 * saved. The before and after methods install an environment on the empty folder and clear it
 * again, so each test starts only from the files it writes itself.
 */
package com.fr.base;

import com.fr.dav.LocalEnv;
import com.fr.web.attr.ReportWebAttr;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class ConfigManagerTest {

    /**
     * Maps the servlet named RS and a second servlet named Other; the first test checks that
     * changing the mapping rewrites the RS pattern and keeps the Other one.
     */
    private static final String WEB_XML = "<web-app><servlet><servlet-name>RS</servlet-name>"
            + "<servlet-class>com.fr.web.ReportServlet</servlet-class></servlet>"
            + "<servlet-mapping><servlet-name>RS</servlet-name><url-pattern>/ReportServer</url-pattern></servlet-mapping>"
            + "<servlet-mapping><servlet-name>Other</servlet-name><url-pattern>/other</url-pattern></servlet-mapping>"
            + "</web-app>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File webInf;

    @Before
    public void useAnEmptyEnvironment() throws Exception {
        // Every test gets its own empty WEB-INF, so ConfigManager.getInstance sees only what the
        // test puts there.
        webInf = tmp.newFolder("WEB-INF");
        FRContext.setCurrentEnv(new LocalEnv(webInf.getPath()));
    }

    @After
    public void dropTheEnvironment() {
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void settingsAreWrittenToTheEnvironmentAndReadBack() throws Exception {
        // web.xml has to exist before writing, so that the new servlet mapping has a pattern to
        // replace.
        write("web.xml", WEB_XML);
        ConfigManager cm = ConfigManager.getInstance();
        cm.setServerCharset("GBK");
        cm.setSupportGzip(true);
        cm.setServletMapping("Reports");
        cm.setServerLogLevel(Level.INFO);
        cm.setMailAddress4log("a@x.org,b@x.org");
        cm.setGlobal_Parameters(new Parameter[]{new Parameter("region", "East")});
        cm.setSessionDeadCheckTime(5000);
        cm.setErrorTemplate("error.cpt");
        cm.putStyle("Head", new Style());

        // writeResource reports success with true, and the test requires that no
        // resources/config.xml.tmp is left behind afterwards.
        assertTrue(FRContext.getCurrentEnv().writeResource(cm));
        assertFalse(new File(webInf, "resources/config.xml.tmp").exists());
        String webXml = read("web.xml");
        assertTrue(webXml.contains("<url-pattern>/Reports</url-pattern>"));
        assertTrue(webXml.contains("<url-pattern>/other</url-pattern>"));

        // A new LocalEnv on the same folder makes getInstance return another instance, as
        // assertNotSame checks, read from the files just written.
        FRContext.setCurrentEnv(new LocalEnv(webInf.getPath()));
        ConfigManager read = ConfigManager.getInstance();
        assertNotSame(cm, read);
        assertEquals("GBK", read.getServerCharset());
        assertTrue(read.isSupportGzip());
        assertEquals("Reports", read.getServletMapping());
        assertEquals(Level.INFO, read.getServerLogLevel());
        // The two comma-separated addresses come back as a two-element list in their order.
        assertEquals(2, read.getMailAddress4log().length());
        assertEquals("b@x.org", read.getMailAddress4log().elementAt(1));
        assertEquals(new Parameter("region", "East"), read.getGlobal_Parameters()[0]);
        assertEquals(5000, read.getSessionDeadCheckTime());
        assertEquals("error.cpt", read.getErrorTemplate());
        assertNotNull(read.getStyle("Head"));
    }

    @Test
    public void anUnreadableFileLeavesTheDefaults() throws Exception {
        // A config.xml that is not XML must still yield a manager holding the defaults: the
        // ReportServer mapping, no gzip and the WARNING log level.
        write("resources/config.xml", "not xml");

        ConfigManager cm = ConfigManager.getInstance();

        assertEquals("ReportServer", cm.getServletMapping());
        assertFalse(cm.isSupportGzip());
        assertEquals(Level.WARNING, cm.getServerLogLevel());
    }

    @Test
    public void anUploadedConfigurationIsTakenAndSaved() throws Exception {
        // GZip is taken, but the level names no Level, so it stays WARNING; the upload must also
        // be saved to resources/config.xml.
        String xml = "<ReportServerParameter><GZip run=\"true\"/><ServerLogLevel>NOT_A_LEVEL</ServerLogLevel></ReportServerParameter>";

        ConfigManager.readInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        assertTrue(ConfigManager.getInstance().isSupportGzip());
        assertEquals(Level.WARNING, ConfigManager.getInstance().getServerLogLevel());
        assertTrue(read("resources/config.xml").contains("<GZip run=\"true\"/>"));
    }

    @Test
    public void theWebAttributesReadAreTheGlobalOnes() throws Exception {
        // The ReportWebAttr read from the upload has to become the manager's global ReportWebAttr,
        // carrying the title Sales.
        String xml = "<ReportServerParameter><ReportWebAttr><Title>Sales</Title></ReportWebAttr></ReportServerParameter>";

        ConfigManager.readInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        assertEquals("Sales", ((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class)).getTitle());
    }

    /**
     * Parent folders are created first, so that paths under resources/ can be written into the
     * empty WEB-INF.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(webInf, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(webInf, path).toPath()), StandardCharsets.UTF_8);
    }
}
