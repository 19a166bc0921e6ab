/*
 * Keeps the server's predefined widgets by name in one shared instance, created and filled by
 * readXMLFile on first request. readXML clears the map when it reads the root's attributes, then
 * reads each WidgetConfig under WidgetConfigMap by its name attribute. writeXML writes the map
 * back in the same shape.
 */
package com.fr.form.ui;

import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's predefined widgets, by name, kept in widget.xml of the environment's resources.
 */
public class WidgetManager extends XMLFileManager {

    private static WidgetManager widgetManager = null;

    /**
     * LinkedHashMap keeps the order in which the configs were read, so writeXML writes them back
     * in that order.
     */
    private Map<String, WidgetConfig> widgetConfigMap = new LinkedHashMap<String, WidgetConfig>();

    /**
     * The shared instance, read from the current environment the first time; with no file it
     * holds no widgets.
     */
    public synchronized static WidgetManager getInstance() {
        // The method is synchronized, so two first callers cannot both create and read an
        // instance.
        if (widgetManager == null) {
            widgetManager = new WidgetManager();
            widgetManager.readXMLFile();
        }
        return widgetManager;
    }

    public String fileName() {
        return "widget.xml";
    }

    /**
     * The predefined widget of the name; null when there is none.
     */
    public WidgetConfig getWidgetConfig(String name) {
        return widgetConfigMap.get(name);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Clearing at the root's attributes makes a reread replace the widgets rather than add
            // to them.
            widgetConfigMap.clear();
        }
        if (reader.isChildNode() && "WidgetConfigMap".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "WidgetConfig".equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", null);
                        WidgetConfig config = new WidgetConfig();
                        reader.readXMLObject(config);
                        // A config with no name is still read through but not kept.
                        if (name != null) {
                            // A repeated name replaces the earlier config but keeps its position
                            // in the map.
                            widgetConfigMap.put(name, config);
                        }
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WidgetManager").startTAG("WidgetConfigMap");
        for (Iterator it = widgetConfigMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            writer.startTAG("WidgetConfig").attr("name", (String) entry.getKey());
            ((WidgetConfig) entry.getValue()).writeXML(writer);
            writer.end();
        }
        // Closes WidgetConfigMap, then WidgetManager.
        writer.end().end();
    }
}
