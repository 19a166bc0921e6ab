package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A widget that stands for one of the server's predefined widgets, by its name; the widget
 * itself is what {@link WidgetManager} keeps under that name.
 */
public class NameWidget extends Widget {

    private String name;

    public NameWidget() {
    }

    public NameWidget(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getXType() {
        return "name";
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only a "WidgetAttr" child holds the predefined name; the widget's own children are read
        // by the super call first.
        if (reader.isChildNode() && "WidgetAttr".equals(reader.getTagName())) {
            name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // With no name no tag is written, so reading it back leaves the name null.
        if (name != null) {
            writer.startTAG("WidgetAttr").attr("name", name).end();
        }
    }

    public boolean equals(Object obj) {
        // Equal only to another NameWidget with the same widget name and predefined name; two null
        // names match.
        return obj instanceof NameWidget && super.equals(obj) && ComparatorUtils.equals(name, ((NameWidget) obj).name);
    }
}
