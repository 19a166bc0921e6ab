// Stands in for the lookup of the printers of a system, listed in
// META-INF/services/javax.print.PrintServiceLookup: while the system property printer.file names
// a file, it finds the one printer PostScriptFilePrinter, printing into that file, and makes it
// the default; otherwise it finds none.
package printer;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

/**
 * Finds the PostScript file printer.
 */
public class PostScriptFilePrinterLookup extends PrintServiceLookup {

    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        PrintService printer = getDefaultPrintService();
        // Attributes are ignored here, though PrintServiceLookup requires returned services to
        // support them.
        return printer == null || (flavor != null && !printer.isDocFlavorSupported(flavor))
                ? new PrintService[0] : new PrintService[]{printer};
    }

    public PrintService[] getPrintServices() {
        return getPrintServices(null, null);
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        String file = System.getProperty("printer.file");
        return file == null ? null : new PostScriptFilePrinter(file);
    }
}
