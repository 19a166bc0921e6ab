/*
 * Tests how conditions filter a four-row sales table and which row indices `evalTableData` returns
 * for each one. `CommonCondition` compares one column against a `Compare`, `ListCondition` chains
 * conditions with AND/OR joins, and `FormulaCondition` evaluates a formula per row. Each check
 * builds a fresh data model through `sales()`, so no state is shared between tests. Further tests
 * cover `Compare.eval` directly, right values resolved by a calculator, and a round trip through
 * XML.
 */
package com.fr.data.condition;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.core.Compare;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.FArray;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONArray;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConditionTest {

    /**
     * Rows by index are 0 = east/10, 1 = west/20, 2 = east/30 and 3 = north/5; every expected
     * index array in this class refers to these positions.
     */
    private static DataModel sales() {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("REGION", String.class);
        td.addColumn("AMOUNT", Integer.class);
        Object[][] rows = {{"east", 10}, {"west", 20}, {"east", 30}, {"north", 5}};
        for (int i = 0; i < rows.length; i++) {
            // Each row is copied into a resizable `ArrayList` instead of being passed as the
            // fixed-size view that `Arrays.asList` returns.
            td.addRow(new ArrayList(Arrays.asList(rows[i])));
        }
        return td.createDataModel(Calculator.createCalculator());
    }

    /**
     * Evaluates against a fresh model with a fresh calculator and column 0 as the third argument.
     * The formula test further down shows that this column, REGION, is the value bound to `$$`.
     */
    private static int[] filter(Condition condition) {
        return condition.evalTableData(sales(), null, 0, Calculator.createCalculator());
    }

    @Test
    public void commonAndListConditionsFilterTheRows() {
        // The lower-case "region" still finds REGION, so column names match regardless of case
        // here; rows 0 and 2 are east.
        assertArrayEquals(new int[]{0, 2}, filter(new CommonCondition("region", Compare.EQUALS, "east")));

        ListCondition and = new ListCondition();
        // The right value is the string "8" while AMOUNT holds integers. Amounts 10, 20 and 30
        // pass and NOT_EQUAL west then drops row 1, leaving {0, 2}, so `addCondition` joins with
        // AND.
        and.addCondition(new CommonCondition("AMOUNT", Compare.GREATER, "8"));
        and.addCondition(new CommonCondition("REGION", Compare.NOT_EQUAL, "west"));
        assertArrayEquals(new int[]{0, 2}, filter(and));

        ListCondition or = new ListCondition();
        or.addCondition(new CommonCondition("REGION", Compare.EQUALS, "north"));
        // Join code 1 acts as OR: north gives row 3 and amount >= 20 gives rows 1 and 2, hence {1,
        // 2, 3}.
        or.addJoinCondition(1, new CommonCondition("AMOUNT", Compare.GREATER_OR_EQUAL, 20));
        assertArrayEquals(new int[]{1, 2, 3}, filter(or));
        // `eval` checks a lone value instead of a table row; the north branch alone already makes
        // the OR true.
        assertTrue(or.eval("north", Calculator.createCalculator()));
    }

    @Test
    public void joinsApplyLeftToRightWithoutPrecedence() {
        // north or west, and then amount > 6: (a or b) and c
        ListCondition list = new ListCondition();
        list.addCondition(new CommonCondition("REGION", Compare.EQUALS, "north"));
        list.addJoinCondition(1, new CommonCondition("REGION", Compare.EQUALS, "west"));
        // Join code 0 is AND. North or west gives rows {1, 3}, then amount > 6 keeps row 1 (20)
        // and drops row 3 (5). Grouping as a or (b and c) would instead keep both.
        list.addJoinCondition(0, new CommonCondition("AMOUNT", Compare.GREATER, 6));
        assertArrayEquals(new int[]{1}, filter(list));

        // null conditions and empty lists are not kept; an empty list accepts everything
        list.addCondition(null);
        list.addCondition(new ListCondition());
        // Still three: neither the null nor the empty `ListCondition` was added.
        assertEquals(3, list.getJoinConditionCount());
        assertTrue(new ListCondition().eval("any", Calculator.createCalculator()));
    }

    @Test
    public void compareOperators() {
        // The string "10" equals the double 10.0, so mixed types compare as numbers when both
        // sides parse.
        assertTrue(new Compare(Compare.EQUALS, "10").eval(10.0));
        assertTrue(new Compare(Compare.LESS, 9).eval("5"));
        // Non-numeric strings compare by text order, so "c" is greater than "b".
        assertTrue(new Compare(Compare.GREATER, "b").eval("c"));
        // A null left value counts as equal to the empty string but fails an ordering test such as
        // LESS "5".
        assertTrue(new Compare(Compare.EQUALS, "").eval(null));
        assertFalse(new Compare(Compare.LESS, "5").eval(null));
        assertTrue(new Compare(Compare.BEGIN_WITH, "ea").eval("east"));
        assertTrue(new Compare(Compare.NOT_END_WITH, "st").eval("north"));
        assertTrue(new Compare(Compare.CONTAINS, "or").eval("north"));
        assertFalse(new Compare(Compare.NOT_CONTAINS, "or").eval("north"));

        FArray values = new FArray(new Object[]{"east", "west"});
        // With an `FArray` right value, EQUALS means "is one of" and NOT_EQUAL means "is none of".
        assertTrue(new Compare(Compare.EQUALS, values).eval("west"));
        assertFalse(new Compare(Compare.NOT_EQUAL, values).eval("west"));
        assertTrue(new Compare(Compare.NOT_EQUAL, values).eval("north"));
    }

    @Test
    public void rightValuesAreResolvedByTheCalculator() {
        Calculator c = Calculator.createCalculator();
        // The parameter value is a JSON array, which the EQUALS test below treats like a list of
        // allowed values.
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("regions", new JSONArray("[\"west\",\"north\"]"))));
        CommonCondition byParameter = new CommonCondition("REGION", Compare.EQUALS, new Parameter("regions"));
        // The Parameter resolves to ["west","north"], so rows 1 and 3 match.
        assertArrayEquals(new int[]{1, 3}, byParameter.evalTableData(sales(), null, 0, c));
        // Resolution happens per evaluation: the condition still holds the Parameter itself, not
        // the resolved array.
        assertTrue(byParameter.getCompare().getValue() instanceof Parameter);

        CommonCondition byFormula = new CommonCondition("AMOUNT", Compare.EQUALS, new Formula("=5*2"));
        // =5*2 evaluates to 10, which only row 0 has.
        assertArrayEquals(new int[]{0}, byFormula.evalTableData(sales(), null, 0, c));

        // a formula that fails leaves the formula itself as the right value: nothing equals it
        CommonCondition broken = new CommonCondition("AMOUNT", Compare.EQUALS, new Formula("=5*"));
        assertArrayEquals(new int[0], broken.evalTableData(sales(), null, 0, c));

        // an unknown column filters out every row; a column number wins over the name
        assertArrayEquals(new int[0], filter(new CommonCondition("PRICE", Compare.NOT_EQUAL, "x")));
        // Only row 3 has an amount below 6, so column number 2 selects AMOUNT, the second column.
        // Numbering here starts at 1 and overrides the REGION name.
        assertArrayEquals(new int[]{3}, filter(new CommonCondition("REGION", 2, new Compare(Compare.LESS, 6))));
    }

    @Test
    public void formulaConditionSeesTheRowAndTheCurrentValue() {
        // AMOUNT > 8 keeps rows 0, 1 and 2, and `$$ <> "west"` drops row 1, so `$$` is the REGION
        // value (column 0 passed by `filter`).
        FormulaCondition fc = new FormulaCondition("AMOUNT > 8 && $$ <> \"west\"");
        assertArrayEquals(new int[]{0, 2}, filter(fc));
        // Outside a table, `eval` binds `$$` to the value passed in.
        assertTrue(new FormulaCondition("$$ = 3").eval(3, Calculator.createCalculator()));
        // a formula that can't be evaluated matches nothing
        assertArrayEquals(new int[0], filter(new FormulaCondition("AMOUNT >")));
        // An unparsable formula makes `eval` return false rather than throw.
        assertFalse(new FormulaCondition("$$ +").eval(3, Calculator.createCalculator()));
    }

    @Test
    public void conditionsRoundTripThroughXml() {
        ListCondition list = new ListCondition();
        list.addCondition(new CommonCondition("REGION", Compare.BEGIN_WITH, "ea"));
        list.addJoinCondition(1, new FormulaCondition("AMOUNT > 25"));
        // The filter reads as (REGION begins with "ea" or AMOUNT > 25) and AMOUNT < 40, giving
        // rows {0, 2}, so the round trip is checked on a non-empty result.
        list.addJoinCondition(0, new CommonCondition("AMOUNT", Compare.LESS, new Formula("=40")));

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // `writeXMLCondition` is wrapped in a Root element so the reader meets the Condition as a
        // child node.
        writer.startTAG("Root");
        DataCoreXmlUtils.writeXMLCondition(writer, list);
        writer.end();
        writer.flush();

        // A one-element array lets the anonymous reader hand back its result.
        final Condition[] read = new Condition[1];
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Only a child node tagged Condition is read; the root itself is passed over.
                if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
                    read[0] = DataCoreXmlUtils.readCondition(reader);
                }
            }
        });
        assertEquals(list, read[0]);
        // Beyond structural equality, the read copy must select the same rows as the original.
        assertArrayEquals(filter(list), filter(read[0]));
    }
}
