package com.fr.stable;

/**
 * The kinds of object that a web page asks the server for by URL, each named by its type text.
 */
public enum CheckOut {
    CHECKOUTFORMLET("formlet"),
    CHECKOUTREPORTLET("reportlet"),
    CHECKOUTWIDGET("widget"),
    CHECKOUTIMAGE("image"),
    /**
     * Any other type text.
     */
    CHECKOUTNONE("");

    private final String value;

    private CheckOut(String value) {
        this.value = value;
    }

    /**
     * @return the kind whose type text equals the value, or CHECKOUTNONE when there is none
     */
    public static CheckOut getByValue(String value) {
        CheckOut[] kinds = values();
        for (int i = 0; i < kinds.length; i++) {
            // Calling equals on the kind's text makes a null value give CHECKOUTNONE instead of
            // throwing.
            if (kinds[i] != CHECKOUTNONE && kinds[i].value.equals(value)) {
                return kinds[i];
            }
        }
        return CHECKOUTNONE;
    }
}
