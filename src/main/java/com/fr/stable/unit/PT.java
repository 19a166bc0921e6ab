/*
 * Point length of 50,800 FU each (len × 100 × 508), so 72 points make the 3,657,600-FU inch.
 * valueOf reuses instances per float through a weakly keyed map, so an entry may be dropped after
 * garbage collection; valueOfFU wraps raw FU in a new object every time.
 */
package com.fr.stable.unit;

import java.util.Map;
import java.util.WeakHashMap;

public class PT extends LEN_UNIT {


    public PT(float len) {
        super(len);
    }
    
    private PT(long fu){
    	super(fu);
    }

    public static PT valueOfFU(long unit) {
        return new PT(unit);
    }

    private static Map cacheMap = new WeakHashMap();
    public static PT valueOf(float len) {
    	synchronized(cacheMap){
    		PT pt = (PT)cacheMap.get(new Float(len));
    		if(pt == null){
    			pt = new PT(len);
    			cacheMap.put(new Float(len), pt);
    		}
    		return pt;
    	}
    }

    /**
     * Pt -> pix
     * @param pt 
     * @param reslution
     * @return
     */
    public static double pt2pix(double pt, int reslution){
		// For example, 12 pt at 96 dpi gives 16 px.
		return pt * ((double) reslution) / 72.0;
    }
    
    @Override
    public boolean equals(Object obj) {
        return obj instanceof PT && super.equals(obj);
    }

	@Override
	protected long getMoreFUScale() {
		return 254*2;
	}
}
