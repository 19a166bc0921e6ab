/*
 * Registers the paging module's pieces with shared registries when the module starts: three actors
 * under the keys "page", "nopage" and "elementcase", one XML description, and fifteen named
 * classes through StableFactory. start runs the base start first, then the actors, then init,
 * which does the XML entry before the class entries. The other overrides extend what BaseModule
 * returns with this module's services, weblet creators and stylesheet path, and
 * getInterNationalName looks up the display name through Inter.
 */
package com.fr.page.module;

import com.fr.general.Inter;
import com.fr.io.exporter.PDFExporter2;
import com.fr.module.BaseModule;
import com.fr.page.ClippedChartPage;
import com.fr.page.ClippedECPage;
import com.fr.page.PagePainter;
import com.fr.page.PageXmlOperator;
import com.fr.page.ReportPage;
import com.fr.page.SheetPage;
import com.fr.page.SinglePagePrintable;
import com.fr.page.SingleReportCache;
import com.fr.page.generator.PaginateReportPageGenerator;
import com.fr.page.generator.PolyReportPageGenerator;
import com.fr.page.generator.SheetPageGenerator;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.page.pageset.PageSetChain;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ElementCaseActor;
import com.fr.stable.NOPBPPageActor;
import com.fr.stable.PageActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.service.PageService;
import com.fr.web.core.service.PrintPreviewService;

/**
 * 分页模块控制类
 */
public class PageModule extends BaseModule {
    /**
     * Calls the base start before registering anything, so the module's registrations come after
     * whatever the base class sets up; init runs last and, being public, can also be called on its
     * own.
     */
    public void start() {
        super.start();
        ActorFactory.registerActor("page", new PageActor());
        ActorFactory.registerActor("nopage", new NOPBPPageActor());
        ActorFactory.registerActor("elementcase", new ElementCaseActor());
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        registerXML4Page();//存记录集显示属性
        registerData4Page();
    }

    /**
     * Unlike the entries in registerData4Page, this registers a ready-made ReportPageAttr instance
     * rather than a class.
     */
    private void registerXML4Page() {
        /*
         * 记录集属性注册到对象注册器中。
         */
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
    }

    /**
     * 各对象描述注册器
     */
    private void registerData4Page() {
        // Each key is paired with the class to be used for it; every key here is the class's
        // simple name except the last.
        StableFactory.registerObDescription("ReportPage", ReportPage.class);
        StableFactory.registerObDescription("PaperSetting", PaperSetting.class);
        StableFactory.registerObDescription("SheetPage", SheetPage.class);
        StableFactory.registerObDescription("PagePainter", PagePainter.class);
        StableFactory.registerObDescription("PageSetChain", PageSetChain.class);
        StableFactory.registerObDescription("PageXmlOperator", PageXmlOperator.class);
        StableFactory.registerObDescription("SinglePagePrintable", SinglePagePrintable.class);
        StableFactory.registerObDescription("SingleReportCache", SingleReportCache.class);
        StableFactory.registerObDescription("ArrayPageSet", ArrayPageSet.class);
        StableFactory.registerObDescription("ClippedECPage", ClippedECPage.class);
        StableFactory.registerObDescription("ClippedChartPage", ClippedChartPage.class);
        StableFactory.registerObDescription("PaginateReportPageGenerator", PaginateReportPageGenerator.class);
        StableFactory.registerObDescription("PolyReportPageGenerator", PolyReportPageGenerator.class);
        StableFactory.registerObDescription("SheetPageGenerator", SheetPageGenerator.class);
        // The key PDFExporter maps to PDFExporter2, so lookups by that name get this class.
        StableFactory.registerObDescription("PDFExporter", PDFExporter2.class);
    }


    /**
     * 相关服务注册
     *
     * @return 服务
     */
    public Service[] service4Register() {
        // The cast is needed because the combined result of ArrayUtils.addAll is returned as a
        // Service array; PageService and PrintPreviewService are added after the base class's
        // services.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new PageService(),
                new PrintPreviewService()
        });
    }

    /**
     * 相关servlet注册
     *
     * @return servlet
     */
    public WebletCreator[] webletCreator4Register() {
        // The added array is empty, so this module contributes no weblet creators beyond those of
        // the base class.
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{

        });
    }


    /**
     * The same stylesheet path is added here for web clients and below for mobile web clients.
     */
    public String[] getCssFiles4WebClient() {
        return (String[]) ArrayUtils.addAll(super.getCssFiles4WebClient(), new String[]{
                "/com/fr/page/web/css/page.css"
        });
    }

    @Override
    public String[] getCssFiles4MobileWebClient() {
        return (String[]) ArrayUtils.addAll(super.getCssFiles4MobileWebClient(), new String[]{
                "/com/fr/page/web/css/page.css"
        });
    }

    /**
     * Looks up the localized display text for the key pageModule.
     */
    public String getInterNationalName() {
        return Inter.getLocText("pageModule");
    }
}
