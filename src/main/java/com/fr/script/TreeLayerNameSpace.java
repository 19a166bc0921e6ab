package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * Resolves the values of the layers of a tree widget above the one being built, so that a
 * layer's dictionary can filter by them: "LAYER1" (any case) is the value chosen in the first
 * layer. The map holds a layer's value under "LAYERn" or under the number n alone.
 */
public class TreeLayerNameSpace extends AbstractNameSpace {

    private static final String LAYER = "LAYER";

    private Map layerMap;

    public TreeLayerNameSpace(Map layerMap) {
        this.layerMap = layerMap;
    }

    public Object getVariable(Object key, CalculatorProvider cal) {
        if (key == null || layerMap == null) {
            return null;
        }
        String name = key.toString();
        // The exact name is tried first, whatever its case.
        Object value = layerMap.get(name);
        // For example, "layer2" with no key of its own tries "LAYER2" and then "2". The text after
        // the first five letters is used as it stands.
        if (value == null && name.toUpperCase().startsWith(LAYER)) {
            String number = name.substring(LAYER.length());
            value = layerMap.get(LAYER + number);
            if (value == null) {
                value = layerMap.get(number);
            }
        }
        return value;
    }
}
