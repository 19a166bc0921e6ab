package com.fr.web.output.html.chwriter;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetDependProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.reportcase.WebWriteElementReportCase;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the cells of a report whose values users fill in: a cell with a widget gets the
 * widget's configuration, for the web client to make the widget in the td.
 */
public abstract class EditableCellWriter extends CellHtmlWriter {

    protected CalculatableReport dsReport;
    protected WebReportCase reportCase;

    public EditableCellWriter(Repository repo, int reportIndex, CalculatableReport dsReport) {
        // Only a Report carries report settings; any other CalculatableReport passes null settings
        // to the other constructor.
        this(repo, reportIndex, dsReport instanceof Report ? ((Report) dsReport).getReportSettings() : null, dsReport);
    }

    public EditableCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, CalculatableReport dsReport) {
        super(repo, reportIndex, reportSettings);
        this.dsReport = dsReport;
    }

    /**
     * The report case whose cells are written; it marks the first cell selected. Unless one is
     * set, the cells are those of the whole report.
     */
    public void setReportCase(WebReportCase reportCase) {
        this.reportCase = reportCase;
    }

    /**
     * The td of the cell, with its widget's configuration when it has one, and its other
     * attributes.
     */
    public Tag createTDTag(HtmlWriteCellBox box) {
        Tag td = super.createTDTag(box);
        CellElement cell = box.getCell();
        Widget widget = getWidgetOfCell(cell);
        if (widget != null) {
            // The report case is made on the first cell that has a widget and is then kept for
            // every later cell this writer writes. Only an ECReport gets one, so for any other
            // report it stays null.
            if (reportCase == null && dsReport instanceof ECReport) {
                reportCase = new WebWriteElementReportCase((ECReport) dsReport, repo);
            }
            Object value = cell.getValue();
            // A formula cell gives its widget the calculated result, not the formula.
            if (value instanceof Formula) {
                value = ((Formula) value).getResult();
            }
            // Large objects are unwrapped after the formula result is taken, so a formula that
            // yields a blob or clob is unwrapped too.
            processWidget(reportCase, cell, widget, unwrapLobs(cell, value), ColumnRow.valueOf(cell.getColumn(), cell.getRow()),
                    createCalculator());
        }
        processOtherAttributes(box);
        return td;
    }

    /**
     * Each widget cell gets a calculator of its own. It sees dsReport as its Report and, when the
     * repository has them, the report parameters by name.
     */
    private Calculator createCalculator() {
        Calculator c = Calculator.createCalculator();
        c.setAttribute(Report.class, dsReport);
        Map parameters = repo.getReportParameterMap();
        if (parameters != null) {
            c.pushNameSpace(ParameterMapNameSpace.create(parameters));
        }
        return c;
    }

    /**
     * The widget of the cell; null when it has none.
     */
    protected Widget getWidgetOfCell(CellElement cellBox) {
        return cellBox instanceof WidgetAttrElem ? ((WidgetAttrElem) cellBox).getWidget() : null;
    }

    /**
     * Puts the configuration of the cell's widget in the td's widget attribute.
     */
    protected void processWidget(WebReportCase reportCase, CellElement cell, Widget wi, Object v, ColumnRow position, Calculator c) {
        try {
            // A JSON failure is logged and no widget attribute is set; the cell is still written.
            resTag.attr("widget", widget2ConfigWithJSONStyle(wi, v, position, cell, reportIndex, null, c).toString());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The widget's configuration for the web client: its own, with the value, the cell it is in
     * and what it depends on.
     *
     * @param calculateAttributeStyle the CSS the widget takes, or null
     */
    protected JSONObject widget2ConfigWithJSONStyle(Widget widget, Object wi_value, ColumnRow location, CellElement ce,
                                                    int reportIndex, String calculateAttributeStyle, Calculator c) throws JSONException {
        JSONObject jo = widget.createJSONConfig(repo, c);
        jo.put("value", widget.value2Config(wi_value, c));
        jo.put("location", location.toString());
        jo.put("reportIndex", reportIndex);
        // The dependence map is put only for a widget that provides one and whose map is not null;
        // otherwise the key is left out.
        if (widget instanceof WidgetDependProvider) {
            Map map = ((WidgetDependProvider) widget).getDependenceMap();
            if (map != null) {
                jo.put("dependenceMap", map);
            }
        }
        if (calculateAttributeStyle != null) {
            jo.put("style", calculateAttributeStyle);
        }
        return jo;
    }

    /**
     * Other attributes of the td than its content and widget; none here.
     */
    protected void processOtherAttributes(HtmlWriteCellBox box) {
    }

    /**
     * The value of a database large object as the page shows it: a blob as its image (else its
     * bytes), a clob as its text; any other value as it is.
     */
    protected Object unwrapLobs(CellElement ce, Object ob) {
        if (ob instanceof BlobDelegate) {
            byte[] bytes = ((BlobDelegate) ob).getValue();
            try {
                // Null bytes give null. Bytes that ImageIO cannot read as an image (read gives
                // null), or that fail with an IOException, come back as the raw bytes.
                Object image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
                return image == null ? bytes : image;
            } catch (IOException e) {
                return bytes;
            }
        }
        if (ob instanceof Clob) {
            try {
                Reader reader = ((Clob) ob).getCharacterStream();
                StringBuffer sb = new StringBuffer();
                char[] buf = new char[1024];
                // Reads 1024 chars at a time until the stream ends.
                for (int len; (len = reader.read(buf)) > 0; ) {
                    sb.append(buf, 0, len);
                }
                reader.close();
                return sb.toString();
            } catch (Exception e) {
                // When the clob cannot be read, the error is logged and the Clob object itself is
                // returned.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return ob;
    }

    /**
     * Whether the cell's value goes straight in the td, without the element that wraps it.
     */
    public boolean skipValueWrapper(CellElement ce) {
        return false;
    }

    /**
     * The height of the element that wraps the cell's value: the cell's.
     */
    public int getHeightOfValueWrapper(CellElement box) {
        return cellHeight;
    }
}
