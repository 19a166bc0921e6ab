package com.fr.report.core.cal;

import java.util.List;

/**
 * What to do with a run of family members whose rows overlap, as the layered executer meets the
 * runs from the top of the sheet down.
 */
public interface FamilyMemberIteratorAction {

    /**
     * Runs on one run of members.
     *
     * @param first                         the first member of the run
     * @param concurrent_family_member_list the members of the run, the first among them
     * @param bottom                        the last row that the members of the run cover
     * @return true to stop, so that the runs after this one are skipped
     */
    public boolean run(FamilyMember first, List concurrent_family_member_list, int bottom);
}
