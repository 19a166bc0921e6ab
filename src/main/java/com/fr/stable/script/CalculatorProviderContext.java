/*
 * Holds two static settings for the whole process: the ValueConverter, which starts as the
 * pass-through DEFAULT, and a CalculatorProvider, which stays null until one is registered. Each
 * setter replaces the previous value, null included.
 */
package com.fr.stable.script;

public class CalculatorProviderContext {

    private static ValueConverter Value_Converter = ValueConverter.DEFAULT;
    private static CalculatorProvider defaultCalculatorProvider;

    private CalculatorProviderContext(){};

    public static void setValueConverter(ValueConverter vc) {
        Value_Converter = vc;
    }

    public static ValueConverter getValueConverter() {
        return Value_Converter;
    }
    
    public static void registerCalculatorProvider(CalculatorProvider provider) {
        defaultCalculatorProvider = provider;
    }
    
    public static CalculatorProvider getCalculatorProvider() {
        return defaultCalculatorProvider;
    }
}
