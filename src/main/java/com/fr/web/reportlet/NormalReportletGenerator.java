package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.stable.project.ProjectConstants;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.Reportlet;
import com.fr.web.request.AbstractReportletRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The generator of the reportlets of plain templates, the one that the engine module registers
 * by default: the template file of the path in the environment's reportlets folder, read into a
 * workbook.
 */
public class NormalReportletGenerator implements ReportletGenerator {

    /**
     * Private constructor: the one instance is shared by every caller.
     */
    private static final NormalReportletGenerator INSTANCE = new NormalReportletGenerator();

    private NormalReportletGenerator() {
    }

    public static NormalReportletGenerator getInstance() {
        return INSTANCE;
    }

    public Reportlet generateReportlet(String reportPath) {
        // The template is read again on each createReport call; nothing is kept between requests.
        return new Reportlet(reportPath) {
            public TemplateWorkBook createReport(AbstractReportletRequest reportletRequest) throws Exception {
                return readTemplate(getReportPath());
            }
        };
    }

    /**
     * The template of the path, read by the workbook's readXML.
     *
     * @throws FileNotFoundException if the reportlets folder holds no such file
     * @throws IOException if the file is no XML
     */
    private static WorkBook readTemplate(String reportPath) throws Exception {
        InputStream in = FRContext.getCurrentEnv().readBean(reportPath, ProjectConstants.REPORTLETS_NAME);
        // A null stream is taken as a missing file.
        if (in == null) {
            throw new FileNotFoundException("Report \"" + reportPath + "\" does not exist.");
        }
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(in);
            // A null reader means the stream could not be read as a template.
            if (reader == null) {
                throw new IOException("Report \"" + reportPath + "\" is not a template.");
            }
            WorkBook workBook = new WorkBook();
            reader.readXMLObject(workBook);
            return workBook;
        } finally {
            // The stream is closed on every path, also when reading fails.
            in.close();
        }
    }
}
