package com.fr.web.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.script.Calculator;

import java.awt.Image;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What the server keeps for one session of a web page: its id, the parameters it was opened
 * with and the images it hands out by id.
 */
public abstract class SessionIDInfor {

    private String sessionID;
    private Map parameterMap;
    /**
     * A ConcurrentHashMap takes no null keys or values, so addImage with a null image throws
     * NullPointerException.
     */
    private Map<String, Image> images = new ConcurrentHashMap<String, Image>();
    /**
     * Here too, a null name or value passed to setAttribute throws, and getAttribute with a null
     * name throws as well.
     */
    private Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    protected SessionIDInfor(String sessionID, Map parameterMap) {
        this.sessionID = sessionID;
        // The map is kept as given, not copied, so later changes to it show in getParameterValue
        // and in each new calculator.
        this.parameterMap = parameterMap;
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * @return the value of the session parameter, or null when it has none
     */
    public Object getParameterValue(String name) {
        return parameterMap.get(name);
    }

    /**
     * @return the parameters that the session's report is executed with
     */
    public Map getParameterMap4Execute() {
        return parameterMap;
    }

    /**
     * Keeps an object in the session under the name, e.g. the layers a tree widget has opened.
     */
    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /**
     * @return the object kept under the name, or null
     */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Keeps the image in the session.
     *
     * @return the new id that the image is fetched by
     */
    public String addImage(Image image) {
        // A random UUID per call, so two images of one session never share an id.
        String id = UUID.randomUUID().toString();
        images.put(id, image);
        return id;
    }

    /**
     * A calculator for formulas evaluated for the session, holding the session's parameters.
     */
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
        Calculator calculator = Calculator.createCalculator();
        // Names in formulas resolve against the session parameters; each call builds a fresh
        // calculator with its own name space.
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        return calculator;
    }

    /**
     * @return the table data of the session's template; none here
     */
    public TableDataSource getTableDataSource() {
        return null;
    }
}
