package com.fr.form.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An editor with choices whose text may be typed in (direct edit), which may accept a value that
 * is none of its choices (custom data), and which may show a repeated choice only once (remove
 * repeat).
 */
public abstract class CustomWriteAbleRepeatEditor extends FieldEditor {

    /**
     * These are the defaults, which stand when the XML lacks the element: direct edit on, custom
     * data and remove repeat off.
     */
    private boolean directEdit = true;
    private boolean customData = false;
    private boolean removeRepeat = false;

    public boolean isDirectEdit() {
        return directEdit;
    }

    public boolean isCustomData() {
        return customData;
    }

    /**
     * The Boolean is unboxed, so null throws a NullPointerException.
     */
    public void setCustomData(Boolean customData) {
        this.customData = customData.booleanValue();
    }

    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("DirectEdit".equals(tagName)) {
                // The read goes through a protected method, so that subclasses can read this
                // element their own way.
                readDirectEditXML(reader);
            } else if ("CustomData".equals(tagName)) {
                // Boolean.valueOf is true only for "true", ignoring case; any other text,
                // including an empty one, gives false.
                customData = Boolean.valueOf(reader.getElementValue()).booleanValue();
            } else if ("RemoveRepeat".equals(tagName)) {
                removeRepeat = Boolean.valueOf(reader.getElementValue()).booleanValue();
            }
        }
    }

    /**
     * Reads the current "DirectEdit" element's text as the direct edit flag.
     */
    protected void readDirectEditXML(XMLableReader reader) {
        directEdit = Boolean.valueOf(reader.getElementValue()).booleanValue();
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // All three flags are always written, even at their defaults.
        writer.startTAG("DirectEdit").textNode(String.valueOf(directEdit)).end();
        writer.startTAG("CustomData").textNode(String.valueOf(customData)).end();
        writer.startTAG("RemoveRepeat").textNode(String.valueOf(removeRepeat)).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomWriteAbleRepeatEditor && super.equals(obj)
                && directEdit == ((CustomWriteAbleRepeatEditor) obj).directEdit
                && customData == ((CustomWriteAbleRepeatEditor) obj).customData
                && removeRepeat == ((CustomWriteAbleRepeatEditor) obj).removeRepeat;
    }
}
