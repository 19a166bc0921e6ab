package com.fr.data;

import com.fr.stable.StringUtils;
import com.fr.stable.fun.RequestParameterHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The request parameter handler used when no plugin provides one.
 */
public class DefaultRequestParameterHandler implements RequestParameterHandler {

    /**
     * The request parameter holding further parameters as one JSON object.
     */
    private static final String JSON_PARAMETERS = "__parameters__";

    /**
     * Eagerly created and stateless, so one instance serves every request.
     */
    private static DefaultRequestParameterHandler instance = new DefaultRequestParameterHandler();

    private DefaultRequestParameterHandler() {
    }

    public static DefaultRequestParameterHandler getInstance() {
        return instance;
    }

    public Object getParameterFromRequest(HttpServletRequest req, String paraName) {
        return req.getParameter(paraName);
    }

    public Object getParameterFromAttribute(HttpServletRequest req, String paraName) {
        return req.getAttribute(paraName);
    }

    /**
     * The value under the name in the JSON object of the __parameters__ request parameter; null
     * when that parameter is missing or not a JSON object.
     */
    public Object getParameterFromJSONParameters(HttpServletRequest req, String paraName) {
        String parameters = req.getParameter(JSON_PARAMETERS);
        // An empty or blank value is treated like a missing one and is never parsed.
        if (StringUtils.isBlank(parameters)) {
            return null;
        }
        try {
            // A key that is absent from the object gives null through opt.
            return new JSONObject(parameters).opt(paraName);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The attribute of the request's session; null when the request has no session.
     */
    public Object getParameterFromSession(HttpServletRequest req, String paraName) {
        // Passing false means a lookup never starts a new session.
        HttpSession session = req.getSession(false);
        return session == null ? null : session.getAttribute(paraName);
    }

    /**
     * The value of the name in the request body stored under DataUtils.REQ_IN, read as UTF-8
     * name=value pairs joined by '&amp;'. The value is returned as sent, not URL-decoded.
     */
    public Object getParameterFromRequestInputStream(HttpServletRequest req, String paraName) {
        byte[] bytes = (byte[]) req.getAttribute(DataUtils.REQ_IN);
        if (bytes == null) {
            return null;
        }
        // For the body "a=1&b=x%20y" and the name "b", the result is "x%20y".
        String[] pairs = new String(bytes, Charset.forName("UTF-8")).split("&");
        for (int i = 0; i < pairs.length; i++) {
            int index = pairs[i].indexOf('=');
            // A pair without '=' or with an empty name is skipped. The first pair with the name
            // wins when it repeats.
            if (index > 0 && pairs[i].substring(0, index).equals(paraName)) {
                return pairs[i].substring(index + 1);
            }
        }
        return null;
    }
}
