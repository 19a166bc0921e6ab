package com.fr.io.exporter.POIWrapper;

/**
 * The print setup of an Excel sheet.
 */
public interface POIPrintSetupAction {

    void setPaperSize(short size);

    void setLandscape(boolean ls);

    void setLeftToRight(boolean ltor);

    /**
     * Margins are in inches, as POI takes them.
     */
    void setHeaderMargin(double headermargin);

    void setFooterMargin(double footermargin);
}
