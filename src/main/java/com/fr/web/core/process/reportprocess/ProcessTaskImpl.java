package com.fr.web.core.process.reportprocess;

import org.json.JSONObject;

/**
 * A task of a report process: the node of the process it has reached, by the route it took.
 */
public class ProcessTaskImpl {

    private long id;
    private int currentNodeIdx;
    private int currentRouteIdx;

    public ProcessTaskImpl(long id, int currentNodeIdx, int currentRouteIdx) {
        this.id = id;
        this.currentNodeIdx = currentNodeIdx;
        this.currentRouteIdx = currentRouteIdx;
    }

    public long getId() {
        return id;
    }

    public int getCurrentNodeIdx() {
        return currentNodeIdx;
    }

    public int getCurrentRouteIdx() {
        return currentRouteIdx;
    }

    /**
     * The task for the web client: its id, node and route.
     */
    public JSONObject createDetailedJSONObject() {
        // The keys are "id", "nodeIdx" and "routeIdx", not the field names, e.g.
        // {"id":7,"nodeIdx":2,"routeIdx":0}.
        return new JSONObject().put("id", id).put("nodeIdx", currentNodeIdx).put("routeIdx", currentRouteIdx);
    }
}
