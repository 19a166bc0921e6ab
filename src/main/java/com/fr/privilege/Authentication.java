package com.fr.privilege;

import com.fr.stable.privilege.AuthenticationBridge;
import com.fr.stable.privilege.AuthorityBridge;

import java.io.Serializable;

/**
 * Who a visitor is: a user name with its password, and the roles it holds.
 */
public interface Authentication extends AuthenticationBridge, Serializable {

    String getUserName();

    String getPassWord();

    void setPrincipal(Object principal);

    /**
     * @return who is to be checked: the user name
     */
    Object getPrincipal();

    /**
     * @return what proves it: the password
     */
    Object getCredentials();

    /**
     * These are the roles the provider set when the authentication passed.
     */
    AuthorityBridge[] getAuthorities();

    /**
     * The table provider returns at once, without querying, when this is already true.
     */
    boolean isAuthenticated();
}
