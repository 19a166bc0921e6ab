package com.fr.data.condition;

import com.fr.general.data.Condition;

/**
 * A value that is not compared as it is: it gives the value that a condition compares.
 */
public interface Result {

    /**
     * The value the condition compares; null matches nothing.
     */
    Object toResult(Condition condition);
}
