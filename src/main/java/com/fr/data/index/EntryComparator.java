/*
 * Orders index entries by their keys for a delegate comparator given through setComparator,
 * turning string keys into BigDecimal first so numeric text compares as numbers.
 */
package com.fr.data.index;

import java.math.BigDecimal;
import java.util.Comparator;

class EntryComparator implements Comparator{
    private Comparator comparator;

    boolean hasComparator(){
        return comparator != null;
    }

    public void setComparator(Comparator comparator){
        this.comparator = comparator;
    }

    public int compare(Object o1,Object o2){
        // 比较Entry时使用其key
        if(o1 instanceof Entry) {
            o1 = ((Entry)o1).key;
        }
        if(o2 instanceof Entry) {
            o2 = ((Entry)o2).key;
        }
        Object raw1 = o1;
        Object raw2 = o2;
        // If either string does not parse, the delegate gets both raw values.
        try {
            // For example, keys "10" and "9" reach the delegate as BigDecimal 10 and 9 rather than
            // as strings; non-string keys pass through unchanged.
            if(o1 instanceof String) {
                o1 = new BigDecimal(o1.toString());
            }
            if(o2 instanceof String) {
                o2 = new BigDecimal(o2.toString());
            }
        }catch (Exception e){
            return comparator.compare(raw1,raw2);
        }
        return comparator.compare(o1,o2);
    }
}
