package com.fr.view.module;

import com.fr.module.BaseModule;
import com.fr.stable.ActorFactory;
import com.fr.stable.ViewActor;

/**
 * The module of the data analysis view: it registers the view actor under its panel type.
 */
public class ViewModule extends BaseModule {

    public void start() {
        super.start();
        ViewActor actor = new ViewActor();
        // Keyed by the actor's own panel type, so a lookup by that type finds this actor.
        ActorFactory.registerActor(actor.panelType(), actor);
    }
}
