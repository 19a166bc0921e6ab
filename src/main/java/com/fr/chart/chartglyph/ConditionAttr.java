package com.fr.chart.chartglyph;

import com.fr.chart.base.DataSeriesCondition;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of series attributes, at most one of each kind as its users keep it.
 */
public class ConditionAttr implements Serializable {

    private static final long serialVersionUID = 1L;

    private List conditions = new ArrayList();
    private Condition condition;

    /**
     * The condition a series must meet for these attributes to apply to it, its index being the
     * current value ($$); none for the default attributes.
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public Condition getCondition() {
        return condition;
    }

    /**
     * Whether the attributes apply to the series of the index.
     */
    public boolean matches(int seriesIndex) {
        return condition != null && condition.eval(new Integer(seriesIndex), Calculator.createCalculator());
    }

    public void addDataSeriesCondition(DataSeriesCondition condition) {
        conditions.add(condition);
    }

    public void remove(DataSeriesCondition condition) {
        conditions.remove(condition);
    }

    /**
     * Removes every attribute of the class.
     */
    public void remove(Class type) {
        for (int i = conditions.size() - 1; i >= 0; i--) {
            if (type.isInstance(conditions.get(i))) {
                conditions.remove(i);
            }
        }
    }

    /**
     * The first attribute whose class has the simple name, null if none.
     */
    public DataSeriesCondition getConditionInType(String type) {
        for (int i = 0; i < conditions.size(); i++) {
            if (conditions.get(i).getClass().getSimpleName().equals(type)) {
                return (DataSeriesCondition) conditions.get(i);
            }
        }
        return null;
    }

    /**
     * The first attribute of the class, null if none.
     */
    public DataSeriesCondition getExisted(Class type) {
        for (int i = 0; i < conditions.size(); i++) {
            if (type.isInstance(conditions.get(i))) {
                return (DataSeriesCondition) conditions.get(i);
            }
        }
        return null;
    }
}
