/*
 * Starts the report engine module and wires report-specific parts into shared static registries.
 * The final start() runs the base start, activates the module auth action, then starts the chart,
 * page, form, view, write, remote and performance modules in a fixed order. Between the page and
 * form modules it registers the form object descriptions. It then installs the value converter,
 * XML tokenizer and writer finder, reportlet generators, actors, session filter parameters,
 * content writer and row/tree button classes, and calls the startFinish() hook. The overridable
 * list methods append engine entries after the parent's, and stop() cancels three static timers.
 */
package com.fr.report.module;

import com.fr.base.BaseFactory;
import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.module.BaseModule;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.record.DBRecordManager;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.core.FormContentWriter;
import com.fr.report.web.button.form.TreeNodeToogleButton;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.core.reserve.ExportService;
import com.fr.web.core.service.AppServerConfigService;
import com.fr.web.core.service.AppletPrintService;
import com.fr.web.core.service.ChartAutoRefreshService;
import com.fr.web.core.service.ClusterUtilService;
import com.fr.web.core.service.DBCommitService;
import com.fr.web.core.service.DialogService;
import com.fr.web.core.service.EmailWidgetService;
import com.fr.web.core.service.EncryptionService;
import com.fr.web.core.service.FlashPrintService;
import com.fr.web.core.service.GeneralService;
import com.fr.web.core.service.LogService;
import com.fr.web.core.service.PDFPrintService;
import com.fr.web.core.service.ReportRelateChartService;
import com.fr.web.core.service.SetPrinterOffsetService;
import com.fr.web.reportlet.NormalReportletGenerator;
import com.fr.web.reportlet.ReportletCreator;
import com.fr.web.reportlet.ReportletGenerator;
import com.fr.xml.ReportXMLUtils;

/**
 * 报表Module
 */
public class EngineModule extends BaseModule {

    @Override
    public final void start() {
        super.start();
        //首先使模块的authActor生效
        ModuleAuthFRAction.getInstance();
        // registerData4Form() runs after the page module and before the form module, so the
        // "FormElementCase" and "ReportWebAttr" descriptions are already in StableFactory when
        // FormModule starts.
        ModuleContext.startModule("com.fr.chart.module.ChartModule");
        ModuleContext.startModule("com.fr.page.module.PageModule");
        registerData4Form();
        ModuleContext.startModule("com.fr.form.module.FormModule");
        ModuleContext.startModule("com.fr.view.module.ViewModule");
        ModuleContext.startModule("com.fr.write.module.WriteModule");
        ModuleContext.startModule("com.fr.remote.module.RemoteModule");
        ModuleContext.startModule("com.fr.performance.module.PerformanceModule");
        
        // Hands the privilege filter held by PrivilegeManager to the static filter register used
        // by the privilege layer.
        PrivilegeFilterRegister.registPrivilegeFilter(PrivilegeManager.getInstance().getPrivilegeFilter());
        // start() is final, but valueConverter(), startXMLReadObjectTokenizer() and
        // startObjectXMLWriterFinder() are overridable. A subclass changes what gets installed
        // into these process-wide statics by overriding them, not by replacing start().
        CalculatorProviderContext.setValueConverter(valueConverter());
        GeneralXMLTools.Object_Tokenizer = startXMLReadObjectTokenizer();
        GeneralXMLTools.Object_XML_Writer_Finder = startObjectXMLWriterFinder();

        // reportletGenerator4Register() returns a single generator, NormalReportletGenerator.
        ReportletGenerator[] rgs = reportletGenerator4Register();
        for (int i = 0; i < rgs.length; i++) {
            EngineModuleFactory.registerReportletGenerator(rgs[i]);
        }
        
        // searchTpl4Register() returns a zero-length array, so this loop registers nothing unless
        // that method changes.
        TemplateWorkBookSearch[] searchs = searchTpl4Register();
        for (int i = 0; i < searchs.length; i++) {
            EngineModuleFactory.registerTemplateWorkBookSearch(searchs[i]);
        }

        // Each actor from ExtraReportClassManager is registered under the key returned by its own
        // panelType().
        Actor[] actors = ExtraReportClassManager.getInstance().getActors();
        for (Actor actor : actors) {
            ActorFactory.registerActor(actor.panelType(), actor);
        }

        // filterParameters4BaseSession() is public and returns an empty array by default. Names
        // returned by an override are kept out of the base session.
        BaseSessionFilterParameterManager.putFilterParameters(filterParameters4BaseSession());

        BaseFactory.registerContentWriter(FormContentWriter.class);
        
        registerWidgetClass();

        // startFinish() is an empty hook called after all registration above. An override sees
        // every module started and every registry filled.
        startFinish();
        
        new CheckMultiLicThread().start();//检查是否有多余的lic
    }
    
	/**
	 * Binds the append-row, delete-row and tree-node toggle button classes in StableFactory, so
	 * code that holds only StableFactory can reach these report widget types.
	 */
	private void registerWidgetClass() {
		StableFactory.registerAppendRowButtonClass(AppendRowButton.class);
		StableFactory.registerDeleteRowButtonClass(DeleteRowButton.class);
		StableFactory.registerTreeNodeButtonClass(TreeNodeToogleButton.class);
	}
    
