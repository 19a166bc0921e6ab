package com.fr.js;

import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLable;

/**
 * A script that a hyperlink or an event runs in the web client, with the parameters it is called
 * with.
 */
public interface JavaScript extends XMLable {

    /**
     * @return the parameters, never null
     */
    ParameterProvider[] getParameters();
}
