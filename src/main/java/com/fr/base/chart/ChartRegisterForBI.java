package com.fr.base.chart;

import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;

/**
 * What the charts may do in the web page.
 */
public class ChartRegisterForBI {

    /**
     * Only the static check lives here, so no instance is made.
     */
    private ChartRegisterForBI() {
    }

    /**
     * Whether charts are drawn by the web page itself, interactive, rather than sent as pictures:
     * only where the licence covers interactive charts.
     */
    public static boolean isSupportDynamicChart() {
        // Both must hold: a licence must be available and it must include interactive charts. &&
        // skips the feature check when there is no licence.
        return VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.INTERACTIVE_CHART.support();
    }
}
