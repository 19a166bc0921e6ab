/*
 * Stores a report's page layout: the paper, header and footer heights, background, printing and
 * centring flags, shrink mode and a frozen fill-in boundary. It reads and writes them as a
 * ReportSettings element. readXML is called first for the element's attributes, then once per
 * child, where PaperSetting and Background replace the current paper and background. writeXML
 * leaves out each optional attribute that holds its default, and readXML supplies the same
 * defaults, so a round trip restores the values. clone gives the copy its own paper and
 * background.
 */
package com.fr.report.stable;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.stable.PaperSetting;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The page settings of a report: its paper (the default paper until one is given), the heights
 * of the header and footer areas, the page background and how the content is centred. In XML a
 * ReportSettings element, heights in FU.
 */
public class ReportSettings implements ReportSettingsProvider, XMLable {

    /**
     * The settings a report without its own uses.
     */
    public static final ReportSettings DEFAULTSETTINGS = new ReportSettings();

    /**
     * Starts as a new PaperSetting, so the paper is non-null until a setter or a PaperSetting
     * child replaces it.
     */
    private PaperSettingProvider paperSetting = new PaperSetting();
    /**
     * Both heights start at zero. They are stored in XML as FU longs and read back through
     * FU.getInstance.
     */
    private UNIT headerHeight = UNIT.ZERO;
    private UNIT footerHeight = UNIT.ZERO;
    private Background background;
    /**
     * Defaults to true, so the XML carries printBackground only when it is false.
     */
    private boolean printBackground = true;
    private boolean horizontalCenterOnPage;
    private boolean verticalCenterOnPage;
    // 0: no shrink; 1: cells marked to follow the report shrink to fit their row height; 2: to fit their column width
    private int shrinkToFitMode;
    /**
     * Null when there is no frozen boundary. It is stored in XML as the ColumnRow's string form
     * and parsed back with ColumnRow.valueOf.
     */
    private ColumnRow writeFrozenColumnRow;

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public void setPaperSetting(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    public UNIT getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(UNIT headerHeight) {
        this.headerHeight = headerHeight;
    }

    public UNIT getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(UNIT footerHeight) {
        this.footerHeight = footerHeight;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    public boolean isHorizontalCenterOnPage() {
        return horizontalCenterOnPage;
    }

    public void setHorizontalCenterOnPage(boolean horizontalCenterOnPage) {
        this.horizontalCenterOnPage = horizontalCenterOnPage;
    }

    public boolean isVerticalCenterOnPage() {
        return verticalCenterOnPage;
    }

    public void setVerticalCenterOnPage(boolean verticalCenterOnPage) {
        this.verticalCenterOnPage = verticalCenterOnPage;
    }

    /**
     * There is no setter, so the mode changes only through readXML, where it defaults to 0.
     */
    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    public ColumnRow getWriteFrozenColumnRow() {
        return writeFrozenColumnRow;
    }

    public void setWriteFrozenColumnRow(ColumnRow writeFrozenColumnRow) {
        this.writeFrozenColumnRow = writeFrozenColumnRow;
    }

    public void readXML(XMLableReader reader) {
        // Attributes arrive first. Each missing attribute falls back to its field's starting
        // value, and a missing writeFrozenColumnRow resets the boundary to null.
        if (reader.isAttr()) {
            headerHeight = FU.getInstance(reader.getAttrAsLong("headerHeight", 0));
            footerHeight = FU.getInstance(reader.getAttrAsLong("footerHeight", 0));
            printBackground = reader.getAttrAsBoolean("printBackground", true);
            horizontalCenterOnPage = reader.getAttrAsBoolean("horizontalCenterOnPage", false);
            verticalCenterOnPage = reader.getAttrAsBoolean("verticalCenterOnPage", false);
            shrinkToFitMode = reader.getAttrAsInt("shrinkToFitMode", 0);
            String frozen = reader.getAttrAsString("writeFrozenColumnRow", null);
            writeFrozenColumnRow = frozen == null ? null : ColumnRow.valueOf(frozen);
        } else if (reader.isChildNode()) {
            if ("PaperSetting".equals(reader.getTagName())) {
                // The paper object built by GeneralXMLTools replaces the current one, including
                // the default paper.
                paperSetting = (PaperSettingProvider) GeneralXMLTools.readXMLable(reader);
            } else if ("Background".equals(reader.getTagName())) {
                background = BaseXMLUtils.readBackground(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The heights are always written. The other attributes are written before any child,
        // because attributes belong to the start tag.
        writer.startTAG("ReportSettings").attr("headerHeight", headerHeight.toFU())
                .attr("footerHeight", footerHeight.toFU());
        if (!printBackground) {
            writer.attr("printBackground", false);
        }
        if (horizontalCenterOnPage) {
            writer.attr("horizontalCenterOnPage", true);
        }
        if (verticalCenterOnPage) {
            writer.attr("verticalCenterOnPage", true);
        }
        if (shrinkToFitMode != 0) {
            writer.attr("shrinkToFitMode", shrinkToFitMode);
        }
        if (writeFrozenColumnRow != null) {
            writer.attr("writeFrozenColumnRow", writeFrozenColumnRow.toString());
        }
        // A paper that is not an XMLWriter is not written, so reading into a new object leaves the
        // default paper in place.
        if (paperSetting instanceof XMLWriter) {
            GeneralXMLTools.writeXMLable(writer, (XMLWriter) paperSetting, "PaperSetting");
        }
        BaseXMLUtils.writeBackground(writer, background);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares every field. The background and paper are then replaced with their
        // own clones, while the heights and the frozen ColumnRow stay shared.
        ReportSettings cloned = (ReportSettings) super.clone();
        if (background != null) {
            cloned.background = (Background) background.clone();
        }
        if (paperSetting != null) {
            cloned.paperSetting = (PaperSettingProvider) paperSetting.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ReportSettings)) {
            return false;
        }
        ReportSettings s = (ReportSettings) obj;
        // The frozen boundary is not part of the comparison.
        return ComparatorUtils.equals(paperSetting, s.paperSetting) && ComparatorUtils.equals(headerHeight, s.headerHeight)
                && ComparatorUtils.equals(footerHeight, s.footerHeight) && ComparatorUtils.equals(background, s.background)
                && printBackground == s.printBackground && horizontalCenterOnPage == s.horizontalCenterOnPage
                && verticalCenterOnPage == s.verticalCenterOnPage && shrinkToFitMode == s.shrinkToFitMode;
    }

    /**
     * Hashes only headerHeight, which is one of the fields that equals compares.
     */
    public int hashCode() {
        return headerHeight.hashCode();
    }
}
