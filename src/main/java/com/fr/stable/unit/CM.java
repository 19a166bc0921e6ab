/*
 * Centimetre length: the constructor stores len × 100 × 14,400 FU, so 1 cm is 1,440,000 FU.
 */
package com.fr.stable.unit;

public class CM extends LEN_UNIT {

    public CM(float len) {
        super(len);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CM && super.equals(obj);
    }

    @Override
    protected long getMoreFUScale() {
        return 144 * 100;
    }
}
