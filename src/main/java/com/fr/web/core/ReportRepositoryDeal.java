package com.fr.web.core;

import com.fr.web.RepositoryDeal;

import javax.servlet.http.HttpServletRequest;

/**
 * The repository of a request that shows a report of a session, at a resolution.
 */
public class ReportRepositoryDeal extends RepositoryDeal {

    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        // Adds nothing to RepositoryDeal beyond the report-specific type.
        super(req, sessionIDInfor, resolution);
    }
}
