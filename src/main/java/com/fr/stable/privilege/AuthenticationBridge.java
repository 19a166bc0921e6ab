package com.fr.stable.privilege;

/**
 * An authentication as the lower layers see it: what a check sets on it when it passes.
 */
public interface AuthenticationBridge {

    void setAuthenticated(boolean authenticated);

    /**
     * Roles granted by the check that passed, each known by its name.
     */
    void setAuthorities(AuthorityBridge[] authorities);
}
