package com.fr.base.background;

import com.fr.general.Background;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common part of the backgrounds.
 */
public abstract class AbstractBackground implements Background {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the kind of background under "type".
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        js.put("type", getBackgroundType());
        return js;
    }
}
