package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;

/**
 * Reads what a repository keeps of its request.
 */
public class RepositoryHelper {

    private RepositoryHelper() {
    }

    /**
     * The session that the repository's request works in.
     */
    public static SessionIDInfor getSessionIDInfor(Repository repo) {
        // Cast from the attribute that the calculator keeps under the SessionIDInfor class.
        return (SessionIDInfor) repo.getCalculator().getAttribute(SessionIDInfor.class);
    }
}
