/*
 * Stand-in for com.github.barteksc:android-pdf-viewer's PDFView (a renderer, not served): a plain
 * View that reads the document with PDFBox and reports its page count and first page size; it
 * draws no pages.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
    private float zoom = 1f;
    private PointF zoomCenter = null;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void zoomCenteredTo(float zoom, PointF pivot) {
        this.zoom = zoom;
        this.zoomCenter = pivot;
    }

    public class Configurator {
        private final File file;
        private OnRenderListener onRenderListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        /**
         * Reads the file on the calling thread and calls onInitiallyRendered before returning,
         * drawing no pages; the library loads in the background and renders them.
         */
        public void load() {
            try (PDDocument document = Loader.loadPDF(file)) {
                PDRectangle page = document.getPage(0).getMediaBox();
                if (onRenderListener != null) {
                    onRenderListener.onInitiallyRendered(document.getNumberOfPages(), page.getWidth(), page.getHeight());
                }
            } catch (IOException e) {
                Log.e("PDFView", "load: " + e);
            }
        }
    }
}
