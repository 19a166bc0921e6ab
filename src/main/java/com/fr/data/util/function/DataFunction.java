package com.fr.data.util.function;

/**
 * A summary of values given one by one, such as their sum or average.
 */
public interface DataFunction {

    /**
     * Forgets the values given so far.
     */
    void reset();

    /**
     * Takes one more value into the summary.
     */
    void addData(Object data);

    /**
     * The summary of the values given since the last reset.
     */
    Object getResult();
}
