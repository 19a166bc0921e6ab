/*
 * Keeps the roles of an authentication and whether it has passed. The principal and the
 * credentials come from the user name and password that subclasses supply.
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.stable.privilege.AuthorityBridge;

/**
 * Holds the roles of an authentication and whether it has passed.
 */
public abstract class AbstractCommonAuthentication implements Authentication {

    /**
     * Starts as an empty array, so a new authentication has no roles rather than null.
     */
    private AuthorityBridge[] authorities = new Authority[0];
    /**
     * False until it is set.
     */
    private boolean authenticated;

    public Object getPrincipal() {
        return getUserName();
    }

    public Object getCredentials() {
        return getPassWord();
    }

    public AuthorityBridge[] getAuthorities() {
        return authorities;
    }

    public void setAuthorities(AuthorityBridge[] authorities) {
        this.authorities = authorities;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }
}
