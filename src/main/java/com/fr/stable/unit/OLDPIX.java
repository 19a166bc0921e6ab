/*
 * Length in steps of 38,100 FU (len × 100 × 381), which makes 96 steps per 3,657,600-FU inch.
 */
package com.fr.stable.unit;

public class OLDPIX extends LEN_UNIT {

    public OLDPIX(float len) {
        super(len);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OLDPIX && super.equals(obj);
    }

	@Override
	protected long getMoreFUScale() {
		return 381;
	}
}
