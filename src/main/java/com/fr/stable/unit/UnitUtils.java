/*
 * Static helpers: two methods parse decimal strings in inches or millimetres into FU using exact
 * BigDecimal math truncated toward zero, e.g. "0.5" inch gives 1,828,800 FU. abs returns |a − b|
 * as an FU.
 */
package com.fr.stable.unit;

import java.math.BigDecimal;

/**
 * 工具类
 * <p/>
 */
public class UnitUtils {

    private static final BigDecimal FU_PER_INCH = new BigDecimal("3657600");
    private static final BigDecimal FU_PER_MM = new BigDecimal("144000");

    /**
     * 兼容旧：属性为英寸
     *
     */
    public static UNIT unit4CompatibleInchDV(String doubleString) {
        BigDecimal bg = new BigDecimal(doubleString);
        return FU.getInstance(bg.multiply(FU_PER_INCH).longValue());
    }

    /**
     * 兼容旧：属性为毫米
     *
     */
    public static UNIT unit4CompatibleMMDV(String doubleString) {
        BigDecimal bg = new BigDecimal(doubleString);
        return FU.getInstance(bg.multiply(FU_PER_MM).longValue());
    }

    /**
     * 取差值的绝对值
     * @param b 减数
     */
    public static UNIT abs(UNIT a, UNIT b){
    	UNIT result = a.subtract(b);
    	// When a − b is zero or negative, b − a is returned instead, so equal inputs yield zero.
    	return (result.more_than_zero() ? result : b.subtract(a)) ;
	}
}
