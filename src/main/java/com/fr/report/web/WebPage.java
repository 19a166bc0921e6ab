package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The settings of the paged web page: whether the page is shown in the middle of the browser,
 * whether cells are painted as an image, and whether every cell's attributes are written into
 * its TD (the heavy mode for old browsers). In XML these are attributes of the element.
 */
public class WebPage extends WebContent {

    /**
     * The page is centred unless the XML says otherwise.
     */
    private boolean viewAtCenter = true;
    private boolean showAsImage = false;
    private boolean tdHeavy = false;
    private boolean autoScaleWhenEmbeddedInIframe = false;

    public boolean isViewAtCenter() {
        return viewAtCenter;
    }

    public void setViewAtCenter(boolean viewAtCenter) {
        this.viewAtCenter = viewAtCenter;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public void setShowAsImage(boolean showAsImage) {
        this.showAsImage = showAsImage;
    }

    public boolean isTDHeavy() {
        return tdHeavy;
    }

    public void setTDHeavy(boolean tdHeavy) {
        this.tdHeavy = tdHeavy;
    }

    /**
     * Whether the report fits itself to the size of an iframe it is embedded in.
     */
    public boolean isAutoScaleWhenEmbeddedInIframe() {
        // There is no setter, so the value comes only from XML or stays false.
        return autoScaleWhenEmbeddedInIframe;
    }

    public void readXML(XMLableReader reader) {
        // These defaults mirror the field initialisers, so missing attributes keep a new object's
        // values.
        if (reader.isAttr()) {
            viewAtCenter = reader.getAttrAsBoolean("isViewAtCenter", true);
            showAsImage = reader.getAttrAsBoolean("isShowAsImage", false);
            tdHeavy = reader.getAttrAsBoolean("isTDHeavy", false);
            autoScaleWhenEmbeddedInIframe = reader.getAttrAsBoolean("autoScaleWhenEmbeddedInIframe", false);
        }
        // This is called for every event, so the ToolBars child still reaches WebContent.
        super.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attributes are written before super adds the ToolBars child, as attributes must come
        // before children. All four are always written.
        writer.attr("isViewAtCenter", viewAtCenter).attr("isShowAsImage", showAsImage).attr("isTDHeavy", tdHeavy)
                .attr("autoScaleWhenEmbeddedInIframe", autoScaleWhenEmbeddedInIframe);
        super.writeXML(writer);
    }

    public boolean equals(Object obj) {
        // super.equals has already checked that obj is of the same class, so these casts cannot
        // fail.
        return super.equals(obj) && viewAtCenter == ((WebPage) obj).viewAtCenter
                && showAsImage == ((WebPage) obj).showAsImage && tdHeavy == ((WebPage) obj).tdHeavy
                && autoScaleWhenEmbeddedInIframe == ((WebPage) obj).autoScaleWhenEmbeddedInIframe;
    }
}
