package com.fr.report.core.reserve;

import com.fr.base.ParameterMapNameSpace;
import com.fr.stable.script.NameSpace;

import java.util.Map;

/**
 * The name space of the parameters a report is executed with.
 */
public class ExecuteParameterMapNameSpace {

    /**
     * Not instantiated; create is the only entry.
     */
    private ExecuteParameterMapNameSpace() {
    }

    /**
     * A name space giving each parameter's value by its name; a null map gives nothing.
     */
    public static NameSpace create(Map parameterMap) {
        return ParameterMapNameSpace.create(parameterMap);
    }
}
