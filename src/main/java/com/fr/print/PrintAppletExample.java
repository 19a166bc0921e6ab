package com.fr.print;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the part of the print applet's host, the browser with its applet container: opens a report
 * on the server, as the browser does, then creates the applet with the parameters that the
 * server's print page gives it for the report's session, and calls init and start.
 * <p>
 * Arguments: the URL of the report servlet (e.g. http://127.0.0.1:8075/ReportServer), the
 * template (e.g. sales.cpt) and, optionally, the name of the printer; without it the applet
 * prints on the default printer.
 */
public class PrintAppletExample {

    public static void main(String[] args) throws Exception {
        // At least two arguments are needed. The report is opened first because the print URL must
        // carry the session the server made for it.
        String sessionID = openReport(args[0] + "?reportlet=" + args[1]);
        final URL servletURL = new URL(args[0]);
        final Map<String, String> parameters = new HashMap<String, String>();
        // The applet reads its pages from this URL, so it prints the report of that session.
        parameters.put("url", args[0] + "?op=fr_applet&cmd=print&sessionID=" + sessionID);
        parameters.put("loadJVM", "false");
        parameters.put("isIE9", "");
        parameters.put("copies", "1");
        parameters.put("isShowDialog", "false");
        parameters.put("isSingleSheet", "false");
        // An empty name makes the applet print on the default printer.
        parameters.put("printerName", args.length > 2 ? args[2] : "");
        parameters.put("index", "");

        PrintApplet applet = new PrintApplet();
        // The stub stands in for the browser. Both bases are the servlet URL, and a parameter name
        // missing from the map gives null.
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return servletURL;
            }

            public URL getCodeBase() {
                return servletURL;
            }

            public String getParameter(String name) {
                return parameters.get(name);
            }

            // With no browser there is no applet context to give.
            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        // The whole lifecycle runs in a browser's order. The exit then ends the process, whatever
        // threads the applet left running.
        applet.init();
        applet.start();
        applet.stop();
        applet.destroy();
        System.exit(0);
    }

    /**
     * Asks the server for the report's page and gives the id of the session the page is of.
     */
    private static String openReport(String reportURL) throws Exception {
        InputStream in = new URL(reportURL).openStream();
        // With \A as the delimiter, next() returns the whole stream as one token. An empty page
        // has no token, so the empty string is used. Closing the scanner also closes the stream.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String page = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        // The first "sessionID=" followed by digits is taken; for example, sessionID=12345 gives
        // 12345.
        Matcher matcher = Pattern.compile("sessionID=(\\d+)").matcher(page);
        if (!matcher.find()) {
            throw new IllegalStateException("No report session in the page of " + reportURL);
        }
        return matcher.group(1);
    }
}
