package com.fr.base;

/**
 * What the Excel exporters need to know of the libraries at hand.
 */
public class ExcelUtils {

    private static final String XSSF_WORKBOOK = "org.apache.poi.xssf.usermodel.XSSFWorkbook";

    private ExcelUtils() {
    }

    /**
     * Whether the POI library of the Excel 2007 format is on the class path.
     */
    public static boolean checkPOIJarExist() {
        try {
            Class.forName(XSSF_WORKBOOK);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }
}
