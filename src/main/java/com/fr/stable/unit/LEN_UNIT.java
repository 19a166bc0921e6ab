/*
 * Base for units kept to hundredths: len × 100 is truncated, then multiplied by getMoreFUScale();
 * getLen divides back with truncation, so 150,000 FU in MM reads 1.04.
 */
package com.fr.stable.unit;

import java.math.BigDecimal;

public abstract class LEN_UNIT extends UNIT {

	protected static final BigDecimal scale = new BigDecimal("100");

    protected LEN_UNIT(float len) {
        super(len);
    }

    protected LEN_UNIT(long fu){
    	super(fu);
    }

    public float getLen() {
    	
        return toFU()
        	/getMoreFUScale()
        	/100f;
    }

	@Override
	protected BigDecimal getScaleNumber() {
		return scale;
	}

}
