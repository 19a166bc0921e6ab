package com.fr.web.core.service;

import com.fr.base.ParameterMapNameSpace;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.utils.WebUtils;
import com.fr.write.DBCommitWrapper;
import com.fr.write.DBManipulation;
import com.fr.write.WriteException;

import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Submits to a database (op=fr_dbcommit): the request parameter "dbmanipulation" holds the XML of
 * a DBManipulation, whose values are computed with the request's parameters and committed in
 * one transaction.
 */
public class DBCommitService implements Service {

    public String actionOP() {
        return "fr_dbcommit";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        String xml = WebUtils.getHTTPRequestParameter(req, "dbmanipulation");
        // A blank parameter leaves the reader null, and so does a reader that could not be made;
        // both get the 400 below.
        XMLableReader reader = StringUtils.isBlank(xml) ? null : XMLableReader.createXMLableReader(new StringReader(xml));
        if (reader == null) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "DBCommitService: no DBManipulation XML in the parameter dbmanipulation");
            return;
        }
        DBManipulation dbManipulation = new DBManipulation();
        reader.readXMLObject(dbManipulation);

        // Every request parameter, dbmanipulation included, reaches the formulas by name, with one
        // value kept per name.
        Map parameters = new HashMap();
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            parameters.put(name, WebUtils.getHTTPRequestParameter(req, name));
        }
        // A fresh calculator, so session parameters do not reach the formulas; sessionID is not
        // read.
        Calculator ca = Calculator.createCalculator();
        ca.pushNameSpace(ParameterMapNameSpace.create(parameters));
        try {
            DBCommitWrapper.commit2db(ca, dbManipulation);
        } catch (WriteException e) {
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "DBCommitService: " + e.getMessage());
            return;
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Reached only once commit2db has returned; the body is always this fixed JSON.
        writer.print("{\"success\":true}");
        writer.flush();
        writer.close();
    }
}
