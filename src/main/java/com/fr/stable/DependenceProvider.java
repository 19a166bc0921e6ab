package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/**
 * An object whose value depends on others: it names the cells and parameters it needs.
 */
public interface DependenceProvider {

    /**
     * The names of the cells and parameters this object depends on.
     */
    String[] dependence(CalculatorProvider ca);
}
