/*
 * Checks that every unit converts through fine units (FU), that unit equality needs the same unit
 * class, and how unit rectangles intersect. One inch is 3657600 FU, so one point is 3657600 / 72 =
 * 50800 FU, one centimetre 1440000 FU, one millimetre 144000 FU and one pixel at 96 dpi 38100 FU.
 */
package com.fr.stable.unit;

import java.awt.Rectangle;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UnitTest {

    @Test
    public void unitsConvertThroughFineUnits() {
        long inch = new INCH(1).toFU();
        assertEquals(3657600L, inch);
        assertEquals(inch, new PT(72).toFU());
        assertEquals(inch, new CM(2.54f).toFU());
        assertEquals(inch, new MM(25.4f).toFU());
        assertEquals(inch, new OLDPIX(96).toFU());
        assertEquals(96, new INCH(1).toPixI(96));
        assertEquals(12f, new PT(12).getLen(), 0f);
        assertEquals(1.0f, new INCH(1).getLen(), 0f);
        // 12 points at 96 dpi are 12 * 96 / 72 = 16 pixels.
        assertEquals(16.0, PT.pt2pix(12, 96), 0.0);
        assertEquals(FU.getInstance(inch), FU.valueOfPix(96, 96));
        assertEquals(FU.getInstance(inch), UnitUtils.unit4CompatibleInchDV("1"));
        assertEquals(new MM(2).toFU(), UnitUtils.unit4CompatibleMMDV("2").toFU());
    }

    @Test
    public void equalityNeedsTheSameUnitAndArithmeticGivesFineUnits() {
        // Equal lengths in different unit classes are not equal, but two PT of 72 are.
        assertFalse(new PT(72).equals(new INCH(1)));
        assertTrue(new PT(72).equals(PT.valueOf(72)));
        UNIT sum = new PT(1).add(new PT(2));
        assertTrue(sum instanceof FU);
        assertEquals(new PT(3).toFU(), sum.toFU());
        // Adding null leaves the length unchanged instead of failing.
        assertEquals(new PT(1).toFU(), new PT(1).add(null).toFU());
        // abs gives the difference in either argument order: 3 pt - 1 pt = 2 pt.
        assertEquals(new PT(2).toFU(), UnitUtils.abs(new PT(1), new PT(3)).toFU());
        assertEquals(new PT(2).toFU(), UnitUtils.abs(new PT(3), new PT(1)).toFU());
    }

    @Test
    public void rectanglesIntersectOnlyWhenTheyOverlap() {
        UnitRectangle a = new UnitRectangle(new Rectangle(0, 0, 96, 96), 96);
        UnitRectangle b = new UnitRectangle(new Rectangle(48, 48, 96, 96), 96);
        UnitRectangle touching = new UnitRectangle(new Rectangle(96, 0, 10, 10), 96);
        UnitRectangle empty = new UnitRectangle(new Rectangle(10, 10, 0, 10), 96);
        assertTrue(a.intersects(b));
        // The second rectangle starts exactly at x = 96, where the first ends, so shared edges do
        // not count as overlap; a zero-width rectangle never intersects.
        assertFalse(a.intersects(touching));
        assertFalse(a.intersects(empty));
        // The overlap of the squares from 0 and from 48, each 96 wide, runs from 48 to 96, so it
        // is 48 by 48.
        assertEquals(new Rectangle(48, 48, 48, 48), a.intersection(b).toRectangle(96));
        assertEquals(a, new UnitRectangle(a));
    }
}
