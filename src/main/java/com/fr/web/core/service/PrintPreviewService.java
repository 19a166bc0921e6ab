package com.fr.web.core.service;

import com.fr.page.ReportPageProvider;
import com.fr.stable.fun.Service;

import java.awt.image.RenderedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of the print preview of a report (op=fr_print_preview): the page that op=page_content
 * would give, painted as it is printed, answered as a PNG image.
 */
public class PrintPreviewService implements Service {

    public String actionOP() {
        return "fr_print_preview";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The same lookup as op=page_content, so both services accept the same reportIndex and pn
        // and refuse them with the same 400.
        ReportPageProvider page = PageService.findPage(req, res, sessionID, "PrintPreviewService");
        if (page == null) {
            return;
        }
        // The content type is set only after findPage succeeds, so a 400 answer is not labelled as
        // an image.
        res.setContentType("image/png");
        OutputStream out = res.getOutputStream();
        // The result of toImage must be a RenderedImage for ImageIO to write it as PNG.
        ImageIO.write((RenderedImage) page.toImage(true, false), "png", out);
        out.flush();
    }
}
