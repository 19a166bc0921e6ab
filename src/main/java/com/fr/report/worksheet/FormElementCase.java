/*
 * Holds a grid of template cells placed inside a form, persists it as XML, computes it against the
 * form's data, and renders the result as paged JSON, HTML or an image. executeAll runs the
 * computation at most once per name in a widget session and caches each result report there.
 * generateNewPageSet and generateCachedPageset paginate that cached result, and toJsonTag and
 * toHtmlTag write one page of it. resolveVariable and resolveExpandAttr answer cell references
 * from other widgets by reading the cached result's SE. Many workbook-level operations, such as
 * headers, footers, the book and privilege control, throw UnsupportedOperationException.
 */
package com.fr.report.worksheet;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.present.Present;
import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.FormProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import org.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.ReportHF;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.elementcase.FormECSequenceExecuter;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.stable.ReportAttrSet;
import com.fr.report.stable.ReportSettings;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.script.Calculator;
import com.fr.script.CalculatorNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;
import com.fr.xml.SynchronizedStyleList;

import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FormElementCase extends AbstractElementCase implements TemplateElementCase, FormElementCaseProvider {
    public static final int DEFAULT_TOOLBAR_HEIGHT = 21;
    private TableDataSource datasource;
    private ReportAttrSet reportAttrSet = new ReportAttrSet();
    /**
     * Created lazily by getWorkSheetAttr and by readXML; while it is null, writeXML leaves it out.
     */
    private WorkSheetAttr workSheetAttr = null;
    /**
     * Serves as the key for this case's cached result in the widget session, and toImage uses it
     * to pick the matching result report. It is not written by writeXML, and getName returns ""
     * while it is null.
     */
    private transient String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name == null ? "" : this.name;
    }

    public WorkSheetAttr getWorkSheetAttr() {
        if (this.workSheetAttr == null) {
            this.workSheetAttr = new WorkSheetAttr();
        }

        return this.workSheetAttr;
    }

    public void setWorkSheetAttr(WorkSheetAttr workSheetAttr) {
        this.workSheetAttr = workSheetAttr;
    }

    /**
     * Does nothing when the session already holds a result under this name. Otherwise it executes
     * the whole result book and stores every report under its own report name, so one run can also
     * fill the cache for other element cases. If no report is named like this case, the next call
     * runs the book again.
     */
    public void executeAll(WidgetSessionIDInfor sessionIDInfo, Map<String, Object> para) {
        if (sessionIDInfo.getElementCaseResult(this.name) != null) {
        } else {
            ResultWorkBook result = this.getResultBook(para);
            int len = result.getReportCount();

            for(int i = 0; i < len; ++i) {
                FormElementCaseResultProvider report = (FormElementCaseResultProvider)result.getResultReport(i);
                sessionIDInfo.putElementCaseResult(result.getReportName(i), report);
            }

        }
    }

    /**
     * A null map becomes the empty map. The data source is cast to FormProvider, so it must be set
     * to a form-backed source before any execution, or the cast throws ClassCastException.
     */
    private ResultWorkBook getResultBook(Map<String, Object> parameterMap) {
        if (parameterMap == null) {
            parameterMap = Collections.EMPTY_MAP;
        }

        FormECSequenceExecuter executer = new FormECSequenceExecuter((FormProvider)this.datasource, parameterMap);
        return executer.execute();
    }

    /**
     * A missing cell yields "" rather than null.
     */
    public Object getCellElementValue(int column, int row) {
        CellElement ce = this.getCellElement(column, row);
        return ce == null ? "" : ce.getValue();
    }

    /**
     * Returns the expand direction of the first box that the reference resolves to in the cached
     * result; for example "B3" becomes a one-cell range. The result is 0 when nothing is cached,
     * the reference is empty or no boxes match.
     */
    public int resolveExpandAttr(WidgetSessionIDInfor sessionIDInfo, String columnRow) {
        ElementCaseResultWorkSheet result = (ElementCaseResultWorkSheet)sessionIDInfo.getElementCaseResult(this.name);
        if (result != null && !StringUtils.isEmpty(columnRow)) {
            SE se = result.getSe();
            ColumnRowRange range = ColumnRowRange.columnRow2Range(ColumnRow.valueOf(columnRow));
            BoxCE[] boxes = se.resolveColumnRowRange(range);
            boolean isEmpty = ArrayUtils.isEmpty(boxes);
            return isEmpty ? 0 : this.getCellExpandDir(boxes[0]);
        } else {
            return 0;
        }
    }

    /**
     * Wraps the caller's calculator in a namespace pushed onto the cached SE's calculator, so the
     * caller's variables are visible while the range is resolved. The finally block pops it again
     * so the shared calculator keeps no foreign namespace, even if resolution throws.
     */
    public Object resolveVariable(WidgetSessionIDInfor sessionIDInfo, ColumnRowRange columnrow, CalculatorProvider ca) {
        ElementCaseResultWorkSheet result = (ElementCaseResultWorkSheet)sessionIDInfo.getElementCaseResult(this.name);
        if (result == null) {
            return null;
        } else {
            SE se = result.getSe();
            CalculatorNameSpace space = new CalculatorNameSpace((Calculator)ca);
            se.calculator.pushNameSpace(space);
            BoxCE[] boxes;
            try {
                // Drops any ColumnRow attribute already on the shared calculator before the range
                // is resolved.
                se.calculator.removeAttribute(ColumnRow.class);
                boxes = se.resolveColumnRowRange(columnrow);
            } finally {
                se.calculator.removeNameSpace(space);
            }
            // Each box's value is repeated once per cell it spans along its expand direction. For
            // example, a box expanding with direction 1 and column span 3 adds its value three
            // times, while a box with no expand attribute adds it once per row of its row span.
            int len = ArrayUtils.getLength(boxes);
            FArray<Object> listResult = new FArray();

            for(int i = 0; i < len; ++i) {
                Object _value = this.getCellValue(boxes[i]);
                int expandSize = this.getCellExpandSize(boxes[i]);

                for(int j = 0; j < expandSize; ++j) {
                    listResult.add(_value);
                }
            }

            return listResult;
        }
    }

    /**
     * Unwraps a Formula to its computed result and turns null into Primitive.NULL, so the list
     * built by resolveVariable never holds Java null.
     */
    private Object getCellValue(CellElement cell) {
        Object value = cell.getValue();
        if (value instanceof Formula) {
            value = ((Formula)value).getResult();
        }

        if (value == null) {
            value = Primitive.NULL;
        }

        return value;
    }

    /**
     * 0 when the cell has no expand attribute.
     */
    private int getCellExpandDir(CellElement cell) {
        CellExpandAttr expand = cell.getCellExpandAttr();
        return expand == null ? 0 : expand.getDirection();
    }

    private int getCellExpandSize(CellElement cell) {
        // Only direction 1 counts by columns; every other direction, including 0, counts by rows.
        boolean isCol = this.getCellExpandDir(cell) == 1;
        return isCol ? cell.getColumnSpan() : cell.getRowSpan();
    }

    /**
     * A null session gives EMPTY_PAGE. Otherwise it makes sure the case has been executed, then
     * paginates the cached result, or returns EMPTY_PAGE when no result was stored under this
     * name.
     */
    public PageSetProvider generateNewPageSet(Map<String, Object> parameterMap, WidgetSessionIDInfor sessionIDInfo) {
        if (sessionIDInfo == null) {
            return PageSetProvider.EMPTY_PAGE;
        } else {
            this.executeAll(sessionIDInfo, parameterMap);
            FormElementCaseResultProvider result = sessionIDInfo.getElementCaseResult(this.name);
            return result == null ? PageSetProvider.EMPTY_PAGE : this.generateCachedPageset(result);
        }
    }

    /**
     * Copies this case's report settings onto the result, then paginates on paper built from the
     * int maximum in FU for both sides with zero margins, so the paper size does not limit the
     * page.
     */
    public PageSetProvider generateCachedPageset(FormElementCaseResultProvider result) {
        result.setReportSettings(this.getReportSettings());
        UNIT max = FU.getInstance(2147483647L);
        PaperSettingProvider paperSetting = this.initPaperSetting(max, max);
        return result.generateReportPageSet(paperSetting);
    }

    /**
     * pageIndex is 1-based, because page 1 maps to index 0. The page is derived at 96 dpi. A
     * failure while building the JSON is only logged, and the writer is still flushed and closed,
     * so nothing more can be written to it afterwards.
     */
    public void toJsonTag(int pageIndex, HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter writer, String widgetName, PageSetProvider pageSet) {
        ReportPageProvider page = pageSet.getPage(pageIndex - 1);
        page = page.deriveResolution(96);

        try {
            JSONObject out = page.toJSONObject(new ReportRepositoryDeal(req, sessionIDInfor, 96));
            writer.write(out.toString());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }

        writer.flush();
        writer.close();
    }

    /**
     * Writes an object with "htmlTag", the markup of the 1-based page, and "totalPage", the page
     * count. If a put fails, the error is logged and whatever was put so far is written. Like
     * toJsonTag, it closes the writer.
     */
    public void toHtmlTag(int pageIndex, HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter writer, String widgetName, PageSetProvider pageSet) {
        ReportPageProvider page = pageSet.getPage(pageIndex - 1);
        page = page.deriveResolution(96);
        Tag resTag = this.createAndfillPageContentTag(sessionIDInfor, page, req, widgetName);
        JSONObject jo = new JSONObject();

        try {
            jo.put("htmlTag", resTag.toString());
            jo.put("totalPage", pageSet.size());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }

        writer.write(jo.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Converts pixel sizes to FU at 96 dpi; for example, 96 pixels equal one inch.
     */
    private PaperSettingProvider initPaperSetting(int width, int height) {
        int resolution = 96;
        UNIT width_unit = FU.valueOfPix(width, resolution);
        UNIT height_unit = FU.valueOfPix(height, resolution);
        return this.initPaperSetting(width_unit, height_unit);
    }

    /**
     * The paper setting comes from StableFactory under the key "PaperSetting". Its margins are all
     * zero, so the content can use the whole paper size.
     */
    private PaperSettingProvider initPaperSetting(UNIT width, UNIT height) {
        PaperSettingProvider ps = (PaperSettingProvider)StableFactory.createNewObject("PaperSetting");
        ps.setPaperSize(new PaperSize(width, height));
        ps.setMargin(new Margin(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO));
        return ps;
    }

    /**
     * Wraps the page in a div with class pageContentDIV and an id equal to the widget name. The
     * cell writer gets a fresh ReportSettings and follows the browser's quirks-mode flag.
     */
    private Tag createAndfillPageContentTag(SessionIDInfor sessionIDInfor, ReportPageProvider page, HttpServletRequest req, String widgetName) {
        Tag resTag = (new Tag("div")).cls("pageContentDIV").ids(widgetName);
        Repository repo = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        PageCellWriter pageCellWriter = new PageCellWriter(repo, 0, new ReportSettings(), false);
        pageCellWriter.setQuickModel(repo.getBrowser().isQuirksModel());
        this.writeContent(resTag, page, pageCellWriter, repo);
        return resTag;
    }

    private void writeContent(Tag resTag, ReportPageProvider page, PageCellWriter pageCellWriter, Repository repo) {
        // Some browsers need relative positioning for the zoom CSS, so the wrapper div gets it
        // only when the browser asks for it.
        if (repo.getBrowser().shouldRelativePosition4ZoomCSS()) {
            resTag.css("position", "relative");
        }

        HTMLOutlet outlet = new HTMLOutlet(page, pageCellWriter, repo);
        // The frozen column and row come from the page attributes; with no attributes, null is
        // passed.
        ColumnRow cr = page.getReportPageAttr() == null ? null : page.getReportPageAttr().getFreezeColumnRow();
        outlet.setFrozenColumnRow(cr);
        outlet.setShowHeaderAndFooter(true);
        outlet.out(resTag);
    }

    /**
     * Lets the superclass read first, then dispatches on the child tag. ReportAttrSet and
     * WorkSheetAttr are read into the existing objects, which are created first if they are null.
     * Other tags are left to the superclass alone.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String tmpVal = null;
            if ("ElementCase".equals(tagName)) {
                this.readElementCase(reader);
            } else if ("CellElementList".equals(tagName)) {
                this.readCellElementList(reader);
            } else if ("ReportAttrSet".equals(tagName)) {
                if (this.reportAttrSet == null) {
                    this.reportAttrSet = new ReportAttrSet();
                }

                reader.readXMLObject(this.reportAttrSet);
            } else if ("WorkSheetAttr".equals(tagName)) {
                if (this.workSheetAttr == null) {
                    this.workSheetAttr = new WorkSheetAttr();
                }

                reader.readXMLObject(this.workSheetAttr);
            }

        }
    }

    /**
     * Sends each child of a nested ElementCase node straight to the superclass reader, skipping
     * this class's own tag dispatch.
     */
    private void readElementCase(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    FormElementCase.super.readXML(reader);
                }

            }
        });
    }

    /**
     * Each child node becomes a new DefaultTemplateCellElement read from XML. It is added with
     * override false, unlike the one-argument addCellElement, which passes true.
     */
    private void readCellElementList(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    CellElement cell = new DefaultTemplateCellElement();
                    reader.readXMLObject(cell);
                    FormElementCase.this.addCellElement(cell, false);
                }

            }
        });
    }

    /**
     * A null report is ignored; otherwise the copy is taken from the report's block.
     */
    public void cloneWithoutCellCase(AbstractECReport abstractReport) throws CloneNotSupportedException {
        if (abstractReport == null) {
        } else {
            super.cloneWithoutCellCase(abstractReport.getBlock());
        }
    }

    protected CellElement createDefaultCellElementCase() {
        return new DefaultTemplateCellElement();
    }

    /**
     * Writes the superclass content, then the attribute sets that are not null. The name field is
     * not written.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.reportAttrSet != null) {
            this.reportAttrSet.writeXML(writer);
        }

        if (this.workSheetAttr != null) {
            this.workSheetAttr.writeXML(writer);
        }

    }

    /**
     * Styles go through the process-wide SynchronizedStyleList, not through state held by this
     * instance.
     */
    public void writeStyleXML(XMLPrintWriter writer) {
        SynchronizedStyleList.getSynchronizedStyleList().xmlizeStyleList(writer);
    }

    public void readStyleXML(XMLableReader reader) {
        SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
    }

    /**
     * When no data source is set, it takes the calculator's TableDataSource attribute. It then
     * runs the book with no parameters and without the session cache. The report whose name
     * matches this name, ignoring case, is drawn. When none matches, an empty PageRWorkSheet is
     * paginated instead. Only page 0 is drawn, on paper of the given pixel size at 96 dpi.
     */
    public BufferedImage toImage(Calculator ca, int width, int height) {
        if (this.datasource == null) {
            this.setTabledataSource((TableDataSource)ca.getAttribute(TableDataSource.class));
        }

        ResultWorkBook result = this.getResultBook(Collections.EMPTY_MAP);
        PageRWorkSheet ecResult = new PageRWorkSheet();
        int len = result.getReportCount();

        for(int i = 0; i < len; ++i) {
            if (ComparatorUtils.equalsIgnoreCase(result.getReportName(i), this.name)) {
                ecResult = (PageRWorkSheet)result.getResultReport(i);
                break;
            }
        }

        PaperSettingProvider ps = this.initPaperSetting(width, height);
        PageSetProvider pageSet = ecResult.generateReportPageSet(ps);
        ReportPageProvider page = pageSet.getPage(0);
        page = page.deriveResolution(96);
        return (BufferedImage)page.toImage(false, false);
    }

    public void setTabledataSource(TableDataSource tds) {
        this.datasource = tds;
    }

    public TableDataSource getTableDataSource() {
        return this.datasource;
    }

    public boolean isElementCaseReport() {
        return true;
    }

    public void addCellElement(TemplateCellElement cell) {
        this.addCellElement(cell, true);
    }

    /**
     * A null cell is ignored.
     */
    public void addCellElement(TemplateCellElement cell, boolean override) {
        if (cell == null) {
        } else {
            super.addCellElement(cell, override);
        }
    }

    /**
     * A null cell reports true without changing anything.
     */
    public boolean removeCellElement(TemplateCellElement cell) {
        return cell == null ? true : super.removeCellElement(cell);
    }

    /**
     * A coordinate of -1 in either position is refused with UnsupportedOperationException.
     */
    public TemplateCellElement getTemplateCellElement(int column, int row) {
        if (column != -1 && row != -1) {
            return (TemplateCellElement)super.getCellElement(column, row);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public TemplateCellElement removeTemplateCellElement(int column, int row) {
        if (column != -1 && row != -1) {
            return (TemplateCellElement)super.removeCellElement(column, row);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Collects the names each cell depends on through its value, when that value is a
     * DependenceProvider, its present and its highlight group. Duplicates are removed through a
     * HashSet, so the returned order is not defined. The outer loop ends after a single pass.
     */
    public String[] dependence(CalculatorProvider ca) {
        Iterator<DefaultTemplateCellElement> it = this.cellIterator();
        ArrayList<String> allECDepends = new ArrayList();

        while(true) {
            while(it.hasNext()) {
                DefaultTemplateCellElement ce = it.next();
                Object value = ce.getValue();
                if (value instanceof DependenceProvider) {
                    String[] valueDep = ((DependenceProvider)value).dependence(ca);
                    allECDepends.addAll(Arrays.asList(valueDep));
                }

                Present present = ce.getPresent();
                if (present != null) {
                    allECDepends.addAll(Arrays.asList(present.dependence(ca)));
                }

                HighlightGroup highLight = ce.getHighlightGroup();
                if (highLight != null) {
                    allECDepends.addAll(Arrays.asList(highLight.dependence(ca)));
                }
            }

            HashSet<String> removeRepeat = new HashSet(allECDepends);
            return removeRepeat.toArray(new String[removeRepeat.size()]);
        }
    }

    /**
     * Form element cases belong to no workbook, and this method and the header, footer, privilege
     * and workbook accessors below all throw UnsupportedOperationException.
     */
    public FineBook getBook() {
        throw new UnsupportedOperationException();
    }

    public void setHeader(int reportPageType, ReportHF reportHF) {
        throw new UnsupportedOperationException();
    }

    public void setFooter(int reportPageType, ReportHF reportHF) {
        throw new UnsupportedOperationException();
    }

    public ReportHFProvider getHeader(int reportPageType) {
        throw new UnsupportedOperationException();
    }

    public ReportHFProvider getFooter(int reportPageType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Report settings live in reportAttrSet, which writeXML saves and generateCachedPageset copies
     * onto each result it paginates.
     */
    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportAttrSet.setReportSettings(reportSettings);
    }

    public ReportSettingsProvider getReportSettings() {
        return this.reportAttrSet.getReportSettings();
    }

    public Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException();
    }

    public TemplateWorkBook getTemplateWorkBook() {
        throw new UnsupportedOperationException();
    }

    public void setTemplateWorkBook(TemplateWorkBook templateWorkBook) {
        throw new UnsupportedOperationException();
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        throw new UnsupportedOperationException();
    }

    public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl workSheetPrivilegeControl) {
        throw new UnsupportedOperationException();
    }
}
