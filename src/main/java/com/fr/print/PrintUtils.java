package com.fr.print;

import com.fr.stable.StringUtils;

import javax.print.PrintService;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Sends pages to a printer.
 */
public class PrintUtils {

    private PrintUtils() {
    }

    /**
     * Prints the pages on the printer named, or on the default printer when no name is given. With
     * the dialog shown, the user may change the printer or cancel, and nothing is printed then.
     *
     * @throws PrinterException if no printer has the name, there is no printer, or printing fails
     */
    public static void print(Pageable pageable, boolean isShowDialog, String printerName) throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        // With no name, the job keeps the default printer; a given name must match a printer's
        // name exactly.
        if (StringUtils.isNotEmpty(printerName)) {
            job.setPrintService(findPrintService(printerName));
        }
        job.setPageable(pageable);
        // A cancelled dialog returns without printing and without throwing.
        if (isShowDialog && !job.printDialog()) {
            return;
        }
        job.print();
    }

    private static PrintService findPrintService(String printerName) throws PrinterException {
        PrintService[] services = PrinterJob.lookupPrintServices();
        for (int i = 0; i < services.length; i++) {
            // Names are compared case-sensitively, and the first printer with the name is used.
            if (printerName.equals(services[i].getName())) {
                return services[i];
            }
        }
        throw new PrinterException("No printer named " + printerName);
    }
}
