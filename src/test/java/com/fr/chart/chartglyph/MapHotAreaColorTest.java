/*
 * Checks how MapHotAreaColor splits a value range into colour bands, either automatically from a
 * main colour and a min/max pair or from custom AreaColor bounds added by hand. Band lists are
 * read highest first, so index 0 holds the top band.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.AreaColor;
import org.junit.Test;

import java.awt.Color;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class MapHotAreaColorTest {

    @Test
    public void automaticBandsCoverTheRangeInRoundSteps() {
        MapHotAreaColor hot = new MapHotAreaColor();
        hot.setMainColor(Color.BLUE);
        // The limits are set before initColor, which is expected to build the bands from them.
        hot.refreshMinMax(3, 40);
        Color[] colors = hot.initColor();

        assertEquals(5, colors.length);
        // range 37 with 5 bands of order 1: steps of 5 up to a span of 40, from 0
        AreaColor top = (AreaColor) hot.getAreaColorList().get(0);
        AreaColor bottom = (AreaColor) hot.getAreaColorList().get(4);
        assertEquals(32, top.getMin(), 1e-9);
        assertEquals(40, top.getMax(), 1e-9);
        assertEquals(0, bottom.getMin(), 1e-9);
        // the highest band is the most opaque
        assertEquals(255, colors[0].getAlpha());
        // 35 lies in the top band 32..40 and 3 in the bottom band that starts at 0, so band
        // indexes run opposite to the values.
        assertEquals(0, hot.getColorsIndex(35));
        assertEquals(4, hot.getColorsIndex(3));
    }

    @Test
    public void customBoundsAreReadHighToLow() {
        MapHotAreaColor hot = new MapHotAreaColor();
        hot.setUseType(MapHotAreaColor.CUSTOM);
        hot.addAreaColor(new AreaColor(100, 60, Color.RED));
        hot.addAreaColor(new AreaColor(60, 10.5, Color.GREEN));

        // The two bands share the bound 60, so initValues yields three distinct bounds rather than
        // four.
        assertArrayEquals(new double[]{100, 60, 10.5}, hot.initValues(), 1e-9);
        assertEquals("10.5--60", hot.getLabelWithInt(1));
    }
}
