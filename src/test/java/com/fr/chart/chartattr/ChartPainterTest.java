/*
 * Checks the JSON config a chart painter produces for a web page when interactive charts are not
 * licensed: each chart becomes an image item whose URL comes from the page's checkoutObject. The
 * page is a stub Repository with a fixed session id. The config carries a key that finds the same
 * painter again in ChartWebSource under that session.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class ChartPainterTest {

    private static Repository page() {
        // Proxy browser that answers false to every boolean query and null to every other call.
        final BrowserProvider browser = (BrowserProvider) Proxy.newProxyInstance(BrowserProvider.class.getClassLoader(),
                new Class[]{BrowserProvider.class}, (p, m, args) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null);
        final Calculator calculator = Calculator.createCalculator();
        // The calculator carries session info with the same id the page reports.
        calculator.setAttribute(SessionIDInfor.class, new SessionIDInfor("painter-session", new HashMap()) {
        });
        return new Repository() {
            public BrowserProvider getBrowser() {
                return browser;
            }

            public Device getDevice() {
                return Device.PC;
            }

            public Map getReportParameterMap() {
                return Collections.EMPTY_MAP;
            }

            public String getSessionID() {
                return "painter-session";
            }

            public int getResolution() {
                return 96;
            }

            // Builds the URL from the type alone, so the test can see which type the painter asked
            // for, here image.
            public String checkoutObject(Object source, String type) {
                return "checked-out-" + type;
            }

            public HttpServletRequest getHttpServletRequest() {
                return null;
            }

            public CalculatorProvider getCalculator() {
                return calculator;
            }
        };
    }

    @Test
    public void withoutALicenceForInteractiveChartsThePageGetsPictures() throws Exception {
        ChartCollection collection = new ChartCollection(new Chart(new BarPlot()));
        collection.addNamedChart("pie", new Chart(new PiePlot()));
        BaseChartPainter painter = collection.createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 300, 200);

        JSONObject config = painter.createJSONConfig(page(), 300, 200);
        JSONArray items = config.getJSONArray("items");

        assertEquals("simplechart", config.getString("type"));
        assertEquals(2, items.length());
        // The URL shows checkoutObject was called with type image, and the item carries no isJS
        // flag.
        assertEquals("checked-out-image", items.getJSONObject(0).getString("url"));
        assertFalse(items.getJSONObject(0).has("isJS"));
        assertEquals("Bar2DPlotGlyph", items.getJSONObject(0).getString("chartImageType"));
        // The painter is registered under the page's session id and the id given in the config.
        assertSame(painter, ChartWebSource.getChartSource("painter-session", config.getString("chartpainter_id_web_change_selected")));
    }
}
