package com.fr.report.web;

import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.report.web.button.Export;
import com.fr.report.web.button.Print;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.report.web.button.write.Submit;
import com.fr.report.web.button.write.Verify;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A toolbar of a report's web page and where it is shown: above the report (top) or below it.
 */
public class ToolBarManager implements XMLable {

    /**
     * These are the stored and written values of the position; any value other than BOTTOM shows
     * as top.
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;

    private int position = TOP;
    private ToolBar toolBar;

    /**
     * The toolbar of the paged view when no one sets another: the page buttons, print and export.
     */
    public static ToolBarManager createDefaultToolBar() {
        // New widgets are made on every call, so managers never share widget objects.
        return create(new Widget[]{new First(), new Previous(), new PageNavi(), new Next(), new Last(), new Print(), new Export()});
    }

    /**
     * The toolbar of the data analysis view when no one sets another: print and export.
     */
    public static ToolBarManager createDefaultViewToolBar() {
        return create(new Widget[]{new Print(), new Export()});
    }

    /**
     * The toolbar of the fill-in view when no one sets another: submit, verify, print and export.
     */
    public static ToolBarManager createDefaultWriteToolBar() {
        return create(new Widget[]{new Submit(), new Verify(), new Print(), new Export()});
    }

    /**
     * The toolbar of a fill-in report exported for filling in offline: verify, which runs in the
     * browser; the exporter adds the buttons that work offline.
     */
    public static ToolBarManager createDefaultWriteOfflineToolbar() {
        return create(new Widget[]{new Verify()});
    }

    private static ToolBarManager create(Widget[] widgets) {
        ToolBar toolBar = new ToolBar();
        for (int i = 0; i < widgets.length; i++) {
            toolBar.addWidget(widgets[i]);
        }
        ToolBarManager manager = new ToolBarManager();
        manager.setToolBar(toolBar);
        return manager;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * The configuration of the toolbar for the web client: its position ("top" or "bottom") and
     * the toolbar's, with the configurations of its widgets as items.
     */
    public JSONObject toJSONConfig(Repository repo, Calculator c) {
        JSONObject jo = new JSONObject();
        // Any value other than BOTTOM, including unknown ones, becomes "top".
        jo.put("position", position == BOTTOM ? "bottom" : "top");
        if (toolBar != null) {
            JSONObject tb = toolBar.createJSONConfig(repo, c);
            JSONArray items = new JSONArray();
            for (int i = 0; i < toolBar.getWidgetCount(); i++) {
                // The items follow the toolbar's widget order, and put replaces any "items" that
                // the toolbar's own configuration held.
                items.put(toolBar.getWidget(i).createJSONConfig(repo, c));
            }
            tb.put("items", items);
            // Without a toolbar the JSON holds only the position.
            jo.put("toolbar", tb);
        }
        return jo;
    }

    /**
     * Reads the position from the current element and the toolbar from its "ToolBar" child.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing position counts as TOP.
            position = reader.getAttrAsInt("position", TOP);
        } else if ("ToolBar".equals(reader.getTagName())) {
            toolBar = (ToolBar) reader.readXMLObject(new ToolBar());
        }
    }

    /**
     * Writes the position as an attribute of the element that the caller started, and the
     * toolbar as a child.
     */
    public void writeXML(XMLPrintWriter writer) {
        // The attribute must be written before the ToolBar child, because attributes belong to the
        // element the caller has just started.
        writer.attr("position", position);
        if (toolBar != null) {
            writer.startTAG("ToolBar");
            toolBar.writeXML(writer);
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ToolBarManager && position == ((ToolBarManager) obj).position
                && ComparatorUtils.equals(toolBar, ((ToolBarManager) obj).toolBar);
    }

    public Object clone() throws CloneNotSupportedException {
        ToolBarManager cloned = (ToolBarManager) super.clone();
        // The toolbar is copied so that the two managers do not share widgets.
        if (toolBar != null) {
            cloned.toolBar = (ToolBar) toolBar.clone();
        }
        return cloned;
    }
}
