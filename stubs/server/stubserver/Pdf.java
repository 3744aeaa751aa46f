package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.List;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Part of the stand-in for the app's backend: the PDF replies (reports, bills, gate passes) are
 * real PDFs, written with OpenPDF from the stored records: a title and a table.
 */
public final class Pdf {
    private Pdf() {
    }

    /** A PDF with a heading and a table (header row first). */
    public static byte[] table(String title, String[] header, List<String[]> rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document();
        PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph(title, new Font(Font.HELVETICA, 14, Font.BOLD)));
        doc.add(new Paragraph(" "));
        PdfPTable table = new PdfPTable(header.length);
        table.setWidthPercentage(100);
        for (String h : header) table.addCell(h);
        for (String[] row : rows) {
            for (int i = 0; i < header.length; i++) table.addCell(i < row.length && row[i] != null ? row[i] : "");
        }
        doc.add(table);
        doc.close();
        return out.toByteArray();
    }
}
