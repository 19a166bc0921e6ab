/*
 * Checks that CJK text escaped by cjkEncode decodes back unchanged.
 */
package com.fr.stable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CodeUtilsTest {

    @Test
    public void cjkEscapeRoundTrips() {
        String text = "\u62a5\u8868[1]=a b";
        String encoded = CodeUtils.cjkEncode(text);
        // Each CJK character and each bracket becomes its hex code in brackets (5b and 5d are the
        // codes of the brackets), while ASCII letters, digits, spaces and = stay.
        assertEquals("[62a5][8868][5b]1[5d]=a b", encoded);
        assertEquals(text, CodeUtils.decodeText(encoded));
        // Brackets that hold no hexadecimal code are plain text.
        assertEquals("[xyz][]", CodeUtils.decodeText("[xyz][]"));
    }
}
