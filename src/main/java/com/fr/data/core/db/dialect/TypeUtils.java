package com.fr.data.core.db.dialect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of the JDBC type codes, as declared in {@link java.sql.Types}.
 */
public class TypeUtils {

    private static final Map TYPE_NAMES = new HashMap();

    static {
        // getFields returns only public fields, so the map holds just the public static int
        // constants of Types.
        Field[] fields = Types.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                try {
                    // Keys are boxed because the map holds objects. Two constants with the same
                    // code would leave only one name for it.
                    TYPE_NAMES.put(new Integer(field.getInt(null)), field.getName());
                } catch (IllegalAccessException e) {
                    // public constants are always readable
                }
            }
        }
    }

    /**
     * This class has only static members and no instances.
     */
    private TypeUtils() {
    }

    /**
     * @param type a code from java.sql.Types
     * @return its name, e.g. "VARCHAR" for Types.VARCHAR, or null for a code Types does not declare
     */
    public static String getTypeName(int type) {
        return (String) TYPE_NAMES.get(new Integer(type));
    }
}
