package com.fr.chart.chartglyph;

import com.fr.chart.base.DataSeriesCondition;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of series attributes, at most one of each kind as its users keep it.
 */
public class ConditionAttr implements XMLable {

    private static final long serialVersionUID = 1L;

    /**
     * Several attributes of one kind may be held; the lookups return the first one.
     */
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
        // With no condition nothing matches, so the default attributes are reached only as the
        // fallback. Each call evaluates against a new calculator.
        return condition != null && condition.eval(new Integer(seriesIndex), Calculator.createCalculator());
    }

    public void addDataSeriesCondition(DataSeriesCondition condition) {
        conditions.add(condition);
    }

    public void remove(DataSeriesCondition condition) {
        // Removes the first equal attribute only.
        conditions.remove(condition);
    }

    /**
     * Removes every attribute of the class.
     */
    public void remove(Class type) {
        // The loop walks backwards so that removing an item does not shift those still to be
        // visited.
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
            // Only the simple name is compared. Classes of one name in different packages are not
            // told apart, and subclasses do not match.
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
            // Subclasses of the class match too.
            if (type.isInstance(conditions.get(i))) {
                return (DataSeriesCondition) conditions.get(i);
            }
        }
        return null;
    }

    /**
     * Reads an attribute from each "Condition" element and the condition from "SeriesCondition".
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Condition".equals(tagName)) {
                DataSeriesCondition condition = readSeriesCondition(reader);
                if (condition != null) {
                    conditions.add(condition);
                }
            } else if ("SeriesCondition".equals(tagName)) {
                // A later "SeriesCondition" replaces an earlier one.
                condition = (Condition) GeneralXMLTools.readXMLable(reader);
            }
        }
    }

    /**
     * The attribute of the class the "Condition" element names, read from the element of its own
     * tag inside, or from the element's children as older files keep it; null for an unknown
     * class.
     */
    private static DataSeriesCondition readSeriesCondition(XMLableReader reader) {
        final DataSeriesCondition condition;
        try {
            // Any failure to load, create or cast the named class is logged, and the element is
            // dropped.
            condition = (DataSeriesCondition) GeneralUtils.classForName(reader.getAttrAsString("class", null)).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
        final String ownTag = condition.getClass().getSimpleName();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // A child of the attribute's own tag is read as the whole attribute. Other
                // children go straight to its readXML, as older files keep them.
                if (reader.isChildNode() && ownTag.equals(reader.getTagName())) {
                    reader.readXMLObject(condition);
                } else {
                    condition.readXML(reader);
                }
            }
        });
        return condition;
    }

    /**
     * Writes the condition and the attributes inside the element the caller starts.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (condition != null) {
            GeneralXMLTools.writeXMLable(writer, condition, "SeriesCondition");
        }
        for (int i = 0; i < conditions.size(); i++) {
            // Attributes that are not XMLWriters are not written, so they are gone after a save
            // and reload.
            if (conditions.get(i) instanceof XMLWriter) {
                // The full class name is written and loaded back by name, so renaming a class
                // leaves saved files unreadable.
                writer.startTAG("Condition").attr("class", conditions.get(i).getClass().getName());
                ((XMLWriter) conditions.get(i)).writeXML(writer);
                writer.end();
            }
        }
    }

    public boolean equals(Object ob) {
        // The attributes must be equal in the same order.
        return ob instanceof ConditionAttr && ComparatorUtils.equals(((ConditionAttr) ob).conditions, conditions)
                && ComparatorUtils.equals(((ConditionAttr) ob).condition, condition);
    }

    /**
     * The copy has copies of the attributes and of the condition.
     */
    public Object clone() throws CloneNotSupportedException {
        ConditionAttr cloned = (ConditionAttr) super.clone();
        cloned.conditions = new ArrayList();
        for (int i = 0; i < conditions.size(); i++) {
            Object condition = conditions.get(i);
            // Attributes that are not FCloneable are shared by the original and the copy.
            cloned.conditions.add(condition instanceof FCloneable ? ((FCloneable) condition).clone() : condition);
        }
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }
}
