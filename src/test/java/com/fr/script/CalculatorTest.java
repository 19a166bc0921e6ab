/*
 * Exercises Calculator: operator evaluation, name lookup through stacked name spaces, the built-in
 * date functions, statement rewriting and reference analysis, parse and evaluation errors, and a
 * Formula's XML round trip. SHEET is an anonymous name space that answers a cell, ranges, one
 * related cell and a single function; namesResolveThroughNameSpaces pushes it on top of a
 * parameter map and later removes it, so the same formula first works and then fails.
 */
package com.fr.script;

import antlr.ANTLRException;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Function;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CalculatorTest {

    /**
     * A sheet as a name space: A1 is 5, a range is its text, C3 only has related cell elements, and
     * it knows the function DOUBLE.
     */
    private static final AbstractNameSpace SHEET = new AbstractNameSpace() {
        // Only range keys get an answer: A1 maps to 5, any range with a colon maps to its own
        // text, and all other keys get null.
        public Object getVariable(Object key, CalculatorProvider cal) {
            if (key instanceof ColumnRowRange) {
                return "A1".equals(key.toString()) ? (Object) Integer.valueOf(5)
                        : key.toString().indexOf(':') > 0 ? "range " + key : null;
            }
            return null;
        }

        public Object getRelateCellElements(ColumnRow columnRow, CalculatorProvider cal) {
            // C3 is answered here and not by getVariable, which shows that a plain cell reference
            // also asks for related cell elements.
            return "C3".equals(columnRow.toString()) ? "cell C3" : null;
        }

        public Function getMethod(Object key, CalculatorProvider cal) {
            return !"DOUBLE".equals(key) ? null : new Function() {
                // Takes the first argument as a Number and doubles its integer part, so 2.5 would
                // give 4.
                public Object run(Object[] args, CalculatorProvider cal) {
                    return Integer.valueOf(((Number) args[0]).intValue() * 2);
                }
            };
        }
    };

    @Test
    public void operatorsFollowPrecedence() throws Exception {
        Calculator c = Calculator.createCalculator();
        // The leading "=" is optional, and multiplication binds first: 1 + 6 = 7.
        assertEquals(Integer.valueOf(7), c.evalValue("=1+2*3"));
        assertEquals(Integer.valueOf(9), c.evalValue("(1+2)*3"));
        // Division of two integers still gives a Double.
        assertEquals(Double.valueOf(3.5), c.evalValue("7/2"));
        // The result equals Double 0.3 and not the binary double sum 0.30000000000000004.
        assertEquals(Double.valueOf(0.3), c.evalValue("0.1+0.2"));
        assertEquals(Integer.valueOf(-1), c.evalValue("2-3"));
        // "&" joins as text, turning the number into "1".
        assertEquals("a1", c.evalValue("\"a\"&1"));
        // "+" on two strings joins them, and \" puts a quote inside a formula string.
        assertEquals("ab\"", c.evalValue("\"a\"+\"b\\\"\""));
        // "2"=2 holds, so equality compares text and number by value.
        assertEquals(Boolean.TRUE, c.evalValue("2>1 && !(1=2) && \"2\"=2 && \"a\"<\"b\""));
        assertEquals(Boolean.FALSE, c.evalValue("1<>1 || 3>=4 || false"));
    }

    @Test
    public void namesResolveThroughNameSpaces() throws Exception {
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("a", Integer.valueOf(2))));
        c.pushNameSpace(SHEET);
        c.set("$$$", "key");
        // $a and ${a} both read the parameter a = 2: 2*10 + 2/2 = 21.
        assertEquals(Integer.valueOf(21), c.evalValue("=$a*10+${a}/2"));
        assertEquals("key", c.eval("$$$"));
        // An unknown name gives null rather than an error.
        assertNull(c.eval("nobody"));
        // A1 comes from SHEET as 5, so 5 + 1 = 6.
        assertEquals(Integer.valueOf(6), c.evalValue("A1+1"));
        assertEquals("range A1:B3", c.eval("A1:B3"));
        assertEquals("cell C3", c.eval("C3"));
        assertEquals(Integer.valueOf(10), c.evalValue("DOUBLE(A1)"));
        // $$ now reads the current value 3, which is greater than a = 2.
        c.pushNameSpace(new CurrentValueNameSpace(Integer.valueOf(3)));
        assertEquals(Boolean.TRUE, c.evalValue("$$>a"));

        Formula formula = new Formula("=DOUBLE($a)");
        // DOUBLE($a) is 2 * 2 = 4 while SHEET is still pushed.
        assertEquals(Integer.valueOf(4), c.eval(formula));
        // Without SHEET no name space knows DOUBLE, so evaluating the same formula throws.
        c.removeNameSpace(SHEET);
        try {
            c.eval(formula);
            fail();
        } catch (UtilEvalError e) {
            assertEquals("Unknown function: DOUBLE", e.getMessage());
        }
    }

    @Test
    public void todayAndNowAreBuiltIn() throws Exception {
        Calculator c = Calculator.createCalculator();
        long before = System.currentTimeMillis();
        Date now = (Date) c.evalValue("=now()");
        // now() must fall between the clock readings taken before and after it.
        assertTrue(now.getTime() >= before && now.getTime() <= System.currentTimeMillis());
        Calendar today = Calendar.getInstance();
        today.setTime((Date) c.evalValue("=TODAY()"));
        // TODAY() is midnight: hour, minute and second all add up to zero.
        assertEquals(0, today.get(Calendar.HOUR_OF_DAY) + today.get(Calendar.MINUTE) + today.get(Calendar.SECOND));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), today.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void statementsAreRewrittenAndAnalysed() throws Exception {
        Calculator c = Calculator.createCalculator();
        // Spaces are removed and the "=" kept; with no cell to move from, the references are
        // unchanged.
        assertEquals("=SUM(A1:B2)+$p*(1-(2-3))", c.exStatement(null, "= SUM( A1:B2 ) + $p * (1 - (2 - 3))"));
        // A formula that does not parse gives null instead of throwing.
        assertNull(c.exStatement(ColumnRow.valueOf(0, 0), "1+"));
        // References come in order of first appearance, A1, B1, B2, with the repeated A1 counted
        // once; valueOf takes column then row.
        assertEquals(Arrays.asList(new ColumnRow[]{ColumnRow.valueOf(0, 0), ColumnRow.valueOf(1, 0), ColumnRow.valueOf(1, 1)}),
                Arrays.asList(CalculatorUtils.relatedColumnRowArray("=A1+SUM(B1:B2, A1)")));
    }

    @Test
    public void aReferenceWithAConditionIsNotThePlainCell() throws Exception {
        // A1 with the condition B1>3 attached.
        ColumnRowRange withCondition = new ColumnRowRange(new ColumnRowLiteral(ColumnRow.valueOf("A1"), null, null,
                Calculator.createCalculator().parse("B1>3"), null, null), null);
        // The condition makes it unequal to the bare A1 range.
        assertFalse(ColumnRowRange.columnRow2Range(ColumnRow.valueOf("A1")).equals(withCondition));
    }

    @Test
    public void errorsOfFormulas() throws Exception {
        Calculator c = Calculator.createCalculator();
        try {
            c.parse("=1+(2");
            fail();
        } catch (ANTLRException e) {
            // parse throws ANTLRException, and the message quotes the formula without its "=".
            assertEquals("\")\" expected at 5 in formula: 1+(2", e.getMessage());
        }
        // Unbalanced brackets, an open string, an unknown operator, division by zero, text times a
        // number and an unknown function; evalValue reports all of them, parse errors included, as
        // UtilEvalError.
        String[] bad = {"1+(2", "\"open", "1 # 2", "1/0", "\"a\"*2", "NOSUCH(1)"};
        for (int i = 0; i < bad.length; i++) {
            try {
                c.evalValue(bad[i]);
                fail(bad[i]);
            } catch (UtilEvalError e) {
                // expected
            }
        }
    }

    @Test
    public void formulaIsWrittenAndReadAsXML() throws Exception {
        // The text holds "<" and ">", so the writer must escape them and the reader must restore
        // them.
        Formula formula = new Formula("=A1&\"<x>\"");
        formula.setReserveInResult(true);
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        GeneralXMLTools.writeXMLable(writer, formula, "O");
        writer.flush();
        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(out.toString()));
        // The formula read back, with its kept-in-result flag, must equal the one written.
        assertEquals(formula, GeneralXMLTools.readXMLable(reader));
    }
}
