/*
 * Inch length: the float constructor truncates len × 200 and multiplies by 18,288, so 1 inch is
 * 3,657,600 FU in steps of 0.005 inch; getLen reverses this, e.g. 5,486,400 FU reads as 1.5.
 */
package com.fr.stable.unit;

import java.math.BigDecimal;

public class INCH extends UNIT {
	
	private static final BigDecimal scale = new BigDecimal("200");
	private static final long FUSCALE = 72 * 254;
	
    public INCH(float len) {
        super(len);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof INCH && super.equals(obj);
    }

    public float getLen() {
    	
        return toFU()*5/FUSCALE/1000f;
    }

	@Override
	protected long getMoreFUScale() {
		return FUSCALE;
	}

	@Override
	protected BigDecimal getScaleNumber() {
		return scale;
	}
}
