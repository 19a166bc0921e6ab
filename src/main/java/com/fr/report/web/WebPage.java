package com.fr.report.web;

/**
 * The settings of the paged web page.
 */
public class WebPage extends WebContent {
}
