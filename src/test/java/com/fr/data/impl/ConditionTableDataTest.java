/*
 * Checks that `ConditionTableData` picks server table data by formula conditions and concatenates
 * the rows of every match. Before each test a `datasource.xml` with three one-column tables is
 * written to a temporary WEB-INF, and a `LocalEnv` on it is set as the current environment, so the
 * names resolve. Tests cover the parameter default, overriding it through the calculator, the XML
 * round trip, duplicate names and formulas that fail.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.dav.LocalEnv;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class ConditionTableDataTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a one-column CITY table with one row per name.
     */
    private static EmbeddedTableData cities(String[] names) {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("CITY", String.class);
        for (int i = 0; i < names.length; i++) {
            td.addRow(new ArrayList(Arrays.asList(new Object[]{names[i]})));
        }
        return td;
    }

    /**
     * The server's table data: "east", "west" and "all".
     */
    @Before
    public void serverTableData() throws Exception {
        // `LocalEnv` is given the WEB-INF path, and `datasource.xml` must sit under its resources
        // folder.
        File webInf = tmp.newFolder("WEB-INF");
        new File(webInf, "resources").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(webInf, "resources/datasource.xml"));
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("DatasourceManager").startTAG("TableDataMap");
        String[] names = {"east", "west", "all"};
        EmbeddedTableData[] tds = {cities(new String[]{"Shanghai", "Hangzhou"}), cities(new String[]{"Chengdu"}),
                cities(new String[]{"Beijing"})};
        for (int i = 0; i < names.length; i++) {
            writer.startTAG("TableData").attr("name", names[i]).attr("class", EmbeddedTableData.class.getName());
            tds[i].writeXML(writer);
            writer.end();
        }
        // Closes TableDataMap, then DatasourceManager.
        writer.end().end();
        writer.flush();
        out.close();
        FRContext.setCurrentEnv(new LocalEnv(webInf.getPath()));
    }

    @After
    public void dropTheEnvironment() {
        // Clears the global environment so no other test sees this server's table data.
        FRContext.setCurrentEnv(null);
    }

    /**
     * Joins the first column of every row with commas; an empty model gives "".
     */
    private static String cities(DataModel model) throws Exception {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < model.getRowCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(model.getValueAt(i, 0));
        }
        return sb.toString();
    }

    @Test
    public void tableDataIsChosenByItsConditions() throws Exception {
        ConditionTableData ctd = new ConditionTableData();
        ctd.addTableData("east", "$region = \"east\"");
        ctd.addTableData("west", "$region = \"west\"");
        // "all" has no condition, so it is chosen for any region value.
        ctd.addTableData("all");
        ctd.setDefineParameters(new Parameter[]{new Parameter("region", "east")});

        // The defined default region=east selects east plus all, in the order they were added.
        assertEquals("Shanghai,Hangzhou,Beijing", cities(ctd.createDataModel(Calculator.createCalculator())));
        Calculator west = Calculator.createCalculator();
        west.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("region", "west")));
        // A calculator parameter overrides the default: west plus all.
        assertEquals("Chengdu,Beijing", cities(ctd.createDataModel(west)));

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("TableData");
        ctd.writeXML(writer);
        writer.end();
        writer.flush();
        ConditionTableData read = new ConditionTableData();
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);
        // The round trip keeps names, conditions and parameters, so the read copy is equal and
        // selects the same rows.
        assertEquals(ctd, read);
        assertEquals("Chengdu,Beijing", cities(read.createDataModel(west)));
    }

    @Test
    public void namesAreKeptOnceAndBadFormulasChooseNothing() throws Exception {
        ConditionTableData ctd = new ConditionTableData();
        // The formula is incomplete, so "east" is never chosen.
        ctd.addTableData("east", "$region = ");
        // A name already present is not added again, and `addTableData` reports false.
        assertEquals(false, ctd.addTableData("east"));
        // A name missing from the server still counts, but contributes no rows.
        ctd.addTableData("missing");
        ctd.addTableData("west");
        assertEquals(3, ctd.getTableDataCount());
        // Only "west" (no condition) yields rows: broken "east" and unknown "missing" add nothing.
        assertEquals("Chengdu", cities(ctd.createDataModel(Calculator.createCalculator())));
        // With a null calculator nothing is chosen and the model has no rows.
        assertEquals(0, ctd.createDataModel(null).getRowCount());
    }
}
