package com.fr.report.core.cal;

import com.fr.base.Parameter;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.general.data.Condition;

import java.util.List;

/**
 * Finds the parameters a condition compares with, so their values can be set before it is used.
 */
public class ConditionUtils {

    private ConditionUtils() {
    }

    /**
     * Adds to the list each parameter the condition compares a column with, those of the joined
     * conditions of a list condition included; a null condition adds none.
     */
    public static void getAllParameters(Condition condition, List parameterList) {
        // Other kinds of condition, and null, add nothing.
        if (condition instanceof CommonCondition) {
            CommonCondition common = (CommonCondition) condition;
            // Only a compare value that is itself a Parameter counts.
            if (common.getCompare() != null && common.getCompare().getValue() instanceof Parameter) {
                parameterList.add(common.getCompare().getValue());
            }
        } else if (condition instanceof ListCondition) {
            ListCondition list = (ListCondition) condition;
            for (int i = 0; i < list.getJoinConditionCount(); i++) {
                // Joined conditions are searched depth first, so nested list conditions give their
                // parameters in order. A parameter met twice is added twice.
                getAllParameters(list.getJoinCondition(i).getCondition(), parameterList);
            }
        }
    }
}
