package com.fr.form.data;

import com.fr.data.Dictionary;
import com.fr.form.ui.FieldEditor;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Puts the choices of a combo box that match the text typed in it into the data sent to the web
 * client, a page at a time.
 */
public class FilterComboBoxData {

    private FilterComboBoxData() {
    }

    /**
     * Adds the dictionary's entries as {"value": model, "text": view}: entries with an empty view
     * are left out, and so are those whose model and view both don't contain the filter (ignoring
     * case; an empty filter keeps all). Of the entries kept, the first start are skipped and at
     * most limit are added (0 adds all).
     *
     * @param removeRepeat whether an entry equal to one already kept is left out
     * @param sent         the entries kept before, which a repeated entry is also looked for in;
     *                     null for none
     */
    public static void filterAndPutData(Calculator c, JSONArray ja, int start, int limit, String filter,
                                        boolean removeRepeat, Dictionary dictionary, Set sent) throws Exception {
        // Without a sent set, repeats are looked for only within this call. With one, the entries
        // kept here are added to the caller's set.
        Set kept = sent == null ? new HashSet() : sent;
        Iterator it = dictionary.entrys(c);
        int matched = 0;
        int added = 0;
        // A limit of 0 means no limit. Otherwise reading stops as soon as limit entries have been
        // added.
        while (it.hasNext() && (limit == 0 || added < limit)) {
            Dictionary.MV mv = (Dictionary.MV) it.next();
            String text = FieldEditor.toJSONString(mv.getView());
            // Entries with an empty view are dropped before counting, so they never count towards
            // start.
            if (StringUtils.isEmpty(text)) {
                continue;
            }
            if (!FilterTreeComboData.indexOfIgnoreCase(text, filter)
                    && !FilterTreeComboData.indexOfIgnoreCase(FieldEditor.toJSONString(mv.getModel()), filter)) {
                continue;
            }
            // Repeats are recorded before the start check, so entries skipped for start still hide
            // later equal ones.
            if (removeRepeat) {
                if (kept.contains(mv)) {
                    continue;
                }
                kept.add(mv);
            }
            matched++;
            // For example, start 10 and limit 5 add the 11th to the 15th matching entries.
            if (matched > start) {
                ja.put(new JSONObject().put("value", mv.getModel()).put("text", mv.getView()));
                added++;
            }
        }
    }
}
