/*
 * Shared UNIT values: the defaults are FU's fixed instances, and DELTA is 38,100 FU, one OLDPIX
 * step.
 */
package com.fr.stable.unit;

public class UNITConstants {
	private UNITConstants(){}

	public static final UNIT DEFAULT_ROW_HEIGHT = FU.getInstance(FU.DEFAULT_HEIGHT);
	public static final UNIT DEFAULT_COL_WIDTH = FU.getInstance(FU.DEFAULT_WIDTH);
	public static final UNIT DELTA = FU.getInstance(100*381L);


}
