/*
 * Checks RichTextConverter between HTML and RichText runs. Styled HTML splits into one run per
 * style and is rendered back as span tags. Plain text becomes one run with HTML characters
 * escaped, formulas keep their ${...} form, and a table is refused.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;
import org.junit.Test;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RichTextConverterTest {

    @Test
    public void htmlBecomesRunsAndBackToTags() {
        RichText text = RichTextConverter.html2RichText("<p><b>Bold</b>plain</p>");
        Iterator<RichChar> it = text.charIterator();
        RichChar bold = it.next();
        // Bold and plain are separate runs because their fonts differ.
        RichChar plain = it.next();
        assertFalse(it.hasNext());
        assertEquals("Bold", bold.getText());
        assertTrue(bold.getFont().isBold());
        assertFalse(plain.getFont().isBold());
        assertEquals("Boldplain", text.getContent());
        String html = text.toTag();
        assertTrue(html, html.startsWith("<span style=\"font-family:"));
        // Bold text is rendered as a strong tag inside its span.
        assertTrue(html, html.contains("><strong>Bold</strong></span><span"));
        assertTrue(html, html.endsWith(">plain</span>"));
    }

    @Test
    public void plainTextIsOneEncodedRunAndFormulasStayRaw() {
        // false takes the text as plain rather than HTML, so the angle brackets and the ampersand
        // are escaped in the output.
        RichText text = RichTextConverter.converHtmlToRichText(false, "<a&b>", Style.DEFAULT_STYLE);
        assertTrue(text.toTag(), text.toTag().contains(">&lt;a&amp;b&gt;</span>"));
        RichChar formula = new RichChar(RichTextConverter.asFormula("A1"));
        // The formula is written raw inside ${} instead of as escaped text.
        assertTrue(formula.toTag(), formula.toTag().contains(">${A1}</span>"));
        // A formula run is expected not to style-equal even its own style.
        assertFalse(formula.styleEquals(formula.getStyle()));
    }

    @Test
    public void tableIsRefused() {
        try {
            // Reaching the throw below means no exception was raised, which fails the test.
            RichTextConverter.html2RichText("<table><tr><td>x</td></tr></table>");
        } catch (UnsupportedOperationException e) {
            return;
        }
        throw new AssertionError("a table must be refused");
    }
}
