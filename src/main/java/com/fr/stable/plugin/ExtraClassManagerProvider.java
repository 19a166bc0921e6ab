package com.fr.stable.plugin;

import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.stable.fun.RequestParameterHandler;

/**
 * The plugin extension objects as the lower layers see them.
 */
public interface ExtraClassManagerProvider {

    /**
     * @return the handler configured by a plugin, or null when none is
     */
    RequestParameterHandler getRequestParameterHandler();

    /**
     * @return the HTTP authentication answer reader configured by a plugin, or null when none is
     */
    HttpAuthProcessor getHttpAuthProcessor();
}
