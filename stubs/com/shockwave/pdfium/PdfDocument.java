// Stand-in for pdfium's document handle: the open file and page 0's size in points.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

public class PdfDocument {
    ParcelFileDescriptor parcelFileDescriptor;
    int pageWidth;
    int pageHeight;
}
