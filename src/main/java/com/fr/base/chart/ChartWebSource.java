package com.fr.base.chart;

import com.fr.base.FRContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores chart sources per session.<br><br>
 * <p/>
 * The Map :sessionMap like this
 * sessionMap:<br>
 * [sessionID : chartSourceMap] <br>
 * |----------------------------------|<br>
 * | sessionID : chartSourceMap |<br>
 * |----------------------------------|<br>
 * <p/>
 * 把 chartMap放在sessionMap中，每一个session对应于一个chartMap.
 * 客户端在适当的时候要调用clear(), 以清除资源.
 */
public class ChartWebSource {
	
	/**
	 * The outer map is concurrent; each session's inner map is a synchronized HashMap created on the
	 * first put. A null sessionID is rejected here.
	 */
	private static Map sessionMap = new ConcurrentHashMap();

    public static void putChartSource(String sessionID, String id, Object chartSource) {
        // Check and create happen under one lock on the interned sessionID, so two puts with it
        // cannot each install a map and lose an entry.
        synchronized (sessionID.intern()) {
            if (sessionMap.get(sessionID) == null) {
                sessionMap.put(sessionID, Collections.synchronizedMap(new HashMap()));
            }

            Map sourceMap = (Map) sessionMap.get(sessionID);
            sourceMap.put(id, chartSource);
        }
    }

    public static Object getChartSource(String sessionID, String id) {
        synchronized (sessionID) {
            Map sourceMap = (Map) sessionMap.get(sessionID);
            if (sourceMap != null) {
                return sourceMap.get(id);
            }else{
                return null;
            }
        }
    }

    public static BaseChartPainter getChartPainter(String sessionID, String id) {
        Map sourceMap = (Map) sessionMap.get(sessionID);
        BaseChartPainter resultPainter = null;
        try {
			// An unknown session (null map) or an entry that is not a BaseChartPainter throws
			// here; the error is logged and null returned.
			resultPainter = (BaseChartPainter) sourceMap.get(id);
		} catch (Exception e) {
			 FRContext.getLogger().error("Null ChartPainter : " + e.getMessage(), e);
		}
        return resultPainter;
    }


    public static void removeChartSource(String sessionID, String id) {
        Map sourceMap = (Map) sessionMap.get(sessionID);
        if (sourceMap != null) {
            sourceMap.remove(id);
        }
    }

    public static void clear(String sessionID) {
        sessionMap.remove(sessionID);
    }

    public static boolean containsChartSource(String sessionID, String id) {
        Map sourceMap = (Map) sessionMap.get(sessionID);

        return sourceMap == null ? false : sourceMap.containsKey(id);
    }

}
