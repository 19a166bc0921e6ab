package com.fr.privilege;

import java.io.Serializable;

/**
 * Who a visitor is: a user name with its password, and the roles it holds.
 */
public interface Authentication extends Serializable {

    String getUserName();

    String getPassWord();

    void setPrincipal(Object principal);

    Authority[] getAuthorities();

    boolean isAuthenticated();
}
