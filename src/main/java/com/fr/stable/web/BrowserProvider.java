package com.fr.stable.web;

/**
 * What the lower layers ask of the browser that sent a request.
 */
public interface BrowserProvider {

    /**
     * The interface does not tie these answers together; whether an iPhone or iPad answer implies
     * the iOS one is up to the implementation.
     */
    boolean isIOSBrowser();

    boolean isIPhoneBrowser();

    boolean isIPadBrowser();

    boolean isAndroidBrowser();

    /**
     * @return whether an empty cell part is left out of the page
     */
    boolean skipEmptyPart();

    /**
     * @return whether a hidden row goes before a table
     */
    boolean addHiddenTRAhead();

    /**
     * @return whether row heights are corrected by the width of their borders
     */
    boolean fixRowByBorder();

    /**
     * @return whether the offsets of frozen parts are corrected by the width of their borders
     */
    boolean fixFrozenOffsetByBorder();

    /**
     * @return the path of the Flash player installer that suits the browser
     */
    String getFlashPlayerInstallerURL();

    /**
     * Whether the page is laid out in quirks mode (no box model).
     */
    boolean isQuirksModel();

    /**
     * Whether content scaled by zoom CSS needs a relatively positioned container.
     */
    boolean shouldRelativePosition4ZoomCSS();

    /**
     * Whether the browser is Internet Explorer (before version 11).
     */
    boolean isIE();

    /**
     * Whether pictures drawn in 3D must be drawn for VML (old Internet Explorer).
     */
    boolean shouldConsiderVML();

    /**
     * Whether the browser draws on a canvas.
     */
    boolean supportCanvas();

    /**
     * Whether a clicked area of a picture keeps no focus outline.
     */
    boolean isNoBlurInImage();
}
