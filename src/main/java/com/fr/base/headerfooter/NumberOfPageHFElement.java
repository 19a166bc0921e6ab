package com.fr.base.headerfooter;

import com.fr.general.FRFont;

/**
 * The number of pages of the report; the text is set to it before each page is laid out.
 */
public class NumberOfPageHFElement extends TextHFElement {

    public NumberOfPageHFElement(FRFont font) {
        // Empty text makes it 0 wide until the count is set; a null font gives the default font.
        super("", font);
    }
}
