/*
 * Checks how Browser reads the User-Agent header and the box-model parameter of a request into a
 * browser name, a version and feature flags. The resolve helper builds a proxy request that
 * returns the given agent for any header and the given box-model value for the __boxModel__
 * parameter. The plugin manager is registered once before all tests so the factory can hand it out
 * by that name.
 */
package com.fr.web;

import com.fr.plugin.ExtraClassManager;
import com.fr.stable.bridge.StableFactory;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BrowserTest {

    private static final String CHROME = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
    private static final String FIREFOX = "Mozilla/5.0 (Windows NT 10.0; rv:115.0) Gecko/20100101 Firefox/115.0";
    private static final String OPERA = "Opera/9.80 (Windows NT 6.1) Presto/2.12.388 Version/12.16";
    private static final String IE8 = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)";
    private static final String IE9 = "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)";
    /**
     * IE11 carries no MSIE token, only Trident/7.0 and rv:11.0.
     */
    private static final String IE11 = "Mozilla/5.0 (Windows NT 6.3; Trident/7.0; rv:11.0) like Gecko";
    private static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) AppleWebKit/605.1.15 Mobile/15E148";
    private static final String ANDROID = "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 Chrome/120.0 Mobile Safari/537.36";

    @BeforeClass
    public static void registerPluginManager() {
        StableFactory.registerMarkedObject("ExtraClassManager", new ExtraClassManager());
    }

    @Test
    public void firstMatchingPatternNamesBrowserAndVersion() {
        // The first pattern that matches wins: Chrome is named webkit with the AppleWebKit
        // version, Opera takes its version from Version/ and not from 9.80, IE11 reads as mozilla
        // 11.0, a bare Mozilla has no version, and a missing header gives null for both.
        assertBrowser(CHROME, "webkit", "537.36");
        assertBrowser(FIREFOX, "mozilla", "115.0");
        assertBrowser(OPERA, "opera", "12.16");
        assertBrowser(IE8, "msie", "8.0");
        assertBrowser(IE11, "mozilla", "11.0");
        assertBrowser("Mozilla/5.0", "mozilla", null);
        assertBrowser(null, null, null);
    }

    @Test
    public void ieRulesFollowTridentVersionAndBoxModel() {
        Browser ie11 = resolve(IE11, null);
        // Though named mozilla, IE11 is still taken as IE, and it also passes the Firefox check.
        assertTrue(ie11.isIE());
        assertTrue(ie11.isFireFox());
        assertFalse(ie11.isLowIEVersion());

        Browser ie8 = resolve(IE8, null);
        assertTrue(ie8.isLowIEVersion());
        assertFalse(ie8.isLowIEVersionQuicksModel());
        assertTrue(ie8.supportTransparentImage());
        assertFalse(ie8.supportIMAGEBase64Decode());
        // The value false switches IE8 into quirks mode, while the value no still leaves the box
        // model supported.
        assertTrue(resolve(IE8, "false").isLowIEVersionQuicksModel());
        assertTrue(resolve(IE8, "no").supportBoxModel());

        Browser ie9 = resolve(IE9, null);
        assertFalse(ie9.isLowIEVersion());
        // IE9 is no longer a low version but still asks for the hidden row.
        assertTrue(ie9.shouldAddHiddenTr());
        assertFalse(resolve(CHROME, null).isIE());
    }

    @Test
    public void canvasNeedsNewEnoughFirefoxOrWebkit() {
        assertTrue(resolve(CHROME, null).supportCanvas());
        // Canvas needs a newer engine than Firefox rv 1.9 or WebKit 530.17.
        assertFalse(resolve("Mozilla/5.0 (Windows; rv:1.9) Gecko Firefox/1.9", null).supportCanvas());
        assertFalse(resolve("Mozilla/5.0 AppleWebKit/530.17 Safari/530.17", null).supportCanvas());
    }

    @Test
    public void mobileKeywordsCountOnlyAfterTheStart() {
        Browser iphone = resolve(IPHONE, null);
        assertTrue(iphone.isIPhoneBrowser());
        assertTrue(iphone.isIOSBrowser());
        assertTrue(iphone.isMobile());
        assertTrue(resolve(ANDROID, null).isAndroidBrowser());
        assertFalse(resolve(CHROME, null).isMobile());
        // The keyword at the very start of the agent string is not counted as mobile.
        assertFalse(resolve("iPhone", null).isIPhoneBrowser());
    }

    @Test
    public void downloadNamesAreUrlEncodedOnlyForIE() throws Exception {
        // IE gets the name URL-encoded from UTF-8: the space becomes + and the accented e the two
        // bytes %C3%A9.
        assertEquals("a+%C3%A9.xls", resolve(IE8, null).getEncodedFileName4Download("a \u00e9.xls"));
        assertEquals("a+%C3%A9.xls", resolve(IE11, null).getEncodedFileName4Download("a \u00e9.xls"));
        // Other browsers get the UTF-8 bytes reread as ISO-8859-1, so the one accented character
        // becomes the two characters of its bytes.
        assertEquals("a \u00c3\u00a9.xls", resolve(CHROME, null).getEncodedFileName4Download("a \u00e9.xls"));
    }

    private static void assertBrowser(String userAgent, String browser, String version) {
        Browser resolved = resolve(userAgent, null);
        assertEquals(browser, resolved.getBrowser());
        assertEquals(version, resolved.getVersion());
    }

    private static Browser resolve(final String userAgent, String boxModel) {
        final Map<String, String> params = new HashMap<String, String>();
        // boxModel may be null; the HashMap keeps it, and the parameter then reads as null.
        params.put("__boxModel__", boxModel);
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(BrowserTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (p, m, args) -> {
                    // Every getHeader call returns the agent, whatever header name is asked for.
                    if ("getHeader".equals(m.getName())) {
                        return userAgent;
                    }
                    return "getParameter".equals(m.getName()) ? params.get(args[0]) : null;
                });
        return Browser.resolve(req);
    }
}
