/*
 * Plugs the write (fill-in) feature into the module framework. service4Register appends five write
 * services to the base list. start runs the base start and then init, which registers a WriteActor
 * under "write", the ReportWriteAttr XML description and the named class descriptions. stop shuts
 * down the Excel submit manager and then the process manager, without calling the base stop.
 */
package com.fr.write.module;

import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.report.write.WClassSubmiter;
import com.fr.report.write.WClassVerifier;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.process.ProcessBridge;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.core.service.CustomEventService;
import com.fr.web.core.service.ExcelSubmitService;
import com.fr.web.core.service.ReportProcessService;
import com.fr.web.core.service.WriteOfflineService;
import com.fr.web.core.service.WriteService;
import com.fr.write.cal.WB;
import com.fr.write.io.exporter.WriteHTMLExporter;
import com.fr.write.web.excel.ExcelSubmitManager;

public class WriteModule extends BaseModule {

    @Override
    public Service[] service4Register() {
        // The base services come first, followed by the write services in the order listed.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
            new WriteService(),
            new WriteOfflineService(),
            new CustomEventService(),
            new ExcelSubmitService(),
            new ReportProcessService()
        });
    }

    @Override
    public void start() {
        super.start();
        // init runs only after the base start has finished, so registration sees a started base
        // module.
        init();
    }

    @Override
    public void stop() {
        ExcelSubmitManager.stop();
        ProcessManager.stop();
    }

    @Override
    public boolean isNeedReleaseResource() {
        return true;
    }

    public void init(){
        ActorFactory.registerActor("write",new WriteActor());
        registerXML4Write();
        registerData4Write();

    }

    @Override
    public String[] getFiles4WebClient() {
        // Contributes no extra files, so the result holds only the base module's web client files.
        return (String[]) ArrayUtils.addAll(super.getFiles4WebClient(), new String[]{

        });
    }

    private void registerXML4Write() {
        // Registers a ReportWriteAttr instance as the XML description for this key.
        // registerData4Write also registers the ReportWriteAttr class under the same name.
        StableFactory.registerXMLDescription("ReportWriteAttr", new ReportWriteAttr());
    }

    private void registerData4Write() {
        // Each name is bound to the class that StableFactory will associate with that key.
        // processBridge is the only key in lowercase.
        StableFactory.registerObDescription("WB", WB.class);
        StableFactory.registerObDescription("WriterHTMLExporter", WriteHTMLExporter.class);
        StableFactory.registerObDescription("WebWriteByPageReportCase",WebWriteByPageReportCase.class);
        StableFactory.registerObDescription("ReportWriteAttr", ReportWriteAttr.class);
        StableFactory.registerObDescription("BuiltInSQLSubmiter", BuiltInSQLSubmiter.class);
        StableFactory.registerObDescription("WClassSubmiter", WClassSubmiter.class);
        StableFactory.registerObDescription("WClassVerifier", WClassVerifier.class);
        StableFactory.registerObDescription("ValueVerifier", ValueVerifier.class);
        StableFactory.registerObDescription("processBridge", ProcessBridge.class);
    }

	@Override
	public String getInterNationalName() {
		// The display name comes from the localization key writeModule.
		return Inter.getLocText("writeModule");
	}

}
