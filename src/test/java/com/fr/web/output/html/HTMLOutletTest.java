/*
 * Builds a two-row page holding a spanning, styled title and a formatted number, writes it with
 * HTMLOutlet and PageCellWriter into a div tag, and checks the resulting HTML text. The frozen
 * column-row read from the page's attributes is handed to the outlet before out is called, and
 * that is what marks the first row as frozen.
 */
package com.fr.web.output.html;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.general.FRFont;
import com.fr.page.ClippedECPageTest;
import com.fr.page.ReportPageProvider;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.web.output.html.chwriter.PageCellWriter;
import org.junit.Test;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HTMLOutletTest {

    @Test
    public void pageIsWrittenAsTableWithSpansStylesAndValues() {
        // The cell starts at column 0, row 0 and spans two columns and one row, which gives
        // colspan="2" on A1-0. Its angle brackets must come out escaped.
        DefaultTemplateCellElement title = new DefaultTemplateCellElement(0, 0, 2, 1, "Sales <2026>");
        title.setStyle(Style.DEFAULT_STYLE.deriveFRFont(FRFont.getInstance("Dialog", Font.BOLD, 12))
                .deriveBackground(ColorBackground.getInstance(Color.YELLOW)));
        // 1234.5 formatted with #,##0.00 gives 1,234.50 in cell B2.
        DefaultTemplateCellElement amount = new DefaultTemplateCellElement(1, 1, Double.valueOf(1234.5));
        amount.setStyle(Style.DEFAULT_STYLE.deriveFormat(new DecimalFormat("#,##0.00")));
        PageRWorkSheet sheet = ClippedECPageTest.sheet(6, 2, title, amount);
        ((ReportPageAttr) sheet.getReportPageAttr()).setFreezeColumnRow(ColumnRow.valueOf(0, 1));
        ReportPageProvider page = sheet.generateReportPageSet(ClippedECPageTest.paper()).getPage(0);

        Tag div = new Tag("div");
        HTMLOutlet outlet = new HTMLOutlet(page, new PageCellWriter(null, 0, new ReportSettings(), true), null);
        outlet.setFrozenColumnRow(page.getReportPageAttr().getFreezeColumnRow());
        outlet.out(div);
        // The checks below match fragments of this text, so they depend on the exact attribute
        // order and spacing the outlet writes.
        String html = div.toHtml();

        assertTrue(html, html.contains("<col style=\"width:100px;\">"));
        assertTrue(html, html.contains("<tr class=\"frozen-row\" style=\"height:20px;\"><td colspan=\"2\" id=\"A1-0\""));
        assertTrue(html, html.contains("font-weight:bold;") && html.contains("background-color:#ffff00;"));
        assertTrue(html, html.contains(">Sales &lt;2026&gt;</td>"));
        assertTrue(html, html.contains("<td id=\"B2-0\" style=\"") && html.contains(">1,234.50</td>"));
        assertFalse(html, html.contains("r0c1"));
    }
}
