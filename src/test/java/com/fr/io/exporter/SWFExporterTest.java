/*
 * Exports a workbook that holds the sales sheet twice, with 2 by 1 inch paper, to SWF. It then
 * parses the file header by hand: the signature, the frame rectangle and the frame count. The test
 * checks that all pages sit one below another in a single frame, one page wide and as tall as all
 * the pages together.
 */
package com.fr.io.exporter;

import com.fr.base.PaperSize;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.stable.PaperSetting;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.INCH;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SWFExporterTest {

    @Test
    public void pagesAreStackedInOneFrameOfTheWidestPageAndAllHeights() throws Exception {
        WorkSheet sheet = ExcelExporterTest.salesSheet();
        PaperSetting paper = new PaperSetting();
        paper.setPaperSize(new PaperSize(new INCH(2), new INCH(1)));
        ReportSettings settings = new ReportSettings();
        settings.setPaperSetting(paper);
        sheet.setReportSettings(settings);
        // The page count comes from the book's own page set, so the height check needs no fixed
        // number of pages.
        ResultWorkBook book = ExcelExporterTest.book(sheet, sheet);
        int pages = book.generateReportPageSet(null).size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SWFExporter().export(out, book);

        byte[] swf = out.toByteArray();
        // "FWS" marks an uncompressed file and "CWS" one compressed with zlib after the 8-byte
        // header.
        String signature = new String(swf, 0, 3, "ISO-8859-1");
        assertTrue(signature, signature.equals("FWS") || signature.equals("CWS"));
        // The first 8 bytes are skipped: the 3-byte signature, 1 version byte and 4 length bytes;
        // the rectangle follows.
        InputStream body = new ByteArrayInputStream(swf, 8, swf.length - 8);
        DataInputStream in = new DataInputStream(signature.equals("CWS") ? new InflaterInputStream(body) : body);
        int first = in.readUnsignedByte();
        // The rectangle's top 5 bits give the width of each of its four fields. The low 3 bits of
        // the first byte start the bit buffer, and held counts the unread bits in it.
        int bits = first >> 3;
        int[] rect = new int[4];
        long buffer = first & 7;
        int held = 3;
        for (int i = 0; i < 4; i++) {
            while (held < bits) {
                buffer = (buffer << 8) | in.readUnsignedByte();
                held += 8;
            }
            // Takes the top bits of the held bits and masks them. For example, with 15-bit fields
            // and 3 bits held, two bytes are added (19 held), the value is buffer >> 4 masked to
            // 15 bits, and 4 bits remain.
            rect[i] = (int) (buffer >> (held - bits)) & ((1 << bits) - 1);
            held -= bits;
        }
        // the frame is in twips: 2 by 1 inches at 96 dpi for each page, the pages one below another
        assertEquals(192 * 20, rect[1] - rect[0]);
        assertTrue(pages >= 2);
        assertEquals(pages * 96 * 20, rect[3] - rect[2]);
        // The rectangle ends on a byte boundary, so the next read skips the 2-byte frame rate.
        in.readUnsignedShort();
        // The frame count is little-endian. readUnsignedShort reads big-endian, so the bytes are
        // swapped: bytes 01 00 read as 0x0100, reverseBytes gives 0x00010000, and >>> 16 gives 1.
        int frames = Integer.reverseBytes(in.readUnsignedShort()) >>> 16;
        assertEquals(1, frames);
    }
}
