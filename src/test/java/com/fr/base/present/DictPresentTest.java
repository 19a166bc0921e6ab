/*
 * Exercises DictPresent, which maps a key to a display value through one of three dictionaries: a
 * custom key/value list, formulas evaluated in a Calculator, or table data read by key and value
 * column indexes. Each test wraps a dictionary in DictPresent and checks single keys, arrays and
 * keys with no entry. The last test writes each present as XML inside a Present element and reads
 * it into a fresh object.
 */
package com.fr.base.present;

import com.fr.base.Formula;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.FormulaDictionary;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONArray;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class DictPresentTest {

    /**
     * Two-row table with codes E and W in column 0 and their names in column 1, so the index pair
     * (0,1) maps code to name and (1,0) maps name to code.
     */
    private static EmbeddedTableData regions() {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("CODE", String.class);
        td.addColumn("NAME", String.class);
        td.addRow(new ArrayList(Arrays.asList(new Object[]{"E", "East"})));
        td.addRow(new ArrayList(Arrays.asList(new Object[]{"W", "West"})));
        return td;
    }

    /**
     * Joins the elements of an FArray result with commas, for example Beijing and 3 become
     * Beijing,3, so array results can be compared as one string.
     */
    private static String list(Object farray) {
        FArray a = (FArray) farray;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < a.length(); i++) {
            sb.append(i == 0 ? "" : ",").append(a.elementAt(i));
        }
        return sb.toString();
    }

    @Test
    public void customDictionaryMapsValuesAndArrays() {
        Calculator c = Calculator.createCalculator();
        DictPresent present = new DictPresent(new CustomDictionary(new Object[]{1, 2}, new Object[]{"Beijing", "Shanghai"}));
        assertEquals("Beijing", present.present(1, c));
        // A key with no entry comes back as itself, here the Integer 3.
        assertEquals(3, present.present(3, c));
        // Arrays are mapped element by element, and each element follows the single-key rule: 1
        // becomes Beijing and 3 stays 3.
        assertEquals("Beijing,3", list(present.present(new FArray(new Object[]{1, 3}), c)));
        assertEquals("Shanghai", list(present.present(new JSONArray("[2]"), c)));
        // A Formula key is looked up by its stored result, 2, not by its text.
        Formula formula = new Formula("=1+1");
        formula.setResult(2);
        assertEquals("Shanghai", present.present(formula, c));
    }

    @Test
    public void formulaDictionaryComputesKeysAndViews() {
        Calculator c = Calculator.createCalculator();
        c.set("codes", new FArray(new Object[]{1, 2}));
        FormulaDictionary dict = new FormulaDictionary();
        // The key list comes from the calculator variable codes, and the display formula reads the
        // key through $$$, so key 2 gives item 2.
        dict.setProduceFormula("=$codes");
        dict.setExcuteFormula("=\"item \" & $$$");
        DictPresent present = new DictPresent(dict);
        assertEquals("item 2", present.present(2, c));
        // 5 is not among the produced keys 1 and 2, so it is returned unchanged.
        assertEquals(5, present.present(5, c));

        // without a value formula, or when it fails, the view is the key
        dict.setExcuteFormula("=\"item \" &");
        assertEquals(2, present.present(2, c));
    }

    @Test
    public void tableDataDictionaryReadsKeyAndValueColumns() {
        Calculator c = Calculator.createCalculator();
        assertEquals("West", new DictPresent(new TableDataDictionary(regions(), 0, 1)).present("W", c));

        // a name is looked up in the calculation's table data source
        c.setAttribute(TableDataSource.class, new TableDataSource() {
            public TableData getTableData(String name) {
                return "regions".equals(name) ? regions() : null;
            }
        });
        // Columns swapped: key column 1 holds the names and value column 0 the codes, so East maps
        // to E.
        DictPresent byName = new DictPresent(new TableDataDictionary(new NameTableData("regions"), 1, 0));
        assertEquals("E", byName.present("East", c));
        // The source returns null for the name none, so the key X is returned as is.
        assertEquals("X", new DictPresent(new TableDataDictionary(new NameTableData("none"), 0, 1)).present("X", c));
    }

    @Test
    public void dictionariesRoundTripThroughXml() {
        DictPresent[] presents = {
                new DictPresent(new CustomDictionary(new Object[]{"a", "b"}, new Object[]{"A", new Formula("=1+1")})),
                new DictPresent(new TableDataDictionary(new NameTableData("regions"), 0, 1))};
        for (int i = 0; i < presents.length; i++) {
            StringWriter out = new StringWriter();
            XMLPrintWriter writer = XMLPrintWriter.create(out);
            // The enclosing Present element is written by the test around what DictPresent writes.
            writer.startTAG("Present");
            presents[i].writeXML(writer);
            writer.end();
            writer.flush();
            DictPresent read = new DictPresent();
            XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);
            // The XML text is the failure message, so a mismatch shows what was written.
            assertEquals(out.toString(), presents[i], read);
        }
    }
}