    @Override
    public Service[] service4Register() {
        // The parent's services come first and the 15 engine services follow. Every call builds
        // new service instances.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new DBCommitService(),
                new ExportService(),
                new AppletPrintService(),
                new PDFPrintService(),
                new FlashPrintService(),
                new AppServerConfigService(),
                new ClusterUtilService(),
                new GeneralService(), 
                new ReportRelateChartService(),
                new ChartAutoRefreshService(),
                new SetPrinterOffsetService(),
                new LogService(),
                new DialogService(),
                new EncryptionService(),
                new EmailWidgetService()
        });
    }
    
    /**
     * 取得国际化名称
     * @return 名称
     */
    @Override
    public String getInterNationalName() {
        return Inter.getLocText("engineModule");
    }

    /**
     * 在父类的WebletCreator之后追加报表的WebletCreator
     * @return WebletCreator数组
     */
    @Override
    public WebletCreator[] webletCreator4Register() {
    	return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[] {
    			ReportletCreator.getInstance()
        });
	}
    
    /**
     * 读取Xml里面的object的类名的
     * @return XML读取的对象
     */
    @Override
    public ObjectTokenizer startXMLReadObjectTokenizer() {
        // Returns a new instance on every call. start() stores it in the static
        // GeneralXMLTools.Object_Tokenizer field, where XML reading looks up object classes.
        return new ReportXMLUtils.ReportObjectTokenizer();
    }

    @Override
    public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
        // start() stores this result in the static GeneralXMLTools.Object_XML_Writer_Finder field.
        return new ReportXMLUtils.ReportObjectXMLWriterFinder();
    }

    @Override
    public ValueConverter valueConverter() {
        // CellElementValueConverter becomes the converter that start() sets on
        // CalculatorProviderContext.
        return new CellElementValueConverter();
    }

    /**
     * 注册Reportlet生成器
     * @return reportlet生成器
     */
    private ReportletGenerator[] reportletGenerator4Register(){
        return new ReportletGenerator[]{
    		NormalReportletGenerator.getInstance() 
        };
    }
    
    /**
     * 注册Reportlet搜索器
     * @return TemplateWorkBookSearch
     */
    private TemplateWorkBookSearch[] searchTpl4Register(){
        return new TemplateWorkBookSearch[0];
    }
    
    /**
     * 过滤参数
     * <br>在baseSession中，不存储如下参数
     */
    public String[] filterParameters4BaseSession(){
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }
    
    /**
     * 启动完成
     */
    public void startFinish(){
        
    }
    
    /**
     * 是否需要释放资源
     * @return 需要则返回true
     */
    @Override
    public boolean isNeedReleaseResource() {
        return true;
    }

    /**
     * 模块停止
     */
    @Override
    public void stop() {
    	// Each timer is cancelled in its own try block, so a Throwable from one cancel is logged
    	// and the later cancels still run. Only the session timer field is reset to null. The
    	// record and privilege timer fields keep their cancelled instances.
    	try {
            if (SessionDealWith.SESSION_DEAL_WITH_TIMER != null) {
                SessionDealWith.SESSION_DEAL_WITH_TIMER.cancel();
                // A cancelled timer takes no work, so the next session kept starts a new one.
                SessionDealWith.SESSION_DEAL_WITH_TIMER = null;
            }
        } catch (Throwable t) {
            FRContext.getLogger().error("cancel timer-1 failed");
        }
    	
        try {
            if(DBRecordManager.DB_RECORD_MANAGER_TIMER != null){
                DBRecordManager.DB_RECORD_MANAGER_TIMER.cancel();
            }
        } catch (Throwable t) {
            FRContext.getLogger().error("cancel timer-3 failed");
        }
        
		try {
			if(PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER != null) {
				PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER.cancel();
			}
		}catch (Throwable t) {
			FRContext.getLogger().error("cancel timer-4 failed");
		}
    }
    
    /**
     * 获取web端附加的文件
     * @return 文件
     */
    @Override
    public String[] getFiles4WebClient(){
        // The parent's files come first, followed by the three engine scripts.
        return (String[]) ArrayUtils.addAll(super.getFiles4WebClient(), new String[]{
                "/com/fr/web/core/js/jquery.basepane.js",
                "/com/fr/web/core/js/print.js",
                "/com/fr/web/core/js/deployJava.js"				// 用于applet环境
        });
    }
    
    /**
     * 获取移动web端附加的文件
     * @return 文件
     */
    @Override
    public String[] getFiles4MobileWebClient(){
        // Adds the same three scripts as the desktop web client list, after the parent's mobile
        // files.
        return (String[]) ArrayUtils.addAll(super.getFiles4MobileWebClient(), new String[]{
                "/com/fr/web/core/js/jquery.basepane.js",
                "/com/fr/web/core/js/print.js",
                "/com/fr/web/core/js/deployJava.js"				// 用于applet环境
        });
    }
    
    /**
     * 注册表单用到的对象描述
     */
    private void registerData4Form() {
    	// Maps the description keys to their classes. Both keys must be registered before
    	// FormModule starts, which is why start() calls this method before that module.
    	StableFactory.registerObDescription("FormElementCase", FormElementCase.class);
    	
        StableFactory.registerObDescription("ReportWebAttr", ReportWebAttr.class);
    }
}
