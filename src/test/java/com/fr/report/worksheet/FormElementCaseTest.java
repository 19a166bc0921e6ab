/*
 * Checks that a form element case writes a page of a generated page set as a JSON object holding
 * the page count and the page HTML. The page set comes from the ClippedECPageTest helpers with one
 * cell spanning two columns. The request and session are minimal, so only the page content decides
 * the output.
 */
package com.fr.report.worksheet;

import com.fr.page.ClippedECPageTest;
import com.fr.page.PageSetProvider;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.web.core.SessionIDInfor;
import org.json.JSONObject;
import org.junit.Test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FormElementCaseTest {

    @Test
    public void formElementCaseWritesItsPageAsHTMLWithThePageCount() throws Exception {
        PageSetProvider pages = ClippedECPageTest.sheet(6, 2, new DefaultTemplateCellElement(0, 5, 2, 1, "total"))
                .generateReportPageSet(ClippedECPageTest.paper());
        // The proxy answers every request method with null, so the request carries no headers,
        // parameters or attributes.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletRequest.class}, (p, m, args) -> null);
        // The empty anonymous subclass lets the session be built directly from an id and an empty
        // map.
        SessionIDInfor session = new SessionIDInfor("s", new HashMap()) {
        };
        StringWriter out = new StringWriter();

        new FormElementCase().toHtmlTag(2, req, session, new PrintWriter(out), "report0", pages);

        JSONObject jo = new JSONObject(out.toString());
        assertEquals(2, jo.getInt("totalPage"));
        String html = jo.getString("htmlTag");
        assertTrue(html, html.startsWith("<div class=\"pageContentDIV\" id=\"report0\""));
        // The spanning cell must show as a two-column cell holding total, beside the helper's own
        // cell text r4c1.
        assertTrue(html, html.contains("<td colspan=\"2\"") && html.contains(">total</td>") && html.contains(">r4c1</td>"));
    }
}
