package com.fr.base.headerfooter;

import com.fr.general.FRFont;

/**
 * The number of the page painted; the text is set to it before each page is laid out.
 */
public class PageNumberHFElement extends TextHFElement {

    public PageNumberHFElement(FRFont font) {
        // Empty text makes it 0 wide until the page's number is set; a null font gives the default
        // font.
        super("", font);
    }
}
