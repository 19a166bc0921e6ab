package com.fr.js;

/**
 * A hyperlink of a chart: what a click on a point of a chart opens.
 */
public abstract class ChartHyperlink extends AbstractJavaScript {
}
