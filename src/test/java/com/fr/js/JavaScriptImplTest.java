/*
 * The tests check the script text exactly. createJSONObject returns the script as a quoted literal
 * followed by ";", and unquote decodes that literal. The parameters become the function's
 * arguments, and their values are passed in by createDelegate. A mobile repository gets a
 * different wrapper, and actionJS puts imports before an eval. Further tests cover the XML round
 * trip and clone independence.
 */
package com.fr.js;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.general.FArray;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * A JavaScript hyperlink: its script bound to its parameters for the web client, and its XML.
 */
public class JavaScriptImplTest {

    /**
     * The catch block ends every generated function, so script errors are shown as a toast instead
     * of being thrown.
     */
    private static final String CATCH = "}catch(ex){FR.Msg.toast(FR.i18nText('Custom')+'JS'+FR.i18nText('Error')+' : '+ex.message);}})";

    /**
     * The parameters may be null, which gives a script with no declared parameters.
     */
    private static JavaScriptImpl js(String content, ParameterProvider[] parameters) {
        JavaScriptImpl js = new JavaScriptImpl(content);
        js.setParameters(parameters);
        return js;
    }

    /**
     * Wrapping the literal in a JSON array decodes its escapes. For example, "x\"y" becomes x"y.
     */
    private static String unquote(String literal) throws Exception {
        return new JSONArray("[" + literal + "]").getString(0);
    }

    @Test
    public void scriptIsAFunctionOfTheParametersCalledWithTheirValues() throws Exception {
        JavaScriptImpl js = js("alert('${b}' + a)", new ParameterProvider[]{
                new Parameter("a", "x\"y"),
                new Parameter("b", new FArray(new Object[]{"x", new Integer(1)}))});

        // A null repository gives the web client form.
        JSONObject jo = js.createJSONObject(null);
        assertEquals("javascript", jo.getString("type"));
        String script = jo.getString("script");
        // The script is a quoted literal plus ";", so the last character is removed before
        // unquoting.
        assertTrue(script.endsWith(";"));
        // the template's ${b} is filled with b's text
        assertEquals("(function(a,b){try{alert('x,1' + a)\n" + CATCH
                + ".createDelegate(this, [\"x\\\"y\",[\"x\",1]], 0).apply(this, arguments)",
                unquote(script.substring(0, script.length() - 1)));
    }

    @Test
    public void actionImportsFilesThenEvaluatesTheScript() throws Exception {
        JavaScriptImpl js = js("go()", null);
        // The quote inside the import path must be escaped in the generated FR.$import call.
        js.addJSImort("lib/a\"b.js");
        // With no parameters, the default parameter name e becomes the only argument.
        js.setDefaultPara("e");
        String action = js.actionJS(null);
        assertTrue(action.startsWith("FR.$import(\"lib/a\\\"b.js\", 'js'); ;return eval("));
        // Takes the quoted literal between "eval(" and the last two characters of the action.
        String quoted = action.substring(action.indexOf("eval(") + 5, action.length() - 2);
        assertEquals("(function(e){try{go()\n" + CATCH + ".createDelegate(this, [], 0).apply(this, arguments)", unquote(quoted));
    }

    @Test
    public void formulaParameterIsEvaluatedOnceAndSentWithItsText() throws Exception {
        Formula formula = new Formula("=1+1");
        JavaScriptImpl js = js("f(n)", new ParameterProvider[]{new Parameter("n", formula)});
        String script = js.createJSONObject(null).getString("script");
        assertTrue(unquote(script.substring(0, script.length() - 1))
                .contains("[(FR.formulaEvaluator(\"=1+1\", 2,false))()]"));
        assertEquals(new Integer(2), formula.getResult());
    }

    @Test
    public void mobileClientGetsTheScriptUnquotedInsideATryCall() throws Exception {
        // Only the MOBILE device matters here; every other member returns null, an empty map or
        // 96.
        Repository phone = new Repository() {
            public BrowserProvider getBrowser() {
                return null;
            }

            public Device getDevice() {
                return Device.MOBILE;
            }

            public Map getReportParameterMap() {
                return Collections.EMPTY_MAP;
            }

            public String getSessionID() {
                return null;
            }

            public int getResolution() {
                return 96;
            }

            public String checkoutObject(Object source, String type) {
                return null;
            }

            public HttpServletRequest getHttpServletRequest() {
                return null;
            }

            public CalculatorProvider getCalculator() {
                return null;
            }
        };
        String script = js("go()", null).createJSONObject(phone).getString("script");
        // The mobile form uses FR.tc, restores the arguments inside it, and evals the script.
        assertTrue(script.startsWith("(function(e){var as=arguments; return FR.tc(function(){arguments=as;;return eval((function(){try{go()\n"));
    }

    @Test
    public void xmlKeepsContentImportsAndParameters() throws Exception {
        // The < and && in the content make the writer escape the text. An Integer and a Formula
        // parameter cover both kinds of value.
        JavaScriptImpl js = js("if (a < 1 && b) {}", new ParameterProvider[]{
                new Parameter("a", new Integer(3)), new Parameter("b", new Formula("=A1"))});
        js.addJSImort("one.js");
        js.addJSImort("two.js");

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("JavaScript");
        js.writeXML(writer);
        writer.end();
        writer.flush();

        JavaScriptImpl read = new JavaScriptImpl();
        // The import added before reading is gone afterwards, leaving only the two that were
        // written.
        read.addJSImort("old.js");
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);
        assertEquals(js, read);
        assertEquals(2, read.getJSImportSize());
    }

    @Test
    public void cloneHasItsOwnParametersAndImports() throws Exception {
        JavaScriptImpl js = js("go()", new ParameterProvider[]{new Parameter("n", new Formula("=1"))});
        // The clone copies parameters and formulas. Changing the clone's formula result, parameter
        // value or imports leaves the original untouched.
        JavaScriptImpl cloned = (JavaScriptImpl) js.clone();
        ((Formula) cloned.getParameters()[0].getValue()).setResult("page value");
        cloned.getParameters()[0].setValue("other");
        cloned.addJSImort("more.js");
        assertEquals(null, ((Formula) js.getParameters()[0].getValue()).getResult());
        assertNotEquals(js, cloned);
        assertEquals(0, js.getJSImportSize());
    }
}
