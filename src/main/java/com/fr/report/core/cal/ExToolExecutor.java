package com.fr.report.core.cal;

import com.fr.stable.script.ExTool;

/**
 * The tool of a sheet executer's calculation that is kept in its calculator while the formulas of
 * the expanded cells are rewritten; it tells whether the references met now are to be recorded
 * as the rewritten formula's dependences.
 */
public class ExToolExecutor implements ExTool {

    private SE se;
    /**
     * Off until it is set, so a new tool reports false.
     */
    private boolean createRelation = false;

    public ExToolExecutor(SE se) {
        this.se = se;
    }

    public void setCreateRelation(boolean createRelation) {
        this.createRelation = createRelation;
    }

    public boolean isCreateRelation() {
        return createRelation;
    }
}
