package com.fr.form.ui;

import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.core.SessionIDInfor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A widget that edits a value; it may give the web client the data it chooses from.
 */
public abstract class FieldEditor extends Widget {

    /**
     * Users type or choose the value of a field editor.
     */
    public boolean isEditor() {
        // This is always true for field editors.
        return true;
    }

    /**
     * The data the web client chooses the value from; none here.
     */
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator c, HttpServletRequest req) throws Exception {
        // A new empty array is returned on each call; editors with choices override this.
        return new JSONArray();
    }

    /**
     * The text the web client gets for a value; null gives an empty text.
     */
    public static String toJSONString(Object value) {
        return GeneralUtils.objectToString(value);
    }

    /**
     * Resolves the names of the widgets that a widget depends on to the values that the web
     * client sent for them, as a JSON object such as {"PROVINCE":"a"}. Names are matched ignoring
     * case; a list of values (a multiple selection) is given as an array. A text that is no JSON
     * object resolves nothing.
     */
    public static class DependenceNameSpace extends AbstractNameSpace {

        private Map values = new HashMap();

        public DependenceNameSpace(String dependence) {
            // A null text resolves no names.
            if (dependence == null) {
                return;
            }
            try {
                JSONObject jo = new JSONObject(dependence);
                Iterator it = jo.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // Keys are upper-cased so that getVariable matches names ignoring case. Of two
                    // keys differing only in case, the later one read wins.
                    values.put(key.toUpperCase(), toValue(jo.get(key)));
                }
            } catch (JSONException e) {
                // A text that is no JSON object drops any values read so far, so nothing is
                // resolved.
                values.clear();
            }
        }

        private static Object toValue(Object value) throws JSONException {
            // JSON null becomes Java null.
            if (value == JSONObject.NULL) {
                return null;
            }
            // Nested arrays become nested FArrays, with each element converted the same way.
            if (value instanceof JSONArray) {
                JSONArray ja = (JSONArray) value;
                FArray array = new FArray();
                for (int i = 0; i < ja.length(); i++) {
                    array.add(toValue(ja.get(i)));
                }
                return array;
            }
            return value;
        }

        public Object getVariable(Object key, CalculatorProvider cal) {
            // A null key or an unknown name resolves to null.
            return key == null ? null : values.get(key.toString().toUpperCase());
        }
    }
}
