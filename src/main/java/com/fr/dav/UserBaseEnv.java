package com.fr.dav;

/**
 * The users connected to an environment from elsewhere, checked now and then for users gone
 * silent.
 */
public interface UserBaseEnv {

    /**
     * Drops the users that have not been heard from for too long.
     */
    void checkUserConnectedTimeOut();
}
