package com.fr.page.generator;

import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.pageset.PageSetChain;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Cuts a report made of several element cases into pages: each case paged on the paper in turn,
 * its pages after those of the case before.
 */
public class PolyReportPageGenerator {

    private ResultReport report;
    private PaperSettingProvider paperSetting;

    public PolyReportPageGenerator(ResultReport report, PaperSettingProvider paperSetting) {
        this.report = report;
        this.paperSetting = paperSetting;
    }

    /**
     * One PaginateReportPageGenerator for each element case, all on the same paper. A report with
     * no cases gives an empty chain. Each case numbers its pages from 1, since its generator
     * counts only its own pages.
     */
    public PageSetProvider generateReportPageSet() {
        List<PageSetProvider> pageSets = new ArrayList<PageSetProvider>();
        Iterator it = report.iteratorOfElementCase();
        while (it.hasNext()) {
            pageSets.add(new PaginateReportPageGenerator(report, (ResultElementCase) it.next(), paperSetting)
                    .generateReportPageSet());
        }
        return new PageSetChain(pageSets.toArray(new PageSetProvider[pageSets.size()]));
    }
}
