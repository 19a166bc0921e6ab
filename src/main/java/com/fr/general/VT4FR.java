package com.fr.general;

import com.fr.stable.StableUtils;

/**
 * The features that a licence must cover before they may be used.
 */
public enum VT4FR {

    /**
     * A constant's name appears in RegistEditionException messages, so renaming one changes that
     * text.
     */
    ADVANCED_FORMULA,
    CHART_MAP,
    INTERACTIVE_CHART,
    OFFLINE_WRITE;

    /**
     * Whether the licence of the current environment covers this feature.
     */
    public boolean support() {
        return isLicAvailable(StableUtils.getBytes());
    }

    /**
     * Whether the bytes hold a valid licence. A licence is valid only when its maker's signature
     * verifies, and no verification key is held here, so no bytes are accepted.
     *
     * @param bytes the licence file's bytes, null when there is none
     */
    public static boolean isLicAvailable(byte[] bytes) {
        return false;
    }
}
