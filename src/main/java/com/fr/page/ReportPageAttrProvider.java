package com.fr.page;

import com.fr.stable.xml.XMLable;

/**
 * The paging attributes of a report, such as the rows and columns repeated on every page.
 */
public interface ReportPageAttrProvider extends XMLable {
}
