package com.fr.base;

import java.util.Map;

/**
 * What the form module offers the report engine: the icons of its widgets.
 */
public interface FormOperator {

    /**
     * The icons of the form's widgets, by widget class.
     */
    Map getFormIconMap();
}
