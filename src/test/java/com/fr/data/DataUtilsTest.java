/*
 * Tests five parts of DataUtils: turning a blob into an image or text, looking up a request
 * parameter through several sources, URL-decoding parameter values, building the servlet URL, and
 * filling a template into a response. The three maps stand for the request's parameters,
 * attributes and session, and the proxy from request() serves them. Each test fills them before
 * asking. Before each test a plugin manager that answers null to every call is registered, so no
 * parameter handler is found unless a test installs one.
 */
package com.fr.data;

import com.fr.base.ConfigProvider;
import com.fr.general.ManagerFactory;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.rowset.serial.SerialBlob;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataUtilsTest {

    /**
     * Each test gets fresh maps, since JUnit makes a new instance per test.
     */
    private final Map<String, Object> params = new HashMap<String, Object>();
    private final Map<String, Object> attrs = new HashMap<String, Object>();
    private final Map<String, Object> session = new HashMap<String, Object>();

    @Before
    public void registerNoPluginHandler() {
        StableFactory.registerMarkedObject("ExtraClassManager", proxy(ExtraClassManagerProvider.class, (p, m, args) -> null));
    }

    @Test
    public void tiffBlobResolvesToImage() throws Exception {
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer handles the format, so this also checks that
        // TIFF encoding is available.
        assertTrue(ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "tiff", tiff));
        Object value = DataUtils.resolveOtherValue(new SerialBlob(tiff.toByteArray()), false, false, null);
        assertTrue(value instanceof Image);
        assertEquals(3, ((Image) value).getWidth(null));
        // Bytes that no decoder reads come back as text.
        assertEquals("plain text", DataUtils.resolveOtherValue(new SerialBlob("plain text".getBytes()), false, false, null));
    }

    @Test
    public void parametersAreLookedUpInOrder() {
        params.put("a", "param");
        params.put("__parameters__", "{\"b\":\"json\",\"c\":\"json\"}");
        // A name written as bracketed hex code points is expected to match a lookup by the Unicode
        // name.
        params.put("[62a5][8868]", "cjk name");
        attrs.put("a", "attr");
        attrs.put("b", "attr");
        // Bytes under REQ_IN are read as a form-encoded body, which supplies x when no other
        // source has it.
        attrs.put(DataUtils.REQ_IN, "x=body&y=1".getBytes());
        session.put("c", "session");
        session.put("d", "session");
        HttpServletRequest req = request();
        // a is both a parameter and an attribute, b both an attribute and in the JSON, and c both
        // in the JSON and in the session. Each result shows the earlier source winning: parameter,
        // then attribute, then the JSON under __parameters__, then the session.
        assertEquals("param", DataUtils.getHTTPRequestParameter(req, "a"));
        assertEquals("attr", DataUtils.getHTTPRequestParameter(req, "b"));
        assertEquals("json", DataUtils.getHTTPRequestParameter(req, "c"));
        assertEquals("session", DataUtils.getHTTPRequestParameter(req, "d"));
        assertEquals("cjk name", DataUtils.getHTTPRequestParameter(req, "\u62a5\u8868"));
        assertEquals("body", DataUtils.getHTTPRequestParameter(req, "x"));
        assertNull(DataUtils.getHTTPRequestParameter(req, "z"));

        // Re-registering the manager with a parameter handler that answers plugin to every call
        // overrides all other sources, even a plain parameter.
        StableFactory.registerMarkedObject("ExtraClassManager", proxy(ExtraClassManagerProvider.class,
                (p, m, args) -> "getRequestParameterHandler".equals(m.getName())
                        ? proxy(RequestParameterHandler.class, (p2, m2, args2) -> "plugin") : null));
        assertEquals("plugin", DataUtils.getHTTPRequestParameter(req, "a"));
    }

    @Test
    public void valuesAreDecodedOnlyWhenAsked() {
        params.put("space", "a%20b");
        params.put("percent", "100%");
        params.put("cjk", "[4e2d]%5B");
        HttpServletRequest req = request();
        // A valid %20 is decoded, a lone % without two hex digits is left as it is, and bracketed
        // hex and %5B both decode within one value.
        assertEquals("a b", DataUtils.getHTTPRequestParameter(req, "space"));
        assertEquals("100%", DataUtils.getHTTPRequestParameter(req, "percent"));
        assertEquals("\u4e2d[", DataUtils.getHTTPRequestParameter(req, "cjk"));
        // With false the raw value comes back undecoded, and a missing name gives an empty string
        // instead of null.
        assertEquals("a%20b", DataUtils.getHTTPRequestEncodeParameter(req, "space", false));
        assertEquals("", DataUtils.getHTTPRequestEncodeParameter(req, "none", false));
    }

    @Test
    public void servletURLAndTemplateFollowTheConfig() throws Exception {
        ManagerFactory.registerConfigProvider(new ConfigProvider() {
            public String getServletMapping() {
                return "ReportServer";
            }

            public String getServerCharset() {
                return "UTF-8";
            }
        });
        // The context path /webroot from the request plus the configured servlet mapping.
        assertEquals("/webroot/ReportServer", DataUtils.createServletURL(request()));

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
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
        final Map<String, Object> set = new HashMap<String, Object>();
        // Every set* call on the response is recorded by method name with its first argument, so
        // the content type can be checked.
        HttpServletResponse res = proxy(HttpServletResponse.class, (p, m, args) -> {
            if (m.getName().startsWith("set")) {
                set.put(m.getName(), args[0]);
            }
            return "getOutputStream".equals(m.getName()) ? stream : null;
        });
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", "\u62a5\u8868");
        // The template is loaded from that classpath path, and its title placeholder is expected
        // to be replaced by the map value and written in the configured UTF-8 charset.
        DataUtils.writeOutTemplate("/com/fr/data/DataUtilsTest.tpl", res, map);
        assertEquals("<title>\u62a5\u8868</title>\n", out.toString("UTF-8"));
        assertEquals("text/html;charset=UTF-8", set.get("setContentType"));
    }

    private HttpServletRequest request() {
        // Session attributes come from the session map through a second proxy, which getSession
        // returns.
        final HttpSession httpSession = proxy(HttpSession.class,
                (p, m, args) -> "getAttribute".equals(m.getName()) ? session.get(args[0]) : null);
        return proxy(HttpServletRequest.class, (p, m, args) -> {
            if ("getParameter".equals(m.getName())) {
                return params.get(args[0]);
            } else if ("getAttribute".equals(m.getName())) {
                return attrs.get(args[0]);
            } else if ("getSession".equals(m.getName())) {
                return httpSession;
            }
            return "getContextPath".equals(m.getName()) ? "/webroot" : null;
        });
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(DataUtilsTest.class.getClassLoader(), new Class[]{type}, handler));
    }
}
