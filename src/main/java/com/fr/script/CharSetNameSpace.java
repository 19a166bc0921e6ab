package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Gives the submission the two character sets that its texts are converted between, as the
 * variables "$$_NEWCHAR" and "$$_ORIGINALCHAR".
 */
public class CharSetNameSpace extends AbstractNameSpace {

    private String newCharsetName;
    private String originalCharsetName;

    public CharSetNameSpace(String newCharsetName, String originalCharsetName) {
        this.newCharsetName = newCharsetName;
        this.originalCharsetName = originalCharsetName;
    }

    /**
     * Answers only these two names, matched exactly and with case. Any other key gives null, which
     * lets name spaces pushed earlier answer.
     */
    public Object getVariable(Object key, CalculatorProvider cal) {
        if ("$$_NEWCHAR".equals(key)) {
            return newCharsetName;
        }
        return "$$_ORIGINALCHAR".equals(key) ? originalCharsetName : null;
    }
}
