/*
 * Raw length in FU, the base every UNIT stores, with 3,657,600 FU per inch as the pixel formulas
 * use. Instances come from getInstance or valueOfPix, both of which go through getCache. That
 * method returns the fixed shared objects for the two defaults and zero, and keeps other values in
 * a map keyed by the FU value.
 */
package com.fr.stable.unit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class FU extends UNIT{
	
	public static final long DEFAULT_WIDTH = 3600*762;
	public static final long DEFAULT_HEIGHT = 723900L;

    public static final FU DEFAULT_WIDTH_FU = new FU(DEFAULT_WIDTH);
    public static final FU DEFAULT_HEIGHT_FU = new FU(DEFAULT_HEIGHT);
    
	public long getLen() {
		return this.toFU();
	}

	
    public static FU getInstance(long fu){
    	return getCache(fu);
    }
    
    public static FU valueOfPix(int pix, int dpi){
    	// For example, 96 px at 96 dpi gives 3,657,600 FU; the division truncates, and a dpi of 0
    	// throws ArithmeticException.
    	return getCache(pix*3657600L/dpi);
    }

    private static Map cache = new HashMap();
    private static FU getCache(long fu){
    	if(fu == DEFAULT_WIDTH){
    		return DEFAULT_WIDTH_FU;
    	} else if(fu == DEFAULT_HEIGHT){
    		return DEFAULT_HEIGHT_FU;
    	} else if(fu == 0){
    		return ZERO;
    	}
    	Long key = new Long(fu); 
    	FU fuObj = (FU)cache.get(key);
    	if(fuObj == null){
    		fuObj = new FU(fu);
	    	synchronized(cache){
	    		cache.put(key, fuObj);
	    	}
    	}
    	return fuObj;
    }
    
    protected FU(long fu){
    	super(fu);
    }
    
    public boolean equals(Object obj){
    	return obj instanceof FU && super.equals(obj);
    }
    
	/**
	 * FU is built only from a long, so the float-scaling hooks are never reached.
	 */
	protected long getMoreFUScale(){
		throw new UnsupportedOperationException();
	}
	protected BigDecimal getScaleNumber(){
		throw new UnsupportedOperationException();
	}
}
