package com.fr.privilege.providers;

import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;

import java.io.Serializable;

/**
 * Base of the authentication providers. The root manager of the privilege settings passes
 * whatever the provider checks.
 */
public abstract class AbstractAuthenticationProvider implements AuthenticationProvider, Serializable {

    /**
     * Marks the authentication as passed with the root role when its user name and password are
     * those of the root manager.
     *
     * @return whether it is the root manager; false for null
     */
    protected boolean isRootManager(Authentication authentication) {
        // Null checks nothing and changes nothing.
        if (authentication == null) {
            return false;
        }
        PrivilegeManager pm = PrivilegeManager.getInstance();
        // Both must match. A match replaces any roles the authentication had with the root role
        // alone.
        if (ComparatorUtils.equals(authentication.getUserName(), pm.getRootManagerName())
                && ComparatorUtils.equals(authentication.getPassWord(), pm.getRootManagerPassword())) {
            authentication.setAuthenticated(true);
            authentication.setAuthorities(new Authority[]{new Authority(PrivilegeManager.ROOT_ROLE)});
            return true;
        }
        return false;
    }

    /**
     * @return every role the provider knows; none unless the provider keeps a list of them
     */
    public Authority[] listAuthorities() throws Exception {
        // This returns an empty array, never null; providers that keep roles override it.
        return new Authority[0];
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
