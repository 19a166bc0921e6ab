package com.fr.data.impl;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a tree widget behaves: whether it loads its layers when they are opened (ajax), whether
 * several nodes can be chosen, whether only leaves can be chosen and whether a choice is given
 * as its whole path.
 */
public class TreeAttr implements XMLable {

    /**
     * All four flags start false.
     */
    private boolean ajax;
    private boolean multipleSelection;
    private boolean selectLeafOnly;
    private boolean returnFullPath;

    public TreeAttr() {
    }

    /**
     * Only ajax is set; the other flags keep their start value of false.
     */
    public TreeAttr(boolean ajax) {
        this.ajax = ajax;
    }

    public boolean isAjax() {
        return ajax;
    }

    public void setAjax(boolean ajax) {
        this.ajax = ajax;
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isSelectLeafOnly() {
        return selectLeafOnly;
    }

    public void setSelectLeafOnly(boolean selectLeafOnly) {
        this.selectLeafOnly = selectLeafOnly;
    }

    public boolean isReturnFullPath() {
        return returnFullPath;
    }

    public void setReturnFullPath(boolean returnFullPath) {
        this.returnFullPath = returnFullPath;
    }

    /**
     * Reads the flags from the attributes of the current "TreeAttr" element.
     */
    public void readXML(XMLableReader reader) {
        // A missing attribute sets its flag to false rather than keeping the current value.
        ajax = reader.getAttrAsBoolean("ajax", false);
        multipleSelection = reader.getAttrAsBoolean("multipleSelection", false);
        selectLeafOnly = reader.getAttrAsBoolean("selectLeafOnly", false);
        returnFullPath = reader.getAttrAsBoolean("returnFullPath", false);
    }

    /**
     * Writes a "TreeAttr" element.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("TreeAttr").attr("ajax", ajax).attr("multipleSelection", multipleSelection)
                .attr("selectLeafOnly", selectLeafOnly).attr("returnFullPath", returnFullPath).end();
    }

    /**
     * Equal when all four flags match.
     */
    public boolean equals(Object obj) {
        return obj instanceof TreeAttr
                && ajax == ((TreeAttr) obj).ajax
                && multipleSelection == ((TreeAttr) obj).multipleSelection
                && selectLeafOnly == ((TreeAttr) obj).selectLeafOnly
                && returnFullPath == ((TreeAttr) obj).returnFullPath;
    }

    /**
     * The fields are all booleans, so the copy from super.clone shares nothing with this one.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
