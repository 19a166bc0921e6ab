package com.fr.web.core.service;

import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The configurations of the web client's panels.
 */
public class RTypeService {

    /**
     * The configuration of the parameter panel: the values of the session's parameters, and
     * whether the report waits for the panel to be submitted before it shows.
     */
    public static JSONObject config4ParameterPanel(Repository repository, boolean delayPlaying) throws JSONException {
        JSONObject parameters = new JSONObject();
        // The parameters as the session executes with them.
        Map map = RepositoryHelper.getSessionIDInfor(repository).getParameterMap4Execute();
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // JSON keys must be strings, so every key goes through String.valueOf; a null key
            // becomes "null".
            parameters.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        JSONObject jo = new JSONObject();
        jo.put("parameters", parameters);
        // The client uses this flag to hold the report back until the panel is submitted.
        jo.put("delayPlaying", delayPlaying);
        return jo;
    }
}
