/*
 * Stand-in for android-pdf-viewer's OnRenderListener (see PDFView).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
