/*
 * Collects the server-side pieces a concrete subclass supplies and registers them in static
 * registries: grouped services, weblet creators, web and mobile script and stylesheet lists,
 * unit-test files, locale files and an optional login UI executor. Subclasses provide each list
 * through the abstract methods, and start() pulls them after the parent module's own start has
 * run. Plugin additions from ExtraClassManager are merged in: plugin services follow the
 * subclass's services in one array, and a plugin file importer's scripts and stylesheets are
 * registered after the module's own. The module is marked started only after every registration.
 */
package com.fr.module;

import com.fr.base.DefaultNameSpace;
import com.fr.base.ModuleContext;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.WebFileImporter;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.service.DefaultAttachmentIDCreator;
import com.fr.web.core.service.LoginUIExecutor;
import com.fr.web.core.service.LoginUIFactory;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.factory.WebletFactory;

public abstract class ServerModule extends TopModule {

	@Override
	public void start() {
		// The parent module's startup runs before any of this module's registrations.
		super.start();
		StableFactory.registerDefaultNameSpace(DefaultNameSpace.getInstance());
		// 注册集群消息协同函数 +预览函数
		Service[] services = (Service[]) ArrayUtils.addAll(service4Register(),
				ExtraClassManager.getInstance().getServices());
		// One combined array is registered, with the subclass's services first and the plugin
		// services after them.
		ReportDispatcher.registerGroupService(services);
		// 注册 Weblet 组
		WebletCreator[] creators = webletCreator4Register();
		// The array from webletCreator4Register must not be null, since reading its length here
		// would throw a NullPointerException.
		for (int i = 0, len = creators.length; i < len; i++) {
			WebletFactory.registerWebletCreator(creators[i]);
		}
        // 注册 AttachmentIDCreator
        StableFactory.registerAttachmentIDCreator(new DefaultAttachmentIDCreator());
        
		//注册需要使用的插装文件相对路径
		WebFileImporter webFileImporter = ExtraClassManager.getInstance().getWebFileImporter();
        StableFactory.registerFiles4WebClient(getFiles4WebClient()); // 报表Web端和分析Web端依赖的通用js文件
        // The importer is null when no plugin provides one, and then only the module's own script
        // files are registered.
        if(webFileImporter != null) {
        	StableFactory.registerFiles4WebClient(webFileImporter.getFiles4WebClient());
        }
        StableFactory.registerChartFiles4WebClient(getChartFiles4WebClient()); // 图表Web端独有的js文件，分析Web端不需要
        StableFactory.registerChartFiles4IEWebClient(getChartFiles4IEWebClient()); // 图表ieWeb端独有的js文件，分析Web端不需要
        StableFactory.registerFiles4MobileWebClient(getFiles4MobileWebClient()); // 手机端及通用组件依赖的js文件
        // 注册css文件
        StableFactory.registerCssFiles4WebClient(getCssFiles4WebClient());
        if(webFileImporter != null) {
        	StableFactory.registerCssFiles4WebClient(webFileImporter.getCssFiles4WebClient());
        }
        StableFactory.registerCssFiles4MobileWebClient(getCssFiles4MobileWebClient());
        
        // 注册用于单元测试的文件，包括加载的js和css文件
        WebUnitManager.getInstance().registerFiles4WebUnitTest(getFiles4WebUnitTest());
        StableFactory.registerLocaleFile(getLocaleFile());

        //注册登录界面扩展类
        if(loginUIExecutor4Register() != null) {
        	// loginUIExecutor4Register is called twice, so an override that builds a new executor
        	// on each call registers a different instance from the one that was null-checked.
        	LoginUIFactory.registerUIExecuter(loginUIExecutor4Register());
        }
        
        // The module is recorded under the ServerModule class name rather than the subclass's
        // name, so a lookup by this name finds whichever subclass started.
        ModuleContext.registerStartedModule(ServerModule.class.getName());
	}
	
	public abstract Service[] service4Register();

	/**
     * 注册 Weblet
     */
    public abstract WebletCreator[] webletCreator4Register();
    
    /**
     * 注册用来做单元测试的文件
     */
    public abstract String[] getFiles4WebUnitTest();
    
    /**
     * 注册Web端使用的外部插装js文件，报表Web端和分析Web端都依赖这个文件
     */
    public abstract String[] getFiles4WebClient();
    
    /**
     * 注册chart相关的js文件
     */
    public abstract String[] getChartFiles4WebClient();
    
    public abstract String[] getChartFiles4IEWebClient();
    /**
     * 注册Web端使用的移动端组件依赖的js文件
     */
    public abstract String[] getFiles4MobileWebClient();

    /**
     * 注册Web端使用的css文件
     */
    public abstract String[] getCssFiles4WebClient();

    /**
     * 注册移动端使用的css文件
     */
    public abstract String[] getCssFiles4MobileWebClient();

	/**
     * 注册本地化国际配置文件
     */
    public abstract String[] getLocaleFile();

    /**
     * 注册登录界面交互类
     */
    public LoginUIExecutor loginUIExecutor4Register(){
    	// The default null makes start() skip login UI registration, and a subclass overrides this
    	// method to supply an executor.
    	return null;
    }

}
