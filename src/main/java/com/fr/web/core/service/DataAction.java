package com.fr.web.core.service;

import com.fr.base.Base64;
import com.fr.report.cell.FloatElement;
import com.fr.report.report.ECReport;
import com.fr.stable.CodeUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Image;
import java.util.Iterator;

/**
 * Writes the parts of a sheet's page that are not its cells: the float elements and the editor
 * holder of a fill-in sheet.
 */
public class DataAction {

    /**
     * Each float element of the report as a div placed at its distances from the top left,
     * clipped to the report's width and height: a picture as an image, any other value as text.
     */
    public static void dealWithFloatItems(ECReport report, Repository repo, int reportWidth, int reportHeight, Tag parent) {
        // Positions and sizes are in pixels at the repository's resolution.
        int resolution = repo.getResolution();
        Iterator it = report.floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            int left = fe.getLeftDistance().toPixI(resolution);
            int top = fe.getTopDistance().toPixI(resolution);
            // Clipped to what is left of the report past the element's left edge; e.g. report 500
            // wide, left 450, width 100 gives 50.
            int width = Math.min(fe.getWidth().toPixI(resolution), reportWidth - left);
            int height = Math.min(fe.getHeight().toPixI(resolution), reportHeight - top);
            // An element starting at or past the right or bottom edge gets a width or height of
            // zero or less and is left out.
            if (width <= 0 || height <= 0) {
                continue;
            }
            Tag div = new Tag("div").cls("float-item");
            div.css("position", "absolute").css("overflow", "hidden");
            div.css("left", left + "px").css("top", top + "px").css("width", width + "px").css("height", height + "px");
            Object value = fe.getValue();
            if (value instanceof Image) {
                // The picture is put inline as a PNG data URI, so the page needs no second request
                // to fetch it.
                div.sub(new Tag("img").attr("src", "data:image/png;base64," + Base64.encode((Image) value, "png")));
            } else if (value != null) {
                // HTML-encoded, so text with < or & shows as written and does not turn into
                // markup; a null value leaves the div empty.
                div.sub(CodeUtils.htmlEncode(value.toString()));
            }
            parent.sub(div);
        }
    }

    /**
     * The hidden holder in which the web client makes the editors of the cells filled in.
     */
    public static void __write_editor__with_EditComp(Tag parent, Repository repo) {
        parent.sub(new Tag("div").cls("x-editor-container").css("display", "none"));
    }
}
