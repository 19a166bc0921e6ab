/*
 * Runs whole workbooks end to end and checks the cells of the first result report. Helpers build a
 * sheet of cities, their sales and a formula beside them over an embedded ds1 table, put it in a
 * workbook and execute it with an actor from ActorFactory. column(report, ...) turns a result
 * column into a comma list, so a whole expansion compares as one string. Each test varies one
 * thing: the data source and its parameters, a filter condition, highlight and dictionary display,
 * a sub report, the layered executer, the view and preview actors, or broken input.
 */
package com.fr.report.core.cal;

import com.fr.base.Formula;
import com.fr.base.ModuleContext;
import com.fr.base.present.DictPresent;
import com.fr.data.condition.CommonCondition;
import com.fr.data.core.Compare;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.FRFont;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.FRFontHighlightAction;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.report.ECReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.PreviewActor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SETest {

    @BeforeClass
    public static void startEngine() {
        // Started once for the class, since workbook execution needs the engine module running.
        ModuleContext.startModule("com.fr.report.module.EngineModule");
    }

    // city, sales: Shanghai 3, Beijing 5, Shanghai 4, Chengdu 1, Beijing 2
    static EmbeddedTableData sales() {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("city", String.class);
        td.addColumn("sales", Integer.class);
        Object[][] rows = {{"Shanghai", 3}, {"Beijing", 5}, {"Shanghai", 4}, {"Chengdu", 1}, {"Beijing", 2}};
        for (int i = 0; i < rows.length; i++) {
            td.addRow(Arrays.asList(rows[i]));
        }
        return td;
    }

    /**
     * list switches the grouper to divide mode 1, which the tests use where every row is shown, as
     * the Derby test's repeated Shanghai shows; false groups equal values into one cell.
     */
    static DSColumn column(String name, boolean list) {
        DSColumn ds = new DSColumn();
        ds.setDSName("ds1");
        ds.setColumnName(name);
        if (list) {
            ((FunctionGrouper) ds.getGrouper()).setDivideMode(1);
        }
        return ds;
    }

    static DefaultTemplateCellElement expanding(int column, int row, Object value) {
        DefaultTemplateCellElement ce = new DefaultTemplateCellElement(column, row, value);
        // A default expand attribute is enough for these cells to expand down.
        ce.setCellExpandAttr(new CellExpandAttr());
        return ce;
    }

    /**
     * A1: the cities, grouped; B1: their sales, listed under each city; C1: ten times the sale;
     * A2: a text below.
     */
    static WorkSheet citySales(DSColumn city) {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(expanding(0, 0, city));
        sheet.addCellElement(expanding(1, 0, column("sales", true)));
        // C1 has no expand attribute, yet the results show one product for each sale, ten times B.
        sheet.addCellElement(new DefaultTemplateCellElement(2, 0, new Formula("=B1 * 10")));
        // A2 sits below the expanding row, so the expansion pushes it down to the row after the
        // last sale.
        sheet.addCellElement(new DefaultTemplateCellElement(0, 1, "total"));
        return sheet;
    }

    static WorkBook book(WorkSheet sheet, Object tableData) {
        WorkBook book = new WorkBook(sheet);
        // The cast accepts both the embedded and the database table data the tests pass.
        book.putTableData("ds1", (com.fr.base.TableData) tableData);
        return book;
    }

    static ECReport execute(WorkBook book, Actor actor, Map parameters) {
        ResultWorkBook result = book.execute(parameters, actor);
        // Each book here has one sheet, read as report 0.
        return (ECReport) result.getReport(0);
    }

    static ECReport execute(WorkBook book, String actor) {
        return execute(book, ActorFactory.getActor(actor), new HashMap());
    }

    /**
     * The values of the column, a cell's value in the row it starts in.
     */
    static String column(ECReport report, int column) {
        StringBuffer sb = new StringBuffer();
        for (int row = 0; row < report.getRowCount(); row++) {
            CellElement ce = report.getCellElement(column, row);
            // A cell merged down from an earlier row is returned for every row it covers; checking
            // getRow keeps its value only on its first row and writes empty text elsewhere.
            sb.append(row == 0 ? "" : ",").append(ce == null || ce.getRow() != row ? "" : ce.getValue());
        }
        return sb.toString();
    }

    @Test
    public void aGroupedColumnExpandsDownWithItsChildAndAFormulaBeside() {
        ECReport result = execute(book(citySales(column("city", false)), sales()), "page");
        // Shanghai covers its sales 3 and 4, Beijing 5 and 2, Chengdu 1: five rows, then total on
        // the sixth.
        assertEquals("Shanghai,,Beijing,,Chengdu,total", column(result, 0));
        assertEquals("3,4,5,2,1,", column(result, 1));
        assertEquals("30,40,50,20,10,", column(result, 2));
        // The grouped city cell is merged over its two sales rows.
        assertEquals(2, result.getCellElement(0, 0).getRowSpan());
    }

    @Test
    public void aDerbyTableWithAParameterFeedsTheColumn() throws Exception {
        // A separate in-memory Derby database; it is not dropped afterwards.
        String url = "jdbc:derby:memory:setest";
        Connection conn = DriverManager.getConnection(url + ";create=true");
        Statement st = conn.createStatement();
        st.executeUpdate("CREATE TABLE SALES (CITY VARCHAR(20), SALES INT)");
        st.executeUpdate("INSERT INTO SALES VALUES ('Shanghai', 3), ('Beijing', 5), ('Shanghai', 4), ('Chengdu', 1)");
        conn.close();
        // ${least} is filled from the execution parameters; with 3 the query keeps sales 3, 4 and
        // 5 in that order and drops Chengdu's 1.
        DBTableData db = new DBTableData("org.apache.derby.jdbc.EmbeddedDriver", url, "", "",
                "SELECT CITY, SALES FROM SALES WHERE SALES >= ${least} ORDER BY SALES");
        WorkSheet sheet = new WorkSheet();
        // Both columns list every row, so equal cities are not merged.
        sheet.addCellElement(expanding(0, 0, column("CITY", true)));
        sheet.addCellElement(expanding(1, 0, column("SALES", true)));
        ECReport result = execute(book(sheet, db), ActorFactory.getActor("page"), Collections.singletonMap("least", new Integer(3)));
        assertEquals("Shanghai,Shanghai,Beijing", column(result, 0));
        assertEquals("3,4,5", column(result, 1));
    }

    @Test
    public void aConditionFiltersTheRowsOfTheColumn() {
        DSColumn city = column("city", false);
        // Keeps rows with sales > 2: Chengdu 1 and Beijing 2 drop out, leaving Shanghai 3 and 4
        // and Beijing 5.
        city.setCondition(new CommonCondition("sales", Compare.GREATER, new Integer(2)));
        ECReport result = execute(book(citySales(city), sales()), "page");
        assertEquals("Shanghai,,Beijing,total", column(result, 0));
        assertEquals("3,4,5,", column(result, 1));
    }

    @Test
    public void highlightAndDictionaryPresentActOnEachExpandedCell() {
        WorkSheet sheet = citySales(column("city", false));
        DefaultTemplateCellElement city = (DefaultTemplateCellElement) sheet.getTemplateCellElement(0, 0);
        // Cities found in the dictionary are shown by their mapped text; Shanghai has no entry and
        // shows as it is.
        city.setPresent(new DictPresent(new CustomDictionary(new Object[]{"Beijing", "Chengdu"}, new Object[]{"BJ", "CD"})));
        FRFont bold = FRFont.getInstance("Dialog", java.awt.Font.BOLD, 20);
        // $$ is each expanded sale's own value; of 3, 4, 5, 2, 1 on rows 0 to 4, only rows 1 and 2
        // pass.
        DefaultHighlight highlight = new DefaultHighlight("big", new FormulaCondition("$$ > 3"));
        highlight.addHighlightAction(new FRFontHighlightAction(bold, 0));
        ((DefaultTemplateCellElement) sheet.getTemplateCellElement(1, 0)).setHighlightGroup(new HighlightGroup(new Highlight[]{highlight}));

        ECReport result = execute(book(sheet, sales()), "page");
        assertEquals("Shanghai,,BJ,,CD,total", column(result, 0));
        assertEquals(bold, result.getCellElement(1, 1).getStyle().getFRFont());
        assertEquals(bold, result.getCellElement(1, 2).getStyle().getFRFont());
        // Row 0 holds 3, which is not > 3, so its font differs.
        assertTrue(!bold.equals(result.getCellElement(1, 0).getStyle().getFRFont()));
    }

    @Test
    public void aSubReportIsCalculatedWithTheParametersItGives() throws Exception {
        WorkSheet inner = new WorkSheet();
        inner.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=$p * 2")));
        StringWriter packee = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(packee);
        // The inner workbook is written inside a packee tag that names its class.
        writer.startTAG("packee").attr("class", WorkBook.class.getName());
        new WorkBook(inner).writeXML(writer);
        writer.end();
        writer.flush();
        SubReport subReport = new SubReport();
        // The XML declaration is cut out so the written workbook can be nested inside SubReport;
        // the Parameters element gives p the integer 21.
        XMLableReader.createXMLableReader(new StringReader("<SubReport>" + packee.toString().replaceFirst("<\\?xml[^>]*>", "")
                + "<Parameters><Parameter key=\"p\"><O t=\"I\"><![CDATA[21]]></O></Parameter></Parameters></SubReport>"))
                .readXMLObject(subReport);

        WorkSheet outer = new WorkSheet();
        outer.addCellElement(new DefaultTemplateCellElement(0, 0, subReport));
        // The sub report's result sits in A1 as its value.
        Object value = execute(new WorkBook(outer), "page").getCellValue(0, 0);
        StringWriter out = new StringWriter();
        XMLPrintWriter resultWriter = XMLPrintWriter.create(out);
        resultWriter.startTAG("R");
        ((com.fr.stable.xml.XMLWriter) value).writeXML(resultWriter);
        resultWriter.end();
        resultWriter.flush();
        // The inner formula gives 21 * 2 = 42, so that text must appear in the written result; the
        // message shows the whole XML on failure.
        assertTrue(out.toString(), out.toString().contains("42"));
    }

    @Test
    public void theLayeredExecuterListsEveryRecordUnderItsHeader() {
        EmbeddedTableData many = new EmbeddedTableData();
        many.addColumn("team", String.class);
        many.addColumn("n", Integer.class);
        // i / 1000 puts records 0 to 999 in team0, 1000 to 1999 in team1 and 2000 to 2999 in
        // team2.
        for (int i = 0; i < 3000; i++) {
            many.addRow(Arrays.asList(new Object[]{"team" + (i / 1000), new Integer(i)}));
        }
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "head"));
        sheet.addCellElement(expanding(0, 1, column("team", false)));
        sheet.addCellElement(expanding(1, 1, column("n", true)));
        // A LayerReportAttr makes the book run through the layered executer.
        sheet.setLayerReportAttr(new LayerReportAttr());

        ECReport result = execute(book(sheet, many), "page");
        // The head row plus one row for each of the 3000 records.
        assertEquals(3001, result.getRowCount());
        assertEquals("head", result.getCellValue(0, 0));
        assertEquals("team0", result.getCellValue(0, 1));
        // The team appears only on its first row.
        assertEquals(null, result.getCellValue(0, 2));
        // team1 starts after the head and team0's 1000 rows: 1 + 1000 = 1001.
        assertEquals("team1", result.getCellValue(0, 1001));
        assertEquals(new Integer(2999), result.getCellValue(1, 3000));
    }

    @Test
    public void theViewActorKeepsAnalysisCellsAndThePreviewActorWrapsThePageActor() throws Exception {
        WorkBook book = book(citySales(column("city", false)), sales());
        // The view actor gives an analysis workbook.
        ResultWorkBook analysis = book.execute(new HashMap(), ActorFactory.getActor("view"));
        assertTrue(analysis instanceof AnalyRWorkBook);
        ECReport viewed = (ECReport) analysis.getReport(0);
        assertEquals("Shanghai,,Beijing,,Chengdu,total", column(viewed, 0));
        // Expanded cells come back as analysis cell elements.
        assertTrue(viewed.getCellElement(1, 0) instanceof AbstractAnalyCellElement);

        // The preview actor reports its own panel type but calculates like the page actor it
        // wraps, so the formula column matches the page result.
        PreviewActor preview = new PreviewActor(ActorFactory.getActor("page"));
        assertEquals("preview", preview.panelType());
        assertEquals("30,40,50,20,10,", column(execute(book, preview, new HashMap()), 2));
    }

    @Test
    public void aFormulaErrorAnEmptyDataSetAndABadColumnLeaveTheCellsEmpty() {
        WorkSheet sheet = citySales(column("city", false));
        // A second element at C1 with a formula that cannot parse; the expansion of A still comes
        // out in full.
        sheet.addCellElement(new DefaultTemplateCellElement(2, 0, new Formula("=B1 *")));
        ECReport broken = execute(book(sheet, sales()), "page");
        assertEquals("Shanghai,,Beijing,,Chengdu,total", column(broken, 0));

        EmbeddedTableData empty = new EmbeddedTableData();
        empty.addColumn("city", String.class);
        empty.addColumn("sales", Integer.class);
        // With no rows, A1 yields one empty row and total follows.
        assertEquals(",total", column(execute(book(citySales(column("city", false)), empty), "page"), 0));

        String badColumn = column(execute(book(citySales(column("town", false)), sales()), "page"), 0);
        // Only empty rows before total are required; how many is left open.
        assertTrue(badColumn, badColumn.matches(",*total"));
    }
}
