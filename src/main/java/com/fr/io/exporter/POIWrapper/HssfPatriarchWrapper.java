/*
 * Places pictures on an HSSF sheet's drawing patriarch. The picture index comes from the
 * workbook's addPicture. The anchor action must wrap an HSSFClientAnchor, as
 * HssfClientAnchorWrapper does, or the cast fails.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;

public class HssfPatriarchWrapper implements POIPatriarchAction {
    
    private HSSFPatriarch hssfPatriarch;

    public HssfPatriarchWrapper(HSSFPatriarch hssfPatriarch) {
        this.hssfPatriarch = hssfPatriarch;
    }
    
    @Override
    public void createPicture(POIClientAnchorAction client, int picIndex) {
        hssfPatriarch.createPicture((HSSFClientAnchor)client.getClientAnchor(), picIndex);
    }

}
