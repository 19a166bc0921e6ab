package com.fr.base;

import com.fr.chart.chartglyph.MapAttr;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLTools;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the maps of the current environment: the map of a name is the resource file
 * map/NAME.xml, read once and kept.
 */
public class MapXMLHelper {

    private static MapXMLHelper instance;

    private Map mapAttrs = new HashMap();

    /**
     * Synchronized so two threads can't each make an instance.
     */
    public static synchronized MapXMLHelper getInstance() {
        if (instance == null) {
            instance = new MapXMLHelper();
        }
        return instance;
    }

    /**
     * The map of the name, null when there is no environment or no such map.
     */
    public synchronized Object getMapAttr(String mapName) {
        if (mapName == null) {
            return null;
        }
        // Keyed by name alone, so a map read from one environment is still returned after the
        // current environment changes.
        Object mapAttr = mapAttrs.get(mapName);
        if (mapAttr != null) {
            return mapAttr;
        }
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return null;
        }
        // Only maps that were read are kept; a missing map or a failed read is tried again on the
        // next call.
        try {
            InputStream in = env.readResource(StableUtils.pathJoin(new String[]{"map", mapName + ".xml"}));
            if (in == null) {
                return null;
            }
            MapAttr read = new MapAttr();
            XMLTools.readInputStreamXML(read, in);
            mapAttrs.put(mapName, read);
            return read;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
