package com.fr.stable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The actors that calculate reports for the kinds of view (page, write, elementcase...), by the
 * name of their kind. A later registration under a name replaces the earlier one.
 */
public class ActorFactory {

    private static Map<String, Actor> actors = new ConcurrentHashMap<String, Actor>();

    private ActorFactory() {
    }

    public static void registerActor(String type, Actor actor) {
        // ConcurrentHashMap rejects null keys and values, so a null type or actor throws
        // NullPointerException.
        actors.put(type, actor);
    }

    /**
     * The actor registered under the name; null when none is.
     */
    public static Actor getActor(String type) {
        // A null type throws NullPointerException here too.
        return actors.get(type);
    }
}
