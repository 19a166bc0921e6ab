package com.fr.report.core.cal;

/**
 * What to do with the boxes that a son member expanded under a parent box.
 */
public interface FamilyMemberAction {

    /**
     * Runs on the boxes of one BE of a son member.
     */
    public void runArray(BoxCE[] ce_array);
}
