package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * Maps actual values (models) to the texts shown for them (views), e.g. 1 to "Beijing".
 */
public interface Dictionary extends XMLable, DependenceProvider {

    /**
     * The view of the model, or null when the dictionary has none.
     */
    Object get(Object key, Calculator c);

    /**
     * The entries as {@link MV} pairs.
     */
    Iterator entrys(Calculator c);

    /**
     * The entries from start to end; a dictionary may give all of them.
     */
    Iterator entrys(Calculator c, int start, int end);

    /**
     * The condition that the models of the shown entries must match, or null.
     */
    Condition getCondition();

    /**
     * Records the cells that the dictionary's formulas relate to the current cell.
     */
    void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr);

    /**
     * Forgets the entries kept from the last lookup, so that the next one reads them again.
     */
    void reset();

    /**
     * One entry: a model and its view.
     */
    class MV {
        /**
         * The model is the value stored or compared; the view is only shown.
         */
        private Object model;
        private Object view;

        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }

        /**
         * Two entries are equal when their models and their views are.
         */
        public boolean equals(Object obj) {
            // Both parts must match, so the same model with another view is a different entry.
            return obj instanceof MV
                    && ComparatorUtils.equals(model, ((MV) obj).model)
                    && ComparatorUtils.equals(view, ((MV) obj).view);
        }

        public int hashCode() {
            // Combines both parts, as equals does; e.g. model 1 with a null view hashes to 31.
            return (model == null ? 0 : model.hashCode()) * 31 + (view == null ? 0 : view.hashCode());
        }
    }
}
