package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;
import com.fr.xml.SynchronizedStyleList;

/**
 * An element floating over the grid, placed by its distance from the grid's top left corner.
 * In XML a FloatElement element: name, distances and size in FU and the index of its style as
 * attributes, its value as a cell value is written.
 */
public class FloatElement implements StyleProvider, XMLable {

    /**
     * Tag of the child element holding the privilege control; writeXML and readXML both use it.
     */
    private static final String PRIVILEGE_TAG = "CellPrivilegeControl";

    private String name;
    /**
     * Distances and sizes start at zero FU, so a new element can be written without setting them.
     */
    private UNIT leftDistance = FU.getInstance(0);
    private UNIT topDistance = FU.getInstance(0);
    private UNIT width = FU.getInstance(0);
    private UNIT height = FU.getInstance(0);
    private Object value;
    /**
     * writeXML writes the style index only when the style is not null.
     */
    private Style style = Style.DEFAULT_STYLE;
    /**
     * The clipped-page distances are neither written nor read as XML, and a clone shares them.
     */
    private UNIT leftDistance_inClippedPage = FU.getInstance(0);
    private UNIT topDistance_inClippedPage = FU.getInstance(0);
    private CellPrivilegeControl floatPrivilegeControl;
    private NameJavaScriptGroup nameHyperlinkGroup;

    public FloatElement() {
    }

    /**
     * Places the element at zero distances; only the name, size and value are set.
     */
    public FloatElement(String name, UNIT width, UNIT height, Object value) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public UNIT getLeftDistance() {
        return leftDistance;
    }

    public void setLeftDistance(UNIT leftDistance) {
        this.leftDistance = leftDistance;
    }

    public UNIT getTopDistance() {
        return topDistance;
    }

    public void setTopDistance(UNIT topDistance) {
        this.topDistance = topDistance;
    }

    /**
     * The distance from the left of the clipped page showing this element.
     */
    public UNIT getLeftDistance_inClippedPage() {
        return leftDistance_inClippedPage;
    }

    public void setLeftDistance_inClippedPage(UNIT leftDistance_inClippedPage) {
        this.leftDistance_inClippedPage = leftDistance_inClippedPage;
    }

    /**
     * The distance from the top of the clipped page showing this element.
     */
    public UNIT getTopDistance_inClippedPage() {
        return topDistance_inClippedPage;
    }

    public void setTopDistance_inClippedPage(UNIT topDistance_inClippedPage) {
        this.topDistance_inClippedPage = topDistance_inClippedPage;
    }

    public UNIT getWidth() {
        return width;
    }

    public void setWidth(UNIT width) {
        this.width = width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void setHeight(UNIT height) {
        this.height = height;
    }

    /**
     * A copy of this element placed at the distances with the size, as a page shows the part of
     * it that falls on the page.
     */
    public FloatElement deriveFloatElement(UNIT left, UNIT top, UNIT width, UNIT height)
            throws CloneNotSupportedException {
        // clone copies the privilege control and the hyperlinks, so the derived element can change
        // them without touching this one. The value, style and units are shared.
        FloatElement derived = (FloatElement) clone();
        derived.leftDistance = left;
        derived.topDistance = top;
        derived.width = width;
        derived.height = height;
        return derived;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The roles that can't see the element; an empty control when none is set.
     */
    public CellPrivilegeControl getFloatPrivilegeControl() {
        // When none is set, each call returns a new empty control, and changes to it are not kept
        // on the element.
        return floatPrivilegeControl == null ? new CellPrivilegeControl() : floatPrivilegeControl;
    }

    /**
     * The hyperlinks of the element, null when it has none.
     */
    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        this.nameHyperlinkGroup = nameHyperlinkGroup;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute falls back to these defaults: a null name and zero distances and
            // sizes.
            name = reader.getAttrAsString("name", null);
            leftDistance = FU.getInstance(reader.getAttrAsLong("left", 0));
            topDistance = FU.getInstance(reader.getAttrAsLong("top", 0));
            width = FU.getInstance(reader.getAttrAsLong("width", 0));
            height = FU.getInstance(reader.getAttrAsLong("height", 0));
            // The index is -1 when absent. A nonnegative index is handed to the shared style list
            // with this element instead of being turned into a style here.
            int styleIndex = reader.getAttrAsInt("s", -1);
            if (styleIndex >= 0) {
                SynchronizedStyleList.getSynchronizedStyleList().put(styleIndex, this);
            }
        } else if (reader.isChildNode() && ReportXMLUtils.isValueTag(reader.getTagName())) {
            value = ReportXMLUtils.readValue(reader);
        } else if (reader.isChildNode() && PRIVILEGE_TAG.equals(reader.getTagName())) {
            // Each privilege tag read replaces the control with a fresh one.
            floatPrivilegeControl = new CellPrivilegeControl();
            reader.readXMLObject(floatPrivilegeControl);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FloatElement");
        // The name is written only when set, which matches the null default on reading.
        if (name != null) {
            writer.attr("name", name);
        }
        // Distances and sizes are written in FU, the unit readXML reads them back in.
        writer.attr("left", leftDistance.toFU()).attr("top", topDistance.toFU())
                .attr("width", width.toFU()).attr("height", height.toFU());
        // The style is written as its index in the shared style list, the same list readXML hands
        // the index to.
        if (style != null) {
            writer.attr("s", SynchronizedStyleList.getSynchronizedStyleList().indexOfStyle(style));
        }
        // The value is written as a child, which readXML recognises through
        // ReportXMLUtils.isValueTag.
        ReportXMLUtils.writeValue(writer, value);
        // The tag is written only when a control is set. An element read back without it keeps
        // null, and the getter then returns an empty control.
        if (floatPrivilegeControl != null) {
            writer.startTAG(PRIVILEGE_TAG);
            floatPrivilegeControl.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy; only the privilege control and the hyperlinks are copied in
        // depth.
        FloatElement cloned = (FloatElement) super.clone();
        if (floatPrivilegeControl != null) {
            cloned.floatPrivilegeControl = (CellPrivilegeControl) floatPrivilegeControl.clone();
        }
        if (nameHyperlinkGroup != null) {
            cloned.nameHyperlinkGroup = (NameJavaScriptGroup) nameHyperlinkGroup.clone();
        }
        return cloned;
    }
}
