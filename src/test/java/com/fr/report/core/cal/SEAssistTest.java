/*
 * Gives a float element a hyperlink whose JavaScript carries two formula parameters, puts the
 * element on a worksheet, and calls preprocessorFloatElementHyperlink with a calculator that knows
 * p. Afterwards the working formula must hold its result and the one that doesn't parse must hold
 * none.
 */
package com.fr.report.core.cal;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.js.JavaScriptImpl;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.FloatElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.unit.FU;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The formula parameters of a float element's hyperlinks get their results from the sheet's
 * calculator; a formula that fails keeps none.
 */
public class SEAssistTest {

    @Test
    public void floatHyperlinkFormulaParametersAreCalculated() {
        Formula doubled = new Formula("=$p * 2");
        // The trailing + makes this formula fail.
        Formula broken = new Formula("=1 +");
        JavaScriptImpl js = new JavaScriptImpl("go()");
        js.setParameters(new ParameterProvider[]{new Parameter("a", doubled), new Parameter("b", broken)});
        FloatElement floatElement = new FloatElement("f", FU.getInstance(10), FU.getInstance(10), "text");
        floatElement.setNameHyperlinkGroup(new NameJavaScriptGroup(new NameJavaScript[]{new NameJavaScript("link", js)}));
        WorkSheet sheet = new WorkSheet();
        sheet.addFloatElement(floatElement);
        Calculator calculator = Calculator.createCalculator();
        // p is 21 in the pushed name space, so =$p * 2 gives 42.
        calculator.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("p", new Integer(21))));

        // The call finds the float element through the sheet and evaluates its hyperlink's formula
        // parameters in place.
        SEAssist.preprocessorFloatElementHyperlink(sheet, calculator);

        assertEquals(42, ((Number) doubled.getResult()).intValue());
        // The failed formula leaves its result null.
        assertNull(broken.getResult());
    }
}
