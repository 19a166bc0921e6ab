/*
 * A style highlight action whose only setting is a font: modStyle derives from a given style one
 * that has this font, and the font is read from and written to XML after the superclass's own
 * settings.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A highlight action that gives the cells its font.
 */
public class FRFontHighlightAction extends AbstractStyleHighlightAction {

    private FRFont frFont;

    public FRFontHighlightAction() {
    }

    /**
     * @param scope 0 the cell, 1 its row, 2 its column
     */
    public FRFontHighlightAction(FRFont frFont, int scope) {
        super(scope);
        this.frFont = frFont;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    protected Style modStyle(Style style) {
        // A cell without a style starts from the default style, so the font is always applied to a
        // non-null style.
        return (style == null ? Style.DEFAULT_STYLE : style).deriveFRFont(frFont);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
            frFont = BaseXMLUtils.readFRFont(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // No FRFont element is written when there is no font, and readXML then leaves the font
        // null.
        if (frFont != null) {
            BaseXMLUtils.writeFRFont(writer, frFont);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof FRFontHighlightAction && super.equals(obj)
                && ComparatorUtils.equals(frFont, ((FRFontHighlightAction) obj).frFont);
    }
}
