/*
 * Keeps the report servlet's url-pattern in a web.xml file in step with the servlet mapping from
 * the server settings. The file is parsed into a DOM, and the first servlet element whose
 * servlet-class is the report servlet class supplies the servlet-name. Each servlet-mapping with
 * that name then gets its url-pattern rewritten, and the file is saved only if a pattern changed.
 * The helpers look at direct child elements only and compare trimmed text.
 */
package com.fr.file;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the web application's web.xml mapping the report servlet at the path that the server
 * settings name.
 */
public class WebXmlConfigManager {

    private static final String REPORT_SERVLET_CLASS = "com.fr.web.ReportServlet";

    private ConfigManager configManager;
    private File webXmlFile;

    public WebXmlConfigManager(ConfigManager configManager, File webXmlFile) {
        this.configManager = configManager;
        this.webXmlFile = webXmlFile;
    }

    /**
     * Sets the url-pattern of every mapping of the report servlet to "/" and the servlet mapping
     * of the settings, e.g. "/ReportServer". The file is written only when a pattern changes; a
     * missing or unreadable web.xml is left alone.
     */
    public void saveServletMapping() {
        if (!webXmlFile.isFile()) {
            return;
        }
        String mapping = configManager.getServletMapping();
        // A leading slash is added when missing, so "ReportServer" becomes "/ReportServer" while
        // "/ReportServer" is kept as is.
        String pattern = mapping.startsWith("/") ? mapping : "/" + mapping;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(webXmlFile);
            String servletName = findReportServletName(document);
            // With no report servlet declared there is no mapping to adjust, and the file stays
            // untouched.
            if (servletName == null) {
                return;
            }
            boolean changed = false;
            NodeList mappings = document.getElementsByTagName("servlet-mapping");
            for (int i = 0; i < mappings.getLength(); i++) {
                Element mappingElement = (Element) mappings.item(i);
                // Only mappings whose servlet-name matches the report servlet's name are
                // rewritten; mappings of other servlets keep their patterns.
                if (!ComparatorUtils.equals(childText(mappingElement, "servlet-name"), servletName)) {
                    continue;
                }
                Element urlPattern = child(mappingElement, "url-pattern");
                // The existing text is trimmed before the comparison, so " /ReportServer " counts
                // as equal to "/ReportServer" and is not rewritten. A mapping without a
                // url-pattern is skipped.
                if (urlPattern != null && !ComparatorUtils.equals(urlPattern.getTextContent().trim(), pattern)) {
                    urlPattern.setTextContent(pattern);
                    changed = true;
                }
            }
            // Writing only on a change leaves an up-to-date web.xml byte for byte as it was.
            if (changed) {
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.transform(new DOMSource(document), new StreamResult(webXmlFile));
            }
        } catch (Exception e) {
            // Parse, write and settings-read failures inside the try are logged here rather than
            // passed to the caller.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    private static String findReportServletName(Document document) {
        NodeList servlets = document.getElementsByTagName("servlet");
        for (int i = 0; i < servlets.getLength(); i++) {
            Element servlet = (Element) servlets.item(i);
            // The first servlet element with the report servlet class wins; any later declarations
            // are ignored.
            if (ComparatorUtils.equals(childText(servlet, "servlet-class"), REPORT_SERVLET_CLASS)) {
                return childText(servlet, "servlet-name");
            }
        }
        return null;
    }

    private static Element child(Element parent, String tag) {
        // Only direct children are scanned, in document order, and the first element with the tag
        // is returned.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tag.equals(((Element) node).getTagName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String childText(Element parent, String tag) {
        Element element = child(parent, tag);
        return element == null ? null : element.getTextContent().trim();
    }
}
