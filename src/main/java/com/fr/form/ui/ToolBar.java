package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of widgets, mostly buttons, shown above or below a report on its web page.
 */
public class ToolBar extends Widget {

    private List widgets = new ArrayList();

    public String getXType() {
        return "toolbar";
    }

    public int getWidgetCount() {
        return widgets.size();
    }

    public Widget getWidget(int index) {
        return (Widget) widgets.get(index);
    }

    public void addWidget(Widget widget) {
        widgets.add(widget);
    }

    /**
     * Reads each "Widget" child, made from the class it names, after the widgets read so far.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Each call sees one node, and every "Widget" child is appended, so reading twice into one
        // bar doubles its widgets.
        if (reader.isChildNode() && "Widget".equals(reader.getTagName())) {
            Object widget = GeneralXMLTools.readXMLable(reader);
            // A child that reads as something other than a widget is dropped.
            if (widget instanceof Widget) {
                widgets.add(widget);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written in list order, so reading back keeps the order.
        for (int i = 0; i < widgets.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, getWidget(i), "Widget");
        }
    }

    public boolean equals(Object obj) {
        // Same widgets in the same order; List.equals compares item by item.
        return obj instanceof ToolBar && super.equals(obj) && ComparatorUtils.equals(widgets, ((ToolBar) obj).widgets);
    }

    /**
     * The copy holds copies of the widgets.
     */
    public Object clone() throws CloneNotSupportedException {
        ToolBar cloned = (ToolBar) super.clone();
        // A new list, or the copy and the original would add to and hold one shared list.
        cloned.widgets = new ArrayList();
        for (int i = 0; i < widgets.size(); i++) {
            cloned.widgets.add(getWidget(i).clone());
        }
        return cloned;
    }
}
