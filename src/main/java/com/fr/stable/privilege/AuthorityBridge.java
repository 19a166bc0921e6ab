package com.fr.stable.privilege;

/**
 * A role as the lower layers see it, known by its name.
 */
public interface AuthorityBridge {

    /**
     * The name the role is known by in privilege checks.
     */
    String getName();
}
