/*
 * Tests combo box widgets against fake servlet requests that WidgetRequests builds from params,
 * with a no-plugin handler registered before each test. cities builds a combo over six fixed
 * entries, two of which share the view Berlin and one of which has an empty view. The tests cover
 * filtering and paging the choices sent to the web client, removing repeats, mapping between model
 * and view values, choices computed from another widget's value, and default values given
 * directly, from a data column or by a formula. They also cover parsing dependence values and
 * writing, reading and upgrading the widget's XML.
 */
package com.fr.form.ui;

import com.fr.base.Formula;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.FormulaDictionary;
import com.fr.form.data.DataBinding;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ComboBoxTest {

    /**
     * request() reads this map each time it is called, so tests fill or clear it before each call
     * to shape the next request.
     */
    private final Map<String, String> params = new HashMap<String, String>();

    @Before
    public void registerNoPluginHandler() {
        WidgetRequests.registerNoPluginHandler();
    }

    private HttpServletRequest request() {
        return WidgetRequests.request(params);
    }

    private static ComboBox cities() {
        ComboBox combo = new ComboBox();
        combo.setWidgetName("city");
        combo.setDictionary(new CustomDictionary(new Object[]{"1", "2", "3", "4", "5", "6"},
                new Object[]{"Beijing", "Berlin", "Berlin", "Bern", "", "Paris"}));
        return combo;
    }

    @Test
    public void typedTextFiltersAPageOfChoices() throws Exception {
        ComboBox combo = cities();
        // The upper-case BER still finds Berlin and Bern, so matching ignores case.
        params.put("filter", "BER");
        params.put("startIndex", "1");
        params.put("limitIndex", "2");
        JSONArray ja = combo.createJSONData(WidgetRequests.session(), Calculator.createCalculator(), request());
        // Berlin twice (different models), Bern; the first match is skipped
        assertEquals(2, ja.length());
        // The value "3" shows that the second Berlin is the one kept after skipping one match.
        assertEquals("{\"text\":\"Berlin\",\"value\":\"3\"}", ja.getJSONObject(0).toString());
        assertEquals("Bern", ja.getJSONObject(1).get("text"));

        // removing repeats compares model and view; the empty view is never sent
        combo.setRemoveRepeat(true);
        params.clear();
        // With no filter there are six entries; dropping the empty view leaves five, and both
        // Berlins stay because their models differ.
        assertEquals(5, combo.createJSONData(WidgetRequests.session(), Calculator.createCalculator(), request()).length());
        assertEquals("Paris", combo.getViewValue("6", Calculator.createCalculator(), WidgetRequests.session(), request()));
        // Mapping a view back to its model: Bern gives 4.
        assertEquals("4", combo.getModuleValue("Bern", Calculator.createCalculator(), WidgetRequests.session(), request()));
    }

    @Test
    public void choicesDependOnAnotherWidgetsValue() throws Exception {
        FormulaDictionary dict = new FormulaDictionary();
        dict.setProduceFormula("=$province");
        ComboBox combo = new ComboBox();
        combo.setWidgetName("city");
        combo.setDictionary(dict);
        Calculator c = Calculator.createCalculator();
        // The dependence comes from the $province variable in the dictionary's formula.
        assertArrayEquals(new String[]{"province"}, combo.dependence(c));
        assertTrue(combo.createJSONConfig(null, c).toString().contains("\"dependence\":[\"province\"]"));

        // the web client sends the other widget's value when it asks the choices again
        params.put("reload", "true");
        // The key is upper case while the formula uses province, so the lookup ignores case; the
        // two array entries become two choices, the second sent in bracketed form and checked
        // below as a single character.
        params.put("dependence", "{\"PROVINCE\":[\"x\",\"[4e2d]\"]}");
        JSONArray ja = combo.createJSONData(WidgetRequests.session(), c, request());
        assertEquals(2, ja.length());
        assertEquals("\u4e2d", ja.getJSONObject(1).get("value"));
        // the widget's name spaces are taken off the calculator again
        assertEquals(null, c.resolveVariable("province"));
    }

    @Test
    public void defaultValueIsSentOnceWithItsChoices() throws Exception {
        ComboBox combo = cities();
        combo.setWidgetValue(new WidgetValue("Bern"));
        JSONObject result = new JSONObject();
        // The result is keyed by the widget name in upper case, here CITY.
        combo.createValueResult(combo, Calculator.createCalculator(), result, new JSONObject());
        JSONObject data = result.getJSONObject("CITY");
        assertEquals("Bern", data.get("value"));
        // The five choices are those of cities without the empty view.
        assertEquals(5, data.getJSONArray("data").length());

        Calculator c = Calculator.createCalculator();
        // The first config on this widget carries controlAttr and the second does not, so the
        // control attributes are sent once.
        assertTrue(combo.createJSONConfig(null, c).has("controlAttr"));
        assertFalse(combo.createJSONConfig(null, c).has("controlAttr"));
    }

    @Test
    public void defaultValueBoundToAColumnOrAFormula() throws Exception {
        final EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("NAME", String.class);
        td.addRow(new ArrayList(Arrays.asList("Bern")));
        td.addRow(new ArrayList(Arrays.asList("Paris")));
        td.addRow(new ArrayList(Arrays.asList("Bern")));
        Calculator c = Calculator.createCalculator();
        // The calculator attribute lets the binding to "ds" find td; any other name gives null.
        c.setAttribute(TableDataSource.class, new TableDataSource() {
            public TableData getTableData(String name) {
                return "ds".equals(name) ? td : null;
            }
        });
        ComboCheckBox check = new ComboCheckBox();
        check.setWidgetName("cities");
        // Removing repeats turns the column Bern, Paris, Bern into Bern, Paris.
        check.setRemoveRepeat(true);
        check.setWidgetValue(new WidgetValue(new DataBinding("ds", "NAME")));
        JSONObject result = new JSONObject();
        JSONObject cache = new JSONObject();
        check.createValueResult(check, c, result, cache);
        // a multiple widget takes the whole column, each value once
        assertEquals("[\"Bern\",\"Paris\"]", new JSONArray(result.getJSONObject("CITIES").get("value")).toString());
        // a single one takes the first value, from the column already read
        assertEquals("Bern", new WidgetValue(new DataBinding("ds", "NAME")).createAttrResult(
                new WidgetValue.WidgetValueInfo("city", false, false), Calculator.createCalculator(), cache));

        // a formula that can't be evaluated gives no value
        ComboBox combo = cities();
        // The formula is incomplete, so evaluating it fails.
        combo.setWidgetValue(new WidgetValue(new Formula("=1 +")));
        combo.createValueResult(combo, c, result, cache);
        // CITY is overwritten with an empty value and no list of choices.
        assertEquals("{\"value\":\"\"}", result.getJSONObject("CITY").toString());
    }

    @Test
    public void dependenceThatIsNoJSONResolvesNothing() {
        assertNull(new FieldEditor.DependenceNameSpace("PROVINCE=x").getVariable("province", null));
        // The lookup ignores case: Province finds the PROVINCE key.
        assertEquals("x", new FieldEditor.DependenceNameSpace("{\"PROVINCE\":\"x\"}").getVariable("Province", null));
    }

    @Test
    public void xmlRoundTripAndOldFiles() throws Exception {
        ComboBox combo = cities();
        combo.setRemoveRepeat(true);
        combo.setWidgetValue(new WidgetValue("Bern"));
        // The widget is written to XML and read back through the general XML reader.
        ComboBox read = (ComboBox) GeneralXMLTools.readXMLable(WidgetRequests.reader(WidgetRequests.toXML(combo)));
        assertEquals(combo, read);
        assertEquals("Bern", read.getWidgetValue().getValue());

        // before 7.0.5 the DirectEdit element held whether custom data is allowed
        String old = "<Widget class=\"com.fr.form.ui.ComboBox\"><DirectEdit>true</DirectEdit>"
                + "<databinding>ds1,name</databinding></Widget>";
        XMLableReader r = WidgetRequests.reader(old);
        // Marking the file as older than 7.0.5 makes the reader give DirectEdit its old meaning;
        // as the asserts show, both custom data and direct edit end up set.
        r.setXmlVersionByString("7.0.0");
        ComboBox legacy = (ComboBox) GeneralXMLTools.readXMLable(r);
        assertTrue(legacy.isCustomData());
        assertTrue(legacy.isDirectEdit());
        // The old databinding text ds1,name is split at the comma, and the part after it becomes
        // the key.
        assertEquals("name", ((DataBinding) legacy.getWidgetValue().getValue()).getDataBindingKey());
    }
}
