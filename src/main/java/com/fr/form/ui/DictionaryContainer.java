package com.fr.form.ui;

import com.fr.data.Dictionary;

import java.util.Map;

/**
 * A widget whose choices come from a dictionary, which may depend on other widgets' values.
 */
public interface DictionaryContainer extends WidgetDependProvider {

    /**
     * This is the dictionary whose entries are the widget's choices.
     */
    Dictionary getDictionary();

    /**
     * The values of the widgets that the dictionary depends on, as last set.
     */
    Map getDependenceMap();
}
