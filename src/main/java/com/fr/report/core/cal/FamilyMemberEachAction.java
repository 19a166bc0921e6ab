package com.fr.report.core.cal;

/**
 * A family member action run on each box on its own.
 */
public abstract class FamilyMemberEachAction implements FamilyMemberAction {

    /**
     * Runs the boxes in array order; an empty array runs nothing.
     */
    public void runArray(BoxCE[] ce_array) {
        for (int i = 0; i < ce_array.length; i++) {
            run(ce_array[i]);
        }
    }

    /**
     * Runs on one box.
     */
    public abstract void run(BoxCE ce);
}
