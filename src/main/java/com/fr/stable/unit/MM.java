/*
 * Millimetre length: len × 100 × 1,440 FU, so 1 mm is 144,000 FU, a tenth of a CM.
 */
package com.fr.stable.unit;

public class MM extends LEN_UNIT {

    public MM(float len) {
        super(len);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MM && super.equals(obj);
    }

	@Override
	protected long getMoreFUScale() {
		return 1440;
	}
}
