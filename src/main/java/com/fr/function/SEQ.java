package com.fr.function;

import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * SEQ() gives 1, 2, 3... on successive calls in a calculation; SEQ(name) counts on its own for
 * each name. The counts are kept in the calculator under {@link #SEQMAP}; removing them starts
 * the numbering again.
 */
public class SEQ implements Function {

    public static final String SEQMAP = "__seq_map__";

    public Object run(Object[] args, CalculatorProvider cal) {
        Map seqMap = (Map) cal.getAttribute(SEQMAP);
        // The first call in a calculation creates the map; cal must then be a Calculator to store
        // it.
        if (seqMap == null) {
            seqMap = new HashMap();
            ((Calculator) cal).setAttribute(SEQMAP, seqMap);
        }
        // With no argument the key is null, which keeps a count of its own, apart from every name.
        Object key = args.length > 0 ? args[0] : null;
        Integer current = (Integer) seqMap.get(key);
        // Starts at 1: SEQ(), SEQ(), SEQ("a"), SEQ() give 1, 2, 1, 3.
        Integer next = new Integer(current == null ? 1 : current.intValue() + 1);
        seqMap.put(key, next);
        return next;
    }
}
