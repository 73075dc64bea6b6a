// Stand-in for the pdfium PDF renderer (native code, not available here): reads page 0's size from the file's first MediaBox and draws nothing into the bitmap.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final String NUMBER = "([-+]?[0-9]*\\.?[0-9]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*" + NUMBER + "\\s+" + NUMBER + "\\s+" + NUMBER + "\\s+" + NUMBER + "\\s*\\]");

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        if (fd == null) {
            throw new IOException("no file");
        }
        // The stream is not closed: that would close fd, which closeDocument closes.
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), "ISO-8859-1");
        if (!text.startsWith("%PDF")) {
            throw new IOException("not a PDF");
        }
        Matcher m = MEDIA_BOX.matcher(text);
        if (!m.find()) {
            throw new IOException("no MediaBox");
        }
        PdfDocument document = new PdfDocument();
        document.parcelFileDescriptor = fd;
        document.pageWidth = (int) (Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)));
        document.pageHeight = (int) (Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)));
        return document;
    }

    // There is no native page; the index is returned in place of a page pointer.
    public long openPage(PdfDocument document, int pageIndex) {
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument document, int index) {
        return document.pageWidth;
    }

    public int getPageHeightPoint(PdfDocument document, int index) {
        return document.pageHeight;
    }

    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY) {
    }

    public void closeDocument(PdfDocument document) throws IOException {
        document.parcelFileDescriptor.close();
    }
}
