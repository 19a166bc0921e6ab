package com.fr.stable.web;

/**
 * The kind of device a request comes from.
 */
public enum Device {
    /**
     * A desktop computer.
     */
    PC(false),
    /**
     * A phone or a tablet.
     */
    MOBILE(true);

    /**
     * Set per constant: only MOBILE answers true.
     */
    private final boolean mobile;

    private Device(boolean mobile) {
        this.mobile = mobile;
    }

    public boolean isMobile() {
        return mobile;
    }
}
