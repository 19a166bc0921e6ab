package com.fr.report.web;

/**
 * The settings of the web page that shows the whole report without paging.
 */
public class WebView extends WebContent {
}
