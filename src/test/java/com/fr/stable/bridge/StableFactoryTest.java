/*
 * Checks that the factory builds a class registered under a name, picking the constructor whose
 * parameter types fit the given values. A map from argument index to class can declare the type
 * used for one argument when the constructor is chosen. When no constructor fits, or the name is
 * unregistered, the factory returns null.
 */
package com.fr.stable.bridge;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class StableFactoryTest {

    @Test
    public void makesTheRegisteredClassWithTheConstructorTheValuesFit() {
        StableFactory.registerObDescription("StableFactoryTest.Made", Made.class);
        StringBuilder declared = new StringBuilder("x");
        Map<String, Class> classes = new HashMap<String, Class>();
        // Key 1 is the index of the StringBuilder argument; declaring it CharSequence makes the
        // CharSequence constructor fit instead of the StringBuilder one.
        classes.put("1", CharSequence.class);

        Made made = (Made) StableFactory.createNewObject("StableFactoryTest.Made",
                new Object[]{"url", declared, Integer.valueOf(3)}, classes);
        assertSame(declared, made.text);
        assertEquals(3, made.index);
        assertEquals("no-arg", ((Made) StableFactory.createNewObject("StableFactoryTest.Made")).kind);

        // null cannot fill the int parameter, so no constructor fits and null comes back.
        assertNull(StableFactory.createNewObject("StableFactoryTest.Made",
                new Object[]{"url", declared, null}, classes));
        assertNull(StableFactory.createNewObject("StableFactoryTest.None", new Object[0], null));
    }

    /**
     * The constructors differ in their second parameter; only the CharSequence one stores the
     * values, so the assertions show which one ran.
     */
    public static class Made {
        String kind;
        CharSequence text;
        int index;

        public Made() {
            kind = "no-arg";
        }

        public Made(String url, StringBuilder text, int index) {
            kind = "builder";
        }

        public Made(String url, CharSequence text, int index) {
            this.text = text;
            this.index = index;
        }
    }
}
