package com.fr.report.core.cal;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

/**
 * Orders boxes by the values they are sorted by: ascending for order 1, descending for any other
 * order.
 */
public class BoxCEComparableComparator implements Comparator {

    private int order;

    public BoxCEComparableComparator(int order) {
        this.order = order;
    }

    public int compare(Object o1, Object o2) {
        int result = ComparatorUtils.compare(((BoxCEComparable) o1).getComparable(),
                ((BoxCEComparable) o2).getComparable());
        // Any order other than 1, such as 0 or 2, sorts descending.
        return order == 1 ? result : -result;
    }
}
