/*
 * Checks how NormalChartData trims series and categories to top counts and thins very long
 * category lists by averaging. The data() fixture has three quarters and four series A to D, where
 * B lacks Q2 and D is empty throughout.
 */
package com.fr.chart.chartdata;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NormalChartDataTest {

    /**
     * Row i is series i; values are given as strings, while getValueAt returns them as numbers.
     */
    private static NormalChartData data() {
        return new NormalChartData(new Object[]{"Q1", "Q2", "Q3"}, new Object[]{"A", "B", "C", "D"},
                new Object[][]{{"1", "2", "3"}, {"4", null, "6"}, {"7", "8", "9"}, {null, null, null}});
    }

    @Test
    public void topSeriesAndCategoriesMergeTheRestIntoOther() {
        NormalChartData data = data();
        // With top counts 2 and 2 and all flags false, the leftover series and categories are
        // merged into a new "Other" entry.
        data.dealDiscard(2, 2, false, false, false, false);

        assertArrayEquals(new Object[]{"Q1", "Q2", "Other"}, data.getCategory_array());
        assertArrayEquals(new Object[]{"A", "B", "Other"}, data.getSeries_array());
        // A's Other category holds only Q3, which is 3.
        assertEquals(3.0, data.getValueAt(0, 2).doubleValue(), 1e-9);
        // the other series sums C and D: 7 + null, 8 + null, and C's 9 in its other category
        assertEquals(7.0, data.getValueAt(2, 0).doubleValue(), 1e-9);
        assertEquals(9.0, data.getValueAt(2, 2).doubleValue(), 1e-9);
    }

    @Test
    public void emptySeriesAreDroppedAndDiscardedOthersLeaveNoTrace() {
        NormalChartData data = data();
        // The expected result is only series A and B, all three category labels, and B's missing
        // Q2 value still null.
        data.dealDiscard(-1, 2, false, true, false, true);

        assertArrayEquals(new Object[]{"A", "B"}, data.getSeries_array());
        assertEquals(3, data.getCategoryLabelCount());
        assertNull(data.getValueAt(1, 1));
    }

    @Test
    public void hugeDataIsAveragedIntoAboutAThousandPoints() {
        // A single series has 2500 categories with value i at category i, except for a null at
        // index 4.
        Object[] categories = new Object[2500];
        Object[][] values = new Object[1][2500];
        for (int i = 0; i < 2500; i++) {
            categories[i] = "c" + i;
            values[0][i] = new Integer(i);
        }
        values[0][4] = null;
        NormalChartData data = new NormalChartData(categories, new Object[]{"S"}, values);

        // The values are grouped in threes: 833 full groups plus c2499 on its own give 834 points.
        data.dealHugeData();

        assertEquals(834, data.getCategoryLabelCount());
        assertEquals("c2", data.getCategoryOriginalLabel(0));
        // Each point is the mean of its group and takes the label of the group's last member: (0 +
        // 1 + 2) / 3 = 1, labelled c2.
        assertEquals(1.0, data.getValueAt(0, 0).doubleValue(), 1e-9);
        // a group holding an empty cell has no point
        assertNull(data.getValueAt(0, 1));
        assertEquals("c2499", data.getCategoryOriginalLabel(833));
    }
}
