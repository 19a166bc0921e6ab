package com.fr.stable.unit;

import com.fr.stable.FCloneable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A kind of unit for the layout in report.
 * <br/>
 * Like the dpi and pix in normal computer display,our unit works to support the
 * internal layout.
 */
public abstract class UNIT implements FCloneable, Serializable {

    public static final int PT_PER_INCH = 72;


	/**
	 * Shared zero instance, also returned by FU.getInstance(0).
	 */
	public static final FU ZERO = new FU(0);

    private final long fu;//FU is short for FineUnit

    /**
     * constructor
     *
     * @param fu fineunit
     */
    protected UNIT(long fu) {
        this.fu = fu;
    }

    /**
     * constructor
     *
     * @param len
     */
    protected UNIT(float len) {
    	// Built from the float's decimal text so 0.1 stays 0.1 rather than its binary expansion;
    	// digits past the scale are truncated, not rounded.
    	BigDecimal b1 = new BigDecimal(""+len);
        long l = b1.multiply(getScaleNumber()).longValue();
        // Subclass methods run here before subclass fields are initialised, so they must return
        // constants, as the static fields shown do.
        fu = l * getMoreFUScale();
    }

    protected abstract BigDecimal getScaleNumber();

    protected abstract long getMoreFUScale();

    public int toPixI(int reslution){
    	// 3657600 FU per inch; the long product avoids overflow, and the result is truncated
    	// toward zero.
    	return (int)(fu * reslution / 36576L / 100L);
    }

    public static int toPixI(long len, int reslution){
    	return (int)(len * reslution / 36576L / 100L);
    }
    
    public float toPixF(int reslution){
    	return fu * reslution / 100f / 36576f;
    }

    public double toPixD(int reslution){
    	return fu * reslution / 100.0 / 36576.0;
    }

    /**
     * @return LENGTH
     */
    public long toFU() {
        return fu;
    }

    public boolean less_than_zero() {
        return fu < 0;
    }

    public boolean equal_zero() {
        return fu == 0;
    }

    public boolean more_than_zero() {
        return fu > 0;
    }

    public boolean more_than_or_equal_zero() {
        return fu >= 0;
    }

    public boolean less_than_or_equal_zero() {
        return fu <= 0;
    }

    public boolean not_equal_zero() {
        return fu != 0;
    }

    public float toCMValue4Scale2() {
        // Integer division first; only whole hundredths of a centimetre survive.
        return fu / 14400L / 100f;
    }

    public float toINCHValue4Scale3() {
        // Example: 3657600 * 10 / 36576 = 1000, giving 1.000 inch.
        return fu * 10 / 36576L / 1000f;
    }

    public float toMMValue4Scale2(){
    	return fu / 1440 / 100f;
    }

    public float toPTValue4Scale2(){
    	return fu / 508 / 100f;
    }

    /**
     * equals
     *
     * @param obj
     * @return comparation result
     */
    @Override
    public boolean equals(Object obj) {
        // Compares FU only, yet subclasses also require the same class; there is no matching
        // hashCode override.
        return obj instanceof UNIT && ((UNIT)obj).fu == fu;
    }

    /**
     * return instance -- FU
     *
     * @param fu
     * @return an instance of FU
     */
    public FU add(UNIT fu) {
        // A null argument counts as zero; the result is always an FU, whatever unit this is.
        if (fu == null) {
            return  FU.getInstance(this.fu) ;
        }
        return FU.getInstance(this.fu + fu.toFU());
    }

    /**
     * return instance -- FU
     *
     * @param fu
     * @return an instance of FU
     */
    public FU subtract(UNIT fu){
        if (fu != null) {
            return FU.getInstance(this.fu - fu.toFU());
        }
        return FU.getInstance(this.fu);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns the non-null argument when one is null, null when both are; ties return u2 from max
     * and u1 from min.
     */
    public static UNIT max(UNIT u1, UNIT u2) {
        return (u1 == null || u2 == null) ? (u1 == null ? u2 : u1)
                : (u1.toFU() > u2.toFU() ? u1 : u2);
    }

    public static UNIT min(UNIT u1, UNIT u2){
        return (u1 == null || u2 == null) ? (u1 == null ? u2 : u1)
                : (u1.toFU() > u2.toFU() ? u2 : u1);
    }

    /**
     * for debug
     *
     * @return class to string
     */
    public String toString() {
        return getClass().getName() + "[fu=" + fu + "]";
    }
}
