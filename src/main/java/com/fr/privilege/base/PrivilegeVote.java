package com.fr.privilege.base;

/**
 * What a privilege filter decides on a request that it restricts.
 */
public interface PrivilegeVote {
}
