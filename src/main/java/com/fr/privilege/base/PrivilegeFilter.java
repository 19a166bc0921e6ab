package com.fr.privilege.base;

import com.fr.stable.xml.XMLable;

import javax.servlet.http.HttpServletRequest;

/**
 * Decides what the requests to the server may do. The privilege settings keep one, with its own
 * settings in their XML, and the server registers it with {@link PrivilegeFilterRegister}.
 */
public interface PrivilegeFilter extends XMLable {

    /**
     * @return the vote on the request; null when it is not restricted
     */
    PrivilegeVote filter(HttpServletRequest req) throws Exception;

    /**
     * Called when the filter is registered with the server.
     */
    void init4Server();

    /**
     * @return the kind of the filter
     */
    int getID();
}
