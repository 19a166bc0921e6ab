package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;

/**
 * Holds the roles of an authentication and whether it has passed.
 */
public abstract class AbstractCommonAuthentication implements Authentication {

    private Authority[] authorities = new Authority[0];
    private boolean authenticated;

    public Authority[] getAuthorities() {
        return authorities;
    }

    public void setAuthorities(Authority[] authorities) {
        this.authorities = authorities;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }
}
