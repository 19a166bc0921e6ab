package com.fr.privilege.filter.core;

import com.fr.privilege.base.PrivilegeVote;

/**
 * The votes that the privilege filters give.
 */
public class PrivilegeVoteImpls {

    /**
     * The visitor's role has no privilege for the request.
     */
    public static final PrivilegeVote MP_ROLE_ERROR = new PrivilegeVote() {
    };

    /**
     * There are no instances; the votes are the shared constants.
     */
    private PrivilegeVoteImpls() {
    }
}
