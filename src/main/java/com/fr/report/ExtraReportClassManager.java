/*
 * Keeps one shared list of Actor objects built from the child nodes of the report.xml file. The
 * single instance is created lazily by getInstance, which also reads the file, so its list is
 * filled on first access. An environment-change listener clears the instance, so the next
 * getInstance builds a fresh one and rereads the file. Only reading is implemented; writing
 * produces nothing.
 */
package com.fr.report;

import com.fr.file.XMLFileManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.report.fun.ActorProvider;
import com.fr.stable.Actor;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * ExtraReport Class Manager.
 */
public class ExtraReportClassManager extends XMLFileManager {
    private static final String XML_TAG = "ExtraReportClassManager";

    /**
     * Synchronized with envChanged so a reset cannot interleave with creation. readXMLFile runs
     * only when a new instance is made.
     */
    public static synchronized ExtraReportClassManager getInstance() {
        if (reportClassManager == null) {
            reportClassManager = new ExtraReportClassManager();
            reportClassManager.readXMLFile();
        }
        return reportClassManager;
    }

    /**
     * Dropping the instance makes the next getInstance build and read a new one.
     */
    private static synchronized void envChanged() {
        reportClassManager = null;
    }

    private static ExtraReportClassManager reportClassManager;

    static {
        // Registered once, when the class loads.
        GeneralContext.addEnvChangedListener(new EnvChangedListener(){
            public void envChanged() {
                ExtraReportClassManager.envChanged();
            }
        });
    }

    /**
     * Filled only while the XML is read. Listing a class twice adds two separate instances.
     */
    private List<Actor> actors = new ArrayList<Actor>();

    public String fileName() {
        return "report.xml";
    }

    /**
     * Loads the named provider class through its no-argument constructor and appends every actor
     * it creates. Blank names are ignored. A failure is logged by its message only, and nothing is
     * added beyond the actors already appended.
     */
    public void setActorProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                ActorProvider actorProvider = (ActorProvider) clazz.newInstance();

                for (Actor actor : actorProvider.createActor()) {
                    actors.add(actor);
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }

    public Actor[] getActors() {
        return actors.toArray(new Actor[actors.size()]);
    }

    /**
     * Same as setActorProvider, but the named class is itself the Actor.
     */
    private void addActor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                actors.add(
                        (Actor) clazz.newInstance());
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * Only child nodes count. "ActorProvider" and "WebActor" tags take a "class" attribute,
     * defaulting to empty, which the callees skip. Other tags are ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("ActorProvider")) {
                setActorProvider(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("WebActor")) {
                addActor(reader.getAttrAsString("class", ""));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
