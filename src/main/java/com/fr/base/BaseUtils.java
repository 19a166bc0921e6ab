package com.fr.base;

import com.fr.general.FArray;
import com.fr.general.FRLogger;
import org.json.JSONArray;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

/**
 * Helpers of the base layer.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * The items of the JSON array in an array value, nested arrays made arrays in turn.
     */
    public static FArray JSONArrayToFArray(JSONArray ja) {
        FArray res = new FArray();
        for (int i = 0; i < ja.length(); i++) {
            Object item = ja.opt(i);
            res.add(item instanceof JSONArray ? JSONArrayToFArray((JSONArray) item) : item);
        }
        return res;
    }

    /**
     * The image of the class path resource, such as "/com/fr/base/images/a.gif"; null, logged,
     * when it can't be read.
     */
    public static BufferedImage readImage(String resource) {
        URL url = BaseUtils.class.getResource(resource);
        if (url == null) {
            FRLogger.getLogger().error("No image resource: " + resource);
            return null;
        }
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
