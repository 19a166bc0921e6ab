package com.fr.report.web;

import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import org.json.JSONArray;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the web page of a report shows around it in one way of showing it (paged, viewed, filled
 * in): its toolbars.
 */
public abstract class WebContent implements XMLable {

    /**
     * Never null: the setter turns null into an empty array, and clone and writeXML rely on that.
     */
    private ToolBarManager[] toolBarManagers = new ToolBarManager[0];

    public ToolBarManager[] getToolBarManagers() {
        return toolBarManagers;
    }

    public void setToolBarManagers(ToolBarManager[] toolBarManagers) {
        this.toolBarManagers = toolBarManagers == null ? new ToolBarManager[0] : toolBarManagers;
    }

    /**
     * The listeners of the web page as JSON; null, as a web content keeps no listeners.
     */
    public JSONArray createJSONListener(Repository repo) {
        // Subclasses that keep listeners return them here.
        return null;
    }

    /**
     * Reads the "ToolBarManager" children of the "ToolBars" child.
     */
    public void readXML(XMLableReader reader) {
        // Only the ToolBars child is handled; other children and attributes are left to
        // subclasses.
        if (reader.isChildNode() && "ToolBars".equals(reader.getTagName())) {
            final List list = new ArrayList();
            // This collects the ToolBarManager children in file order and ignores any other child.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "ToolBarManager".equals(reader.getTagName())) {
                        list.add(reader.readXMLObject(new ToolBarManager()));
                    }
                }
            });
            // The read list replaces any managers held before.
            toolBarManagers = (ToolBarManager[]) list.toArray(new ToolBarManager[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // With no toolbars no ToolBars element is written; a new object reads that back as an
        // empty array.
        if (toolBarManagers.length > 0) {
            writer.startTAG("ToolBars");
            for (int i = 0; i < toolBarManagers.length; i++) {
                // This tag is the element that ToolBarManager.writeXML writes its position
                // attribute into.
                writer.startTAG("ToolBarManager");
                toolBarManagers[i].writeXML(writer);
                writer.end();
            }
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        // Comparing classes means a subclass never equals another subclass even when the toolbars
        // match. It also lets subclasses cast obj after calling super.equals.
        return obj != null && obj.getClass() == getClass()
                && Arrays.equals(toolBarManagers, ((WebContent) obj).toolBarManagers);
    }

    /**
     * The copy holds copies of the toolbars.
     */
    public Object clone() throws CloneNotSupportedException {
        WebContent cloned = (WebContent) super.clone();
        // Each manager is cloned, so the copy's toolbars can be edited on their own.
        cloned.toolBarManagers = new ToolBarManager[toolBarManagers.length];
        for (int i = 0; i < toolBarManagers.length; i++) {
            cloned.toolBarManagers[i] = (ToolBarManager) toolBarManagers[i].clone();
        }
        return cloned;
    }
}
