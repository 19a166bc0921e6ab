package com.fr.report.web;

/**
 * The settings of the fill-in web page.
 */
public class WebWrite extends WebContent {
}
