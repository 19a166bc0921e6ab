package com.fr.form.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.stable.StringUtils;
import org.json.JSONArray;

import java.util.List;

/**
 * Matches the nodes of a tree widget against the text typed in it and against its default
 * value. Both are lists of paths: items split by ";", each a path of layer values split by ",",
 * e.g. "a,b;c" is the paths [a, b] and [c].
 */
public class FilterTreeComboData {

    private static final String ITEM_DELIMITER = ";";
    private static final String PATH_DELIMITER = ",";

    private FilterTreeComboData() {
    }

    /**
     * Whether the source contains the target, ignoring case; an empty or null target is contained
     * in any source.
     */
    public static boolean indexOfIgnoreCase(String source, String target) {
        // An empty target is contained even in a null source.
        if (target == null || target.length() == 0) {
            return true;
        }
        // Both sides are upper-cased, so "AbC" contains "b".
        return source != null && source.toUpperCase().indexOf(target.toUpperCase()) > -1;
    }

    /**
     * Adds the filter's paths to the list; an empty filter gives one empty path, which every
     * node matches.
     */
    public static void createFilterArrayList(String filter, List filterList) {
        if (StringUtils.isEmpty(filter)) {
            // This is one path with one empty value, which indexOfIgnoreCase finds in any node of
            // any layer.
            filterList.add(new String[]{""});
            return;
        }
        // String.split drops trailing empty items, so "a;" gives the single path [a]. An inner
        // empty value, as in "a,,b", is kept.
        String[] items = filter.split(ITEM_DELIMITER);
        for (int i = 0; i < items.length; i++) {
            filterList.add(items[i].split(PATH_DELIMITER));
        }
    }

    /**
     * Adds the default value's paths to defaultList and the filter's to filterList. The default
     * may be an array, an FArray or a text; an array item may be a JSON array of layer values.
     */
    public static void createArrayList(Object defaultValue, List defaultList, String filter, List filterList) {
        // The filter list is filled even when there is no default.
        createFilterArrayList(filter, filterList);
        if (defaultValue == null) {
            return;
        }
        Object[] items;
        if (defaultValue instanceof Object[]) {
            items = (Object[]) defaultValue;
        } else if (defaultValue instanceof FArray) {
            items = ((FArray) defaultValue).asObjects();
        } else {
            // Any other default uses its text, e.g. "a,b;c" gives the paths [a, b] and [c].
            items = defaultValue.toString().split(ITEM_DELIMITER);
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof JSONArray) {
                JSONArray ja = (JSONArray) items[i];
                String[] path = new String[ja.length()];
                for (int j = 0; j < path.length; j++) {
                    path[j] = ja.opt(j) == null ? null : ja.opt(j).toString();
                }
                defaultList.add(path);
            } else if (items[i] != null) {
                defaultList.add(items[i].toString().split(PATH_DELIMITER));
            }
        }
    }

    /**
     * Whether the node at the layer (counting from 0) matches the path: a path of one value
     * matches a node of any layer whose value or text contains it; a longer path matches a node
     * of its last layer whose value or text contains its last value.
     */
    public static boolean fixFilterValueOrText(String[] path, String value, String text, int treeLayer) {
        // An empty path matches no node.
        if (path.length == 0) {
            return false;
        }
        // For example, the path [a, b] can only match nodes of layer 1.
        if (path.length > 1 && treeLayer != path.length - 1) {
            return false;
        }
        String target = path[path.length - 1];
        return indexOfIgnoreCase(value, target) || indexOfIgnoreCase(text, target);
    }

    /**
     * Decides for a node of an auto-built tree, whose id such as "1-2" gives its layer, whether
     * it is expanded (sign[0]) and whether its ancestors are expanded too (sign[1]). A node
     * matching a typed (non-empty) filter is shown with its ancestors open. A node on the path of
     * a default value is expanded; the path's last node also opens its ancestors.
     */
    public static void checkItem(String id, String text, String value, String filter, List filterList,
                                 Object defaultValue, List defaultList, boolean[] sign) {
        // The layer is the number of "-" parts minus one: "1" is layer 0 and "1-2" is layer 1.
        int layer = id.split("-").length - 1;
        // With an empty filter, nothing is opened here, so the single empty path that it gives is
        // never used.
        if (StringUtils.isNotEmpty(filter)) {
            for (int i = 0; i < filterList.size(); i++) {
                if (fixFilterValueOrText((String[]) filterList.get(i), value, text, layer)) {
                    sign[0] = true;
                    sign[1] = true;
                    // A filter match sets both flags and skips the default paths.
                    return;
                }
            }
        }
        if (defaultValue == null) {
            return;
        }
        for (int i = 0; i < defaultList.size(); i++) {
            String[] path = (String[]) defaultList.get(i);
            // Default values compare exactly and case-sensitively with the value or text at this
            // node's layer. Paths shorter than layer + 1 are ignored. The flags are only ever set,
            // never cleared.
            if (path.length > layer && (ComparatorUtils.equals(path[layer], value) || ComparatorUtils.equals(path[layer], text))) {
                sign[0] = true;
                if (layer == path.length - 1) {
                    sign[1] = true;
                }
            }
        }
    }
}
