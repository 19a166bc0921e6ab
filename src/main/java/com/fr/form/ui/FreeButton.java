package com.fr.form.ui;

/**
 * A button whose look is set freely.
 */
public class FreeButton extends Button {

    /**
     * Sent as "type" in the configuration; the web client draws by it.
     */
    public String getXType() {
        return "freebutton";
    }
}
