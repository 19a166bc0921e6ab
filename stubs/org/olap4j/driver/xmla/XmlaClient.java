// Part of the stand-in for the olap4j XMLA driver (org.olap4j:olap4j-xmla), which no Maven registry
// serves: the XMLA Discover request over HTTP.
package org.olap4j.driver.xmla;

import org.olap4j.OlapException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Sends Discover requests to an XMLA server and reads the rows of the answers.
 */
class XmlaClient {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XMLA_NS = "urn:schemas-microsoft-com:xml-analysis";

    private final String server;
    private final String user;
    private final String password;

    XmlaClient(String server, String user, String password) {
        this.server = server;
        this.user = user;
        this.password = password;
    }

    /**
     * The rows of a schema rowset, each a map from column name to text.
     *
     * @param restrictions column values that the rows must have
     * @throws OlapException when the server can't be reached or answers with a SOAP fault
     */
    List<Map<String, String>> discover(String requestType, Map<String, String> restrictions) throws OlapException {
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"").append(SOAP_NS).append("\"><SOAP-ENV:Body>")
                .append("<Discover xmlns=\"").append(XMLA_NS).append("\"><RequestType>").append(requestType)
                .append("</RequestType><Restrictions><RestrictionList>");
        for (Iterator<Map.Entry<String, String>> it = restrictions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            body.append('<').append(entry.getKey()).append('>').append(escape(entry.getValue()))
                    .append("</").append(entry.getKey()).append('>');
        }
        body.append("</RestrictionList></Restrictions><Properties><PropertyList/></Properties>")
                .append("</Discover></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        // Only Discover requests are ever sent, unlike the olap4j XMLA driver, which also sends
        // Execute requests to run MDX queries.
        Document answer = post(body.toString());
        NodeList faults = answer.getElementsByTagNameNS(SOAP_NS, "Fault");
        if (faults.getLength() > 0) {
            NodeList text = ((Element) faults.item(0)).getElementsByTagName("faultstring");
            throw new OlapException(text.getLength() > 0 ? text.item(0).getTextContent() : "XMLA fault");
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        NodeList rowNodes = answer.getElementsByTagNameNS("*", "row");
        for (int i = 0; i < rowNodes.getLength(); i++) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (Node n = rowNodes.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    row.put(n.getLocalName(), n.getTextContent());
                }
            }
            rows.add(row);
        }
        return rows;
    }

    private Document post(String body) throws OlapException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            conn.setRequestProperty("SOAPAction", "\"" + XMLA_NS + ":Discover\"");
            if (user != null && user.length() > 0) {
                String login = user + ":" + (password == null ? "" : password);
                conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes("UTF-8")));
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] bytes = in == null ? new byte[0] : readAll(in);
            if (code != HttpURLConnection.HTTP_OK && new String(bytes, "UTF-8").indexOf("Fault") < 0) {
                throw new OlapException("XMLA server answered HTTP " + code);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(bytes));
        } catch (OlapException e) {
            throw e;
        } catch (Exception e) {
            throw new OlapException("XMLA request to " + server + " failed: " + e.getMessage(), e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
