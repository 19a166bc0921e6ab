/*
 * Builds the td Tag of one report cell from an HtmlWriteCellBox. createTDTag stores the box's size
 * and the cell's show attributes in shared fields, then adds spans, writes the style as CSS
 * through writeStyle, and finally writes the content. Subclasses decide what shows by overriding
 * isVisible, shouldDrawBackground and getDisplayValue. Each createTDTag call overwrites resTag,
 * cellWidth, cellHeight and cellGUIAttr, and writeStyle and subclasses read them afterwards, so a
 * writer must not build two cells at once.
 */
package com.fr.web.output.html.chwriter;

import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.background.ColorBackground;
import com.fr.general.FRFont;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.stable.CodeUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import javax.swing.SwingConstants;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Writes a cell of a report as a td: its spans, its style as CSS and its value as text, or as an
 * img of the cell's size where the value is an image or a painter.
 */
public abstract class CellHtmlWriter {

    protected Repository repo;
    protected int reportIndex;
    protected ReportSettingsProvider reportSettings;
    protected boolean quickModel;

    /**
     * The td being written, the cell's size in pixels and its show attributes.
     */
    protected Tag resTag;
    protected int cellWidth;
    protected int cellHeight;
    protected CellGUIAttr cellGUIAttr;

    protected CellHtmlWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        this.repo = repo;
        this.reportIndex = reportIndex;
        this.reportSettings = reportSettings;
    }

    /**
     * Whether the browser shows the page in quirks mode, where a td's size includes its padding.
     */
    public void setQuickModel(boolean quickModel) {
        this.quickModel = quickModel;
    }

    /**
     * The td of the cell.
     */
    public Tag createTDTag(HtmlWriteCellBox box) {
        CellElement cell = box.getCell();
        resTag = new Tag("td");
        cellWidth = box.getWidth();
        cellHeight = box.getHeight();
        // A cell without its own show attributes takes the defaults, so cellGUIAttr is never null
        // when isVisible and shouldDrawBackground read it.
        cellGUIAttr = cell.getCellGUIAttr() == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : cell.getCellGUIAttr();
        // A span of 1 is the HTML default, so spans are written only when larger: a cell spanning
        // three columns gets colspan="3".
        if (cell.getColumnSpan() > 1) {
            resTag.attr("colspan", String.valueOf(cell.getColumnSpan()));
        }
        if (cell.getRowSpan() > 1) {
            resTag.attr("rowspan", String.valueOf(cell.getRowSpan()));
        }
        // The style is written whether or not the content is visible, so a hidden cell still keeps
        // its borders, padding and width.
        Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
        writeStyle(style, shouldDrawBackground(box));
        if (isVisible(box)) {
            Object value = cell.getValue();
            if (value instanceof Formula) {
                value = ((Formula) value).getResult();
            }
            Object display = getDisplayValue(cell, value);
            if (display instanceof Painter) {
                // The painter draws into an ARGB image of exactly the cell's size at 96 dpi. The
                // image then goes through the Image branch below like any other image value.
                BufferedImage image = CoreGraphHelper.createBufferedImage(cellWidth, cellHeight, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = image.createGraphics();
                ((Painter) display).paint(g2d, cellWidth, cellHeight, 96, style);
                g2d.dispose();
                display = image;
            }
            if (display instanceof Image) {
                // The image is stored in the repository, and the string checkoutObject returns
                // becomes the img source. The img is sized to the cell so it fills the td.
                resTag.sub(new Tag("img").attr("src", repo.checkoutObject(display, "image"))
                        .css("width", cellWidth + "px").css("height", cellHeight + "px"));
            } else {
                // A null value shows as empty text. Any other value is formatted by the style's
                // format and then HTML-encoded.
                resTag.sub(CodeUtils.htmlEncode(display == null ? "" : Style.valueToText(display, style.getFormat())));
            }
        }
        return resTag;
    }

    /**
     * Whether the cell's content shows on the web page.
     */
    protected boolean isVisible(HtmlWriteCellBox box) {
        return cellGUIAttr.isPreviewContent();
    }

    /**
     * Whether the cell's background shows on the web page.
     */
    protected boolean shouldDrawBackground(HtmlWriteCellBox box) {
        return cellGUIAttr.isPreviewBackground();
    }

    /**
     * The value the td shows for the cell's value.
     */
    protected Object getDisplayValue(CellElement cell, Object value) {
        return value;
    }

    private void writeStyle(Style style, boolean background) {
        FRFont font = style.getFRFont();
        if (font != null) {
            resTag.css("font-family", font.getFamily()).css("font-size", font.getSize() + "pt");
            // The font style is a bit mask, so bold and italic are tested separately and both can
            // be written.
            if ((font.getStyle() & Font.BOLD) != 0) {
                resTag.css("font-weight", "bold");
            }
            if ((font.getStyle() & Font.ITALIC) != 0) {
                resTag.css("font-style", "italic");
            }
            if (font.getForeground() != null) {
                resTag.css("color", toHex(font.getForeground()));
            }
        }
        // Left and any other alignment write no text-align, which leaves the browser's default.
        if (style.getHorizontalAlignment() == SwingConstants.CENTER) {
            resTag.css("text-align", "center");
        } else if (style.getHorizontalAlignment() == SwingConstants.RIGHT) {
            resTag.css("text-align", "right");
        }
        // Only a plain colour background becomes CSS; any other kind of background writes nothing.
        if (background && style.getBackground() instanceof ColorBackground) {
            resTag.css("background-color", toHex(((ColorBackground) style.getBackground()).getColor()));
        }
        border("border-top", style.getBorderTop(), style.getBorderTopColor());
        border("border-left", style.getBorderLeft(), style.getBorderLeftColor());
        border("border-bottom", style.getBorderBottom(), style.getBorderBottomColor());
        border("border-right", style.getBorderRight(), style.getBorderRightColor());
        int paddings = style.getPaddingLeft() + style.getPaddingRight();
        resTag.css("padding-left", style.getPaddingLeft() + "px").css("padding-right", style.getPaddingRight() + "px");
        // In standard mode the padding is added outside the width, so it is subtracted here. For a
        // 100 px cell with padding 4 left and 6 right, the width is 90px, or 100px in quirks mode.
        // Math.max keeps the width from going negative when the padding is wider than the cell.
        resTag.css("width", Math.max(quickModel ? cellWidth : cellWidth - paddings, 0) + "px");
    }

    private void border(String side, int line, Color color) {
        // A line style of 0 means no border on that side, so nothing is written; a border with no
        // colour is drawn black.
        if (line != 0) {
            resTag.css(side, GraphHelper.getLineStyleSize(line) + "px solid " + toHex(color == null ? Color.BLACK : color));
        }
    }

    private static String toHex(Color color) {
        // Alpha is dropped. For example, Color(255, 128, 0) gives "#ff8000".
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
