package com.fr.base;

import com.fr.stable.ParameterProvider;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves formula variables from a map of parameter values.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    private Map parameterMap;

    private ParameterMapNameSpace(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    /**
     * A name space over the map; a null map resolves nothing.
     */
    public static ParameterMapNameSpace create(Map parameterMap) {
        // Null becomes the empty map, so getVariable can read the map without a null check.
        return new ParameterMapNameSpace(parameterMap == null ? Collections.EMPTY_MAP : parameterMap);
    }

    /**
     * A name space over the parameters' values by their names; null items are skipped.
     */
    public static ParameterMapNameSpace create(ParameterProvider[] parameters) {
        Map map = new HashMap();
        // A null array gives an empty name space rather than an error.
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            if (parameters[i] != null) {
                // A later parameter with the same name replaces an earlier one in the map.
                map.put(parameters[i].getName(), parameters[i].getValue());
            }
        }
        return new ParameterMapNameSpace(map);
    }

    /**
     * The value the map holds under the name; null when it holds none.
     */
    public Object getVariable(Object key, CalculatorProvider cal) {
        // A name mapped to null and a name not in the map both give null.
        return parameterMap.get(key);
    }
}
