/*
 * Executes fill-in workbooks with the write actor, edits their reports as a user would, and
 * submits them to an in-memory Derby table GOODS that starts with the row 1, old. Each sheet built
 * by sheet carries a built-in SQL submiter named goods, whose config maps A1 to the key ID and B1
 * to NAME. ReportUtils.submit runs the submiters, and the test then reads the table back with
 * query. Verifier tests call checkVerifiers on the executed report instead of submitting it. The
 * engine module is started and the connection shop registered once, before all tests.
 */
package com.fr.write;

import com.fr.base.Formula;
import com.fr.data.SimpleVerifier;
import com.fr.data.SubmitJob;
import com.fr.data.Verifier;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.base.ModuleContext;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.report.write.WClassSubmiter;
import com.fr.report.write.WClassVerifier;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.cal.WB;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.InsertConfig;
import com.fr.write.config.IntelliDMLConfig;
import com.fr.write.main.WriteRWorkBook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Fill-in reports executed with the write actor, their records appended and deleted, checked and
 * submitted to Derby.
 */
public class WriteSubmitTest {

    /**
     * In-memory Derby database. The create and drop options are appended to this URL in the class
     * setup and teardown.
     */
    private static final String URL = "jdbc:derby:memory:writesubmit";

    @BeforeClass
    public static void start() throws Exception {
        ModuleContext.startModule("com.fr.report.module.EngineModule");
        Connection conn = DriverManager.getConnection(URL + ";create=true");
        Statement st = conn.createStatement();
        st.executeUpdate("CREATE TABLE GOODS (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        // Row 1 exists before any test, so an IntelliDMLConfig submit updates it instead of
        // inserting it, and a second insert of ID 1 breaks the key.
        st.executeUpdate("INSERT INTO GOODS VALUES (1, 'old')");
        st.close();
        conn.close();
        String xml = "<DatasourceManager><ConnectionMap><Connection name=\"shop\" class=\""
                + JDBCDatabaseConnection.class.getName() + "\"><JDBCDatabaseAttr driver=\"org.apache.derby.jdbc.EmbeddedDriver\" url=\""
                + URL + "\"/></Connection></ConnectionMap></DatasourceManager>";
        XMLTools.readInputStreamXML(DatasourceManager.getInstance(), new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @AfterClass
    public static void drop() {
        try {
            DriverManager.getConnection(URL + ";drop=true");
        } catch (SQLException e) {
            // Derby reports a dropped database with an exception
        }
    }

    /**
     * Reads only the first two columns of each row as id,name, so the row 1, pen gives "1,pen;"
     * and no rows give an empty string.
     */
    private static String query(String sql) throws SQLException {
        Connection conn = DriverManager.getConnection(URL);
        try {
            ResultSet rs = conn.createStatement().executeQuery(sql);
            StringBuffer sb = new StringBuffer();
            while (rs.next()) {
                sb.append(rs.getObject(1)).append(',').append(rs.getObject(2)).append(';');
            }
            return sb.toString();
        } finally {
            conn.close();
        }
    }

    /**
     * A sheet of one record: the id in A1, expanding down, the name in B1; appended records copy
     * nothing. Its values go to GOODS by the config.
     */
    private static WorkSheet sheet(Object id, Object name, DMLConfig config) {
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement idCell = new DefaultTemplateCellElement(0, 0, id);
        CellExpandAttr expand = new CellExpandAttr();
        // Direction 0 makes A1 expand downwards, so appended records become new rows.
        expand.setDirection((byte) 0);
        idCell.setCellExpandAttr(expand);
        idCell.setCellInsertPolicyAttr(new CellInsertPolicyAttr());
        sheet.addCellElement(idCell);
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, name));
        // The config passed in is filled here, so each call needs a new config instance. APP is
        // the schema Derby uses for tables created without a user.
        config.setTable(new Table("APP", "GOODS"));
        config.setCondition(new ListCondition());
        config.addColumnConfig(new ColumnConfig("ID", ColumnRow.valueOf(0, 0), true, false));
        config.addColumnConfig(new ColumnConfig("NAME", ColumnRow.valueOf(1, 0), false, false));
        DBManipulation dbm = new DBManipulation();
        dbm.setDBName("shop");
        dbm.setDmlConfig(config);
        ReportWriteAttr attr = new ReportWriteAttr();
        // The submiter name goods is what a failing submit puts at the head of its error message.
        attr.addSubmiter(new BuiltInSQLSubmiter("goods", dbm));
        sheet.setReportWriteAttr(attr);
        return sheet;
    }

    /**
     * Executing with the write actor gives a WriteRWorkBook whose reports can be edited and then
     * submitted.
     */
    private static WriteRWorkBook execute(WorkBook book) {
        return (WriteRWorkBook) book.execute(new HashMap(), ActorFactory.getActor("write"));
    }

    /**
     * Fills a value in as users do: the cell's formulas that read it are calculated again.
     */
    private static void fill(WriteECReport report, int column, int row, Object value) throws Exception {
        ((CalculatableResWorkSheet) report).recalculateCertainCell(ColumnRow.valueOf(column, row), value, new HashMap());
    }

    @Test
    public void appendedRecordIsInsertedAndTheOtherUpdated() throws Exception {
        // With the IntelliDMLConfig, the existing row 1 is updated to pen and the appended record
        // with ID 2 is inserted as ink. WHERE ID < 5 keeps rows from other tests out of the
        // result.
        WorkBook book = new WorkBook(sheet(Integer.valueOf(1), "pen", new IntelliDMLConfig()));
        WriteRWorkBook result = execute(book);
        WriteECReport report = result.getWriteReport(0);
        // One record appended below A1 takes row 1, which the fills then give the id 2 and the
        // name ink.
        report.simpleAppendData(ColumnRow.valueOf(0, 0), false, 1, false);
        fill(report, 0, 1, Integer.valueOf(2));
        fill(report, 1, 1, "ink");
        ReportUtils.submit(result, book, new HashMap());
        assertEquals("1,pen;2,ink;", query("SELECT ID, NAME FROM GOODS WHERE ID < 5 ORDER BY ID"));
    }

    @Test
    public void deletedRecordIsNotInserted() throws Exception {
        WorkBook book = new WorkBook(sheet(Integer.valueOf(10), "cup", new InsertConfig()));
        WriteRWorkBook result = execute(book);
        WriteECReport report = result.getWriteReport(0);
        report.simpleAppendData(ColumnRow.valueOf(0, 0), false, 1, false);
        fill(report, 0, 1, Integer.valueOf(11));
        fill(report, 1, 1, "mug");
        // Deleting the record at A1 marks its row deleted, so the InsertConfig submits only the
        // appended record 11, mug.
        report.simpleDeleteData(ColumnRow.valueOf(0, 0));
        assertTrue(report.getWriteCellElement(1, 0).isDel());
        ReportUtils.submit(result, book, new HashMap());
        assertEquals("11,mug;", query("SELECT ID, NAME FROM GOODS WHERE ID >= 10 AND ID < 20 ORDER BY ID"));
    }

    @Test
    public void oneSheetSubmittedAloneCommitsItself() throws Exception {
        WorkBook book = new WorkBook(sheet(Integer.valueOf(70), "tape", new InsertConfig()));
        // Submits sheet 0 alone, and its row must be committed without a whole-book submit.
        ReportUtils.submit(execute(book), book, new HashMap(), 0, false);
        assertEquals("70,tape;", query("SELECT ID, NAME FROM GOODS WHERE ID = 70"));
    }

    @Test
    public void keyBrokenOnOneSheetWritesNoSheet() throws Exception {
        WorkBook book = new WorkBook(sheet(Integer.valueOf(20), "box", new InsertConfig()));
        // The second sheet inserts ID 1, which GOODS already holds, so its built-in submit breaks
        // the key.
        book.addReport("second", sheet(Integer.valueOf(1), "again", new InsertConfig()));
        try {
            ReportUtils.submit(execute(book), book, new HashMap());
            fail("the second sheet breaks the key of GOODS");
        } catch (WriteSubmitException e) {
            // The failure is reported as a built-in one, and its message names the submiter goods.
            // Row 20 from the first sheet must not be written either.
            assertTrue(e.getMessage(), e.getMessage().startsWith("submiter error happens.\ngoods: "));
            assertTrue(e.isBuiltinFail());
        }
        assertEquals("", query("SELECT ID, NAME FROM GOODS WHERE ID = 20"));
    }

    @Test
    public void valueVerifierRefusesAValueAndPassesAnother() throws Exception {
        // A1 is -3, so the verifier formula =A1>0 is false, and the check comes back with type 1
        // and the cell A1.
        WorkSheet sheet = sheet(Integer.valueOf(-3), "neg", new InsertConfig());
        ((ReportWriteAttr) sheet.getReportWriteAttr()).addVerifier(new ValueVerifier(new Formula("=A1>0"), "positive ids only"));
        WriteECReport report = execute(new WorkBook(sheet)).getWriteReport(0);
        Verifier[] verifiers = ((WB) report).checkVerifiers();
        assertEquals(1, verifiers.length);
        assertEquals(1, ((SimpleVerifier) verifiers[0]).getType());
        assertEquals("positive ids only", verifiers[0].getMessage());
        assertEquals("A1", verifiers[0].getColumnRows()[0]);
        // Filling A1 with 3 recalculates the verifier's formula, and the check then gives type 0.
        fill(report, 0, 0, Integer.valueOf(3));
        assertEquals(0, ((SimpleVerifier) ((WB) report).checkVerifiers()[0]).getType());
    }

    /**
     * The verifier a WClassVerifier names: it refuses every sheet.
     */
    public static class RefuseAll extends SimpleVerifier {

        /**
         * Runs a fresh SimpleVerifier of type 1, with its own message, on the same calculator, so
         * the check reports it as a refusal.
         */
        public void execute(Calculator ca) throws Exception {
            new SimpleVerifier("refused by class", 1).execute(ca);
        }
    }

    @Test
    public void classVerifierAddsTheResultsOfTheClassItNames() throws Exception {
        WorkSheet sheet = sheet(Integer.valueOf(50), "pin", new InsertConfig());
        ((ReportWriteAttr) sheet.getReportWriteAttr()).addVerifier(new WClassVerifier(RefuseAll.class.getName()));
        // The only verifier is the class verifier, and its result carries the message that
        // RefuseAll sets.
        Verifier[] verifiers = ((WB) execute(new WorkBook(sheet)).getWriteReport(0)).checkVerifiers();
        assertEquals(1, verifiers.length);
        assertEquals("refused by class", verifiers[0].getMessage());
    }

    @Test
    public void connectionMissingFromTheDataSourcesIsReported() throws Exception {
        // Pointing the first submiter at a connection name that was never registered makes the
        // submit fail with a message naming it.
        WorkSheet sheet = sheet(Integer.valueOf(60), "nib", new InsertConfig());
        ((BuiltInSQLSubmiter) ((ReportWriteAttr) sheet.getReportWriteAttr()).getSubmiter(0)).getDBManipulation().setDBName("nowhere");
        WorkBook book = new WorkBook(sheet);
        try {
            ReportUtils.submit(execute(book), book, new HashMap());
            fail("no connection is named nowhere");
        } catch (WriteSubmitException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No database connection named nowhere"));
        }
    }

    /**
     * The job a WClassSubmiter names: it keeps the name of the record it is given.
     */
    public static class NameJob implements SubmitJob {

        /**
         * Static, because the submiter is given only the class name and the test holds no instance
         * to ask. The value also carries over from one test to the next.
         */
        static Object name;

        public void doJob(Calculator ca) {
            // The report being submitted is read from the calculator under the DMLReport class
            // key, and cell B1 holds the record's name.
            name = ((WriteECReport) ca.getAttribute(DMLReport.class)).getCellValue(1, 0);
        }

        public void doFinish(Calculator ca) {
        }

        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    @Test
    public void classSubmiterRunsTheJobItNamesOnTheReport() throws Exception {
        WorkSheet sheet = sheet(Integer.valueOf(30), "bag", new InsertConfig());
        ReportWriteAttr attr = new ReportWriteAttr();
        // A new attribute replaces the sheet's own, so only the class submiter runs and no row is
        // inserted into GOODS.
        attr.addSubmiter(new WClassSubmiter("job", NameJob.class.getName()));
        sheet.setReportWriteAttr(attr);
        WorkBook book = new WorkBook(sheet);
        ReportUtils.submit(execute(book), book, new HashMap());
        assertEquals("bag", NameJob.name);
    }

    @Test
    public void writeSettingsGoThroughTheSheetXml() throws Exception {
        // A sheet with a built-in submiter, a class submiter and a value verifier is written to
        // XML and then read into a new WorkSheet.
        WorkSheet sheet = sheet(Integer.valueOf(40), "pad", new IntelliDMLConfig());
        ReportWriteAttr attr = (ReportWriteAttr) sheet.getReportWriteAttr();
        attr.addSubmiter(new WClassSubmiter("job", NameJob.class.getName()));
        attr.addVerifier(new ValueVerifier(new Formula("=A1>0"), "positive ids only"));
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Report");
        sheet.writeXML(writer);
        writer.end();
        writer.flush();
        WorkSheet read = new WorkSheet();
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);
        ReportWriteAttr readAttr = (ReportWriteAttr) read.getReportWriteAttr();
        // Both submiters and the verifier must come back in order, with the connection name, the
        // two column configs, the class name and the formula text intact.
        assertEquals(2, readAttr.getSubmiterCount());
        BuiltInSQLSubmiter builtIn = (BuiltInSQLSubmiter) readAttr.getSubmiter(0);
        assertEquals("shop", builtIn.getDBManipulation().getDBName());
        assertEquals(2, builtIn.getDBManipulation().getDmlConfig().getColumnConfigCount());
        assertEquals(NameJob.class.getName(), ((WClassSubmiter) readAttr.getSubmiter(1)).getClassName());
        assertEquals("=A1>0", ((ValueVerifier) readAttr.getVerifier(0)).getFormula().getContent());
    }
}
