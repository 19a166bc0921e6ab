/*
 * Runs ChartMapLayerAction against a map file written into a temporary WEB-INF folder and reads
 * its JSON reply. setUp registers a plugin manager that answers null to every call and a config
 * provider. It then draws a two-colour picture, stores it as Base64 PNG inside the map XML
 * together with two shapes, and points the current environment at that folder. The environment is
 * cleared after each test. Requests and responses are dynamic proxies that answer only
 * getParameter and getOutputStream and return null for everything else.
 */
package com.fr.chart.web;

import com.fr.base.Base64;
import com.fr.base.ConfigProvider;
import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.general.ManagerFactory;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChartMapLayerActionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects every byte the action writes; JUnit makes a new instance per test, so the buffer
     * starts empty each time.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Builds an interface instance whose every call goes to the handler; a null answer for a
     * method with a primitive return type would throw, so handlers here only return null for calls
     * the code under test does not rely on.
     */
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler));
    }

    @Before
    public void setUp() throws Exception {
        StableFactory.registerMarkedObject("ExtraClassManager",
                proxy(ExtraClassManagerProvider.class, (p, m, args) -> null));
        ManagerFactory.registerConfigProvider(new ConfigProvider() {
            public String getServletMapping() {
                return "ReportServer";
            }

            public String getServerCharset() {
                return "UTF-8";
            }
        });
        // a 20x10 map: the west half red, the east half blue
        BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(Color.RED);
        g2d.fillRect(0, 0, 10, 10);
        g2d.setColor(Color.BLUE);
        g2d.fillRect(10, 0, 10, 10);
        g2d.dispose();
        // The map file goes under resources/map of this folder, where the action is expected to
        // find the map named land.
        File webInf = tmp.newFolder("WEB-INF");
        File file = new File(webInf, "resources/map/land.xml");
        file.getParentFile().mkdirs();
        // west gets one point inside the red half and town one point inside the blue half.
        String xml = "<MapAttr name=\"land\" versionID=\"7\"><Image>" + Base64.encode(image, "png") + "</Image>"
                + "<ShapeValue name=\"west\" markType=\"1\" points=\"2,2\"/>"
                + "<ShapeValue name=\"town\" markType=\"0\" points=\"15,5\"/></MapAttr>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        FRContext.setCurrentEnv(new LocalEnv(webInf.getPath()));
    }

    @After
    public void dropTheEnvironment() {
        FRContext.setCurrentEnv(null);
    }

    private HttpServletResponse response() {
        final ServletOutputStream stream = new ServletOutputStream() {
            public void write(int b) {
                out.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        // Only getOutputStream is answered, so headers or content types the action sets are
        // ignored.
        return proxy(HttpServletResponse.class, (p, m, args) -> "getOutputStream".equals(m.getName()) ? stream : null);
    }

    private static HttpServletRequest request(final Map<String, String> params) {
        return proxy(HttpServletRequest.class,
                (p, m, args) -> "getParameter".equals(m.getName()) ? params.get(args[0]) : null);
    }

    @Test
    public void answersTheMapPictureAndTheRegionsOfItsShapes() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mapName", "land");
        new ChartMapLayerAction().actionCMD(request(params), response(), "s");

        JSONObject js = new JSONObject(out.toString("UTF-8"));
        assertEquals("7", js.getString("versionid"));
        JSONObject bounds = js.getJSONArray("imageBounds").getJSONObject(0);
        assertEquals(20, bounds.getInt("mapWidth"));
        JSONArray shapes = js.getJSONArray("shapes");
        assertEquals("west", shapes.getJSONObject(0).getString("name"));
        // the red region clicked at (2, 2): the west half of the picture
        String path = shapes.getJSONObject(0).getString("path");
        // The path starts at the picture's corner and reaches (10, 10) but never x = 20, so it
        // covers the red half only.
        assertTrue(path.startsWith("M0 0") && path.contains("L10 10") && !path.contains("L20"));
        assertEquals("town", shapes.getJSONObject(1).getString("name"));
    }

    @Test
    public void answersOnlyTheVersionForStoredIDMinusOne() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mapName", "land");
        // storedID -1 makes the action send the version alone, with no picture or shapes.
        params.put("storedID", "-1");
        new ChartMapLayerAction().actionCMD(request(params), response(), "s");

        JSONObject js = new JSONObject(out.toString("UTF-8"));
        assertEquals("7", js.getString("versionid"));
        assertFalse(js.has("imageBounds"));
    }
}
