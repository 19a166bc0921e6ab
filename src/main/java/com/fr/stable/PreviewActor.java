/*
 * Paged-preview variant that keeps PageActor's execution and caching behaviour but reports the
 * preview panel type and script. Panel configuration is delegated to an inner actor that can be
 * replaced after construction, and a single sheet index is taken from the request when
 * single-sheet mode is asked for.
 */
package com.fr.stable;

import org.json.JSONException;
import org.json.JSONObject;
import com.fr.report.web.ToolBarManager;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PreviewActor extends PageActor {
    /**
     * Inner actor used only for panelConfig; it may be null.
     */
    private Actor actor;

    public PreviewActor(Actor actor) {
        this.actor = actor;
    }

    public void setInnerActor(Actor actor) {
        this.actor = actor;
    }



    @Override
    public JSONObject panelConfig(Repository repo) throws JSONException {
        // With no inner actor the panel config is null rather than PageActor's own config.
        return actor == null ? null : actor.panelConfig(repo);
    }

    @Override
    public ToolBarManager[] toolbarManagers(Repository repo) {
        return super.toolbarManagers(repo);
    }

    @Override
    public String panelType() {
        return "preview";
    }

    @Override
    public String mainJavaScriptPath() {
        return "/com/fr/page/web/js/preview.js";
    }

    @Override
    public int calculateCurrentSheetIndex(Repository repository) {
        // Single-sheet mode is on only when __singlesheet__ equals TRUE ignoring case:
        // __singlesheet__=true with reportIndex=2 yields 2, otherwise -1. A missing or non-numeric
        // reportIndex makes parseInt throw NumberFormatException.
        if ("TRUE".equalsIgnoreCase(repository.getHttpServletRequest().getParameter("__singlesheet__"))) {
            return Integer.parseInt(WebUtils.getHTTPRequestParameter(repository.getHttpServletRequest(), "reportIndex"));
        } else {
            return -1;
        }
    }

    @Override
    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> map4Tpl, ReportSessionIDInfor sessionIDInfor) throws IOException{
        // Output matches PageActor: page.html, with the XHTML doctype only when needDocType
        // returns true.
        if (needDocType(req)) {
            map4Tpl.put("DOCTYPE", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
        }
        WebUtils.writeOutTemplate("/com/fr/web/core/page.html", res, map4Tpl);
    }
}
