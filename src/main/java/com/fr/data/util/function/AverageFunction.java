package com.fr.data.util.function;

import com.fr.base.Utils;

/**
 * The average of the values that are numbers; values that are not are left out.
 */
public class AverageFunction implements DataFunction {

    private double sum;
    private int count;

    public void reset() {
        sum = 0;
        count = 0;
    }

    public void addData(Object data) {
        // Values that give no number are neither summed nor counted. Example: 2, 4 and one
        // non-number give 3, not 2.
        Number number = Utils.objectToNumber(data, true);
        if (number != null) {
            sum += number.doubleValue();
            count++;
        }
    }

    /**
     * The average as a Double; 0 when no number was given.
     */
    public Object getResult() {
        // With no numbers the result is 0 rather than the NaN of 0/0.
        return new Double(count == 0 ? 0 : sum / count);
    }
}
