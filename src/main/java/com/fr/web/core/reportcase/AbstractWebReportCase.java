package com.fr.web.core.reportcase;

import com.fr.stable.html.Tag;

/**
 * The common part of the web report cases: the first cell selected.
 */
public abstract class AbstractWebReportCase implements WebReportCase {

    private boolean firstSelected;

    /**
     * The first td given gets the attribute firstSelected; the later ones nothing.
     */
    public void setFirstSelectedFlag(Tag tag) {
        if (!firstSelected) {
            tag.attr("firstSelected", "true");
            firstSelected = true;
        }
    }
}
