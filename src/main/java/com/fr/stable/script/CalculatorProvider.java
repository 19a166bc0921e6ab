package com.fr.stable.script;

/**
 * What evaluates formulas, as the name spaces and nodes see it.
 */
public interface CalculatorProvider {
}
