package com.fr.stable.fun;

import com.fr.stable.privilege.AuthenticationBridge;

/**
 * A plugin that reads the answer of the HTTP authentication server.
 */
public interface HttpAuthProcessor {

    /**
     * Sets the authentication's result and authorities from the server's answer.
     *
     * @return whether the authentication passed
     */
    boolean process(AuthenticationBridge authentication, String responseText);
}
