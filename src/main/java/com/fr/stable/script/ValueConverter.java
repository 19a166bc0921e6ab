/*
 * Maps a result object to a value; DEFAULT returns its argument unchanged.
 */
package com.fr.stable.script;

public interface ValueConverter {

    ValueConverter DEFAULT = new ValueConverter() {

        @Override
        public Object result2Value(Object res) {
            return res;
        }
    };

    Object result2Value(Object res);
}
