/*
 * Holds one shared set of plug-in objects, each created by reflection from a class name given in
 * an XML file. getInstance builds the single instance on first use and calls the inherited
 * readXMLFile; readXML hands each recognized child tag's class attribute to the matching setter or
 * adder. Most extension points keep one object, and a later entry replaces an earlier one, while
 * JavaScriptChanger entries fill a map keyed by file name and WebService entries collect into a
 * list. A listener registered when the class loads clears the instance on each environment change,
 * so the next getInstance call builds and reads a fresh one.
 */
package com.fr.plugin;

import com.fr.file.XMLFileManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.fun.DialectCreator;
import com.fr.stable.fun.EmailProvider;
import com.fr.stable.fun.ExcelExportCellValueProvider;
import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.stable.fun.JavaScriptChanger;
import com.fr.stable.fun.NoPrivilegeDirector;
import com.fr.stable.fun.PrintCellValueProvider;
import com.fr.stable.fun.ReportPretreatment;
import com.fr.stable.fun.RequestParameterCollector;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.WebFileImporter;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtraClassManager extends XMLFileManager implements ExtraClassManagerProvider {
    private static final String XML_TAG = "ExtraClassManager";

    /**
     * The shared instance; null until the first getInstance call and again after each environment
     * change.
     */
    private static ExtraClassManager classManager;

    /**
     * Synchronized on the class together with envChanged, so a reset cannot interleave with
     * construction and two callers cannot both build an instance.
     */
    public synchronized static ExtraClassManager getInstance() {
        if (classManager == null) {
            classManager = new ExtraClassManager();
            // The field is set before the file is read, but another caller of getInstance still
            // waits for the read to finish because this method holds the class lock.
            classManager.readXMLFile();
        }
        return classManager;
    }

    /**
     * Only drops the reference; objects already handed out stay usable by their holders, and the
     * next getInstance call rebuilds the instance and rereads the file.
     */
    private synchronized static void envChanged() {
        classManager = null;
    }

    /**
     * Maps a file name to its JavaScriptChanger; getJSChanger returns null for a name with no
     * entry.
     */
    private Map<String, JavaScriptChanger> jsChangerMap = new HashMap<String, JavaScriptChanger>();

    private AttachmentDownloader attachmentDownLoader = null;
    private EmailProvider emailProvider = null;
    private ExcelExportCellValueProvider exportCellValueProvider = null;
    private PrintCellValueProvider printCellValueProvider = null;
    private RequestParameterHandler requestParameterHandler = null;
    private RequestParameterCollector requestParameterCollector = null;
    private NoPrivilegeDirector noPrivilegeDirector = null;

    /**
     * Filled in file order by WebService entries; the same class listed twice yields two separate
     * instances.
     */
    private List<Service> services = new ArrayList<Service>();

    private ReportPretreatment pretreatment = null;

    private DialectCreator dialectCreator = null;

    private HttpAuthProcessor httpAuthProcessor = null;

    /**
     * getInstance is the only path shown that loads the file; an instance built directly starts
     * with every extension empty until readXML is called on it.
     */
    public ExtraClassManager() {

    }

    public AttachmentDownloader getAttachmentDownLoader() {
        return attachmentDownLoader;
    }

    /**
     * Each method here that takes a class name follows this pattern: a blank name is ignored, the
     * class needs an accessible no-argument constructor, and any failure to load, construct or
     * cast is logged while the previous value is kept.
     */
    public void setAttachmentDownLoader(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                attachmentDownLoader = (AttachmentDownloader) clazz.newInstance();
            } catch (Exception e) {
                // Logging rather than rethrowing lets readXML go on to the remaining entries after
                // a bad one.
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public EmailProvider getEmailProvider() {
        return emailProvider;
    }

    public void setEmailProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                emailProvider = (EmailProvider) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public ExcelExportCellValueProvider getExportCellValueProvider() {
        return exportCellValueProvider;
    }

    public void setExportCellValueProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                exportCellValueProvider = (ExcelExportCellValueProvider) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Null until a WebFileImporter entry is loaded successfully.
     */
    private WebFileImporter webFileImporter = null;

    static {
        // Runs once when the class is loaded, so the reset hook is in place before any instance is
        // built.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ExtraClassManager.envChanged();
            }
        });
    }

    public PrintCellValueProvider getPrintCellValueProvider() {
        return printCellValueProvider;
    }

    public void setPrintCellValueProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                printCellValueProvider = (PrintCellValueProvider) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public NoPrivilegeDirector getNoPrivilegeDirector() {
        return noPrivilegeDirector;
    }

    public void setNoPrivilegeDirector(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                noPrivilegeDirector = (NoPrivilegeDirector) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public JavaScriptChanger getJSChanger(String fileName) {
        return jsChangerMap.get(fileName);
    }

    public void addJSChanger(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                JavaScriptChanger jc = (JavaScriptChanger) clazz.newInstance();
                // A later changer reporting the same file name replaces the earlier one in the
                // map.
                jsChangerMap.put(jc.getFileName(), jc);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public WebFileImporter getWebFileImporter() {
        return webFileImporter;
    }

    public void setWebFileImporter(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                webFileImporter = (WebFileImporter) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public RequestParameterHandler getRequestParameterHandler() {
        return requestParameterHandler;
    }

    public void setRequestParameterHandler(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                requestParameterHandler = (RequestParameterHandler) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public RequestParameterCollector getRequestParameterCollector() {
        return requestParameterCollector;
    }

    public void setRequestParameterCollector(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                requestParameterCollector = (RequestParameterCollector) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public Service[] getServices() {
        // Returns a new array on each call, so callers changing it do not alter the stored list.
        return services.toArray(new Service[services.size()]);
    }

    /**
     * Private, unlike the other loaders, so services are added only from WebService entries passed
     * to readXML.
     */
    private void addService(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                services.add((Service) clazz.newInstance());
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public ReportPretreatment getPretreatment() {
        return pretreatment;
    }

    public void setPretreatment(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                pretreatment = (ReportPretreatment) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public DialectCreator getDialectCreator() {
        return dialectCreator;
    }

    public void setDialectCreator(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                dialectCreator = (DialectCreator) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public HttpAuthProcessor getHttpAuthProcessor() {
        return httpAuthProcessor;
    }

    public void setHttpAuthProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                // Loads the class through GeneralUtils.classForName, where the other loaders call
                // Class.forName directly.
                Class clazz = GeneralUtils.classForName(className);
                httpAuthProcessor = (HttpAuthProcessor) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Name of the XML file this manager's entries are read from.
     */
    public String fileName() {
        return "extra.xml";
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes are handled; tag names are matched exactly and any unrecognized tag is
        // skipped. A missing class attribute is read as an empty string.
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("AttachmentDownloader")) {
                this.setAttachmentDownLoader(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("EmailProvider")) {
                this.setEmailProvider(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("ExcelExportCellValueProvider")) {
                this.setExportCellValueProvider(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("PrintCellValueProvider")) {
                this.setPrintCellValueProvider(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("JavaScriptChanger")) {
                this.addJSChanger(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("WebFileImporter")) {
                this.setWebFileImporter(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("RequestParameterHandler")) {
                this.setRequestParameterHandler(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("RequestParameterCollector")) {
                this.setRequestParameterCollector(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("NoPrivilegeDirector")) {
                this.setNoPrivilegeDirector(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("WebService")) {
                // WebService entries add to the list instead of replacing, so each service that
                // loads is kept.
                addService(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("ReportPretreatment")) {
                setPretreatment(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("DialectCreator")) {
                setDialectCreator(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("HttpAuthProcessor")) {
                setHttpAuthProcessor(reader.getAttrAsString("class", ""));
            }
        }
    }

    /**
     * Writes only the root element and closes it; none of the loaded class names are written back.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        writer.end();
    }
}
