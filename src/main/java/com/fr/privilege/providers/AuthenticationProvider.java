package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.stable.xml.XMLable;

/**
 * Checks who a visitor is: decides whether an authentication passes, and gives it its roles.
 * The privilege settings keep one, with its own settings in their XML.
 */
public interface AuthenticationProvider extends XMLable {

    /**
     * @return whether the authentication passes
     * @throws Exception when the check can't be made
     */
    boolean authenticate(Authentication authentication) throws Exception;
}
