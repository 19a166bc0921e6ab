/*
 * Gives the widget tests servlet requests, a session and XML round trips of widgets, built from
 * JDK dynamic proxies and in-memory readers and writers. Each helper is static and keeps no state.
 * The exception is registerNoPluginHandler, which changes a registry entry shared by everything
 * that reads it, and this class never undoes that change.
 */
package com.fr.form.ui;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Requests, sessions and XML of widgets for the widget tests.
 */
class WidgetRequests {

    /**
     * The request parameters are looked up without a plugin's handler.
     */
    static void registerNoPluginHandler() {
        // The handler answers every method call with null, so every lookup made on the registered
        // manager returns null.
        StableFactory.registerMarkedObject("ExtraClassManager", (ExtraClassManagerProvider) Proxy.newProxyInstance(
                WidgetRequests.class.getClassLoader(), new Class[]{ExtraClassManagerProvider.class}, (p, m, args) -> null));
    }

    /**
     * Only getParameter is answered, from the map, so a missing key yields null; every other
     * request method also returns null. For example, with {"a": "1"}, getParameter("a") gives "1"
     * and getHeader("a") gives null.
     */
    static HttpServletRequest request(final Map<String, String> params) {
        return (HttpServletRequest) Proxy.newProxyInstance(WidgetRequests.class.getClassLoader(), new Class[]{HttpServletRequest.class},
                (p, m, args) -> "getParameter".equals(m.getName()) ? params.get(args[0]) : null);
    }

    /**
     * The trailing braces create an anonymous subclass with id "s" and an empty map, rather than a
     * plain instance.
     */
    static SessionIDInfor session() {
        return new SessionIDInfor("s", new HashMap()) {
        };
    }

    /**
     * The writer is flushed before reading the StringWriter, so that buffered output is included
     * in the returned string.
     */
    static String toXML(Widget widget) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        GeneralXMLTools.writeXMLable(writer, widget, "Widget");
        writer.flush();
        return out.toString();
    }

    /**
     * Pairs with toXML: a widget's XML string can be read back through this reader.
     */
    static XMLableReader reader(String xml) {
        return XMLableReader.createXMLableReader(new StringReader(xml));
    }
}
