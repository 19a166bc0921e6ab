package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A predefined widget of the server: the widget that the cells naming it get.
 */
public class WidgetConfig implements XMLable {

    private Widget widget;

    public WidgetConfig() {
    }

    public WidgetConfig(Widget widget) {
        this.widget = widget;
    }

    /**
     * A copy of the widget, for one cell; null when it can't be copied.
     */
    public Widget toWidget() {
        try {
            // A fresh copy on each call, so cells never share one widget and changing one leaves
            // the others alone.
            return widget == null ? null : (Widget) widget.clone();
        } catch (CloneNotSupportedException e) {
            // The failure is logged, not thrown; callers must handle null.
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Widget".equals(reader.getTagName())) {
            XMLReadable read = GeneralXMLTools.readXMLable(reader);
            // Anything that is not a widget leaves the current widget as it was.
            if (read instanceof Widget) {
                widget = (Widget) read;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        GeneralXMLTools.writeXMLable(writer, widget, "Widget");
    }

    public Object clone() throws CloneNotSupportedException {
        WidgetConfig cloned = (WidgetConfig) super.clone();
        // The copy holds its own copy of the widget, not the same one.
        cloned.widget = toWidget();
        return cloned;
    }
}
