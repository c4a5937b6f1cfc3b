/*
 * Opens a PDF with pdfbox-android inside build() and renders its pages to bitmaps. The constructor
 * reports the result at once, on the calling thread, through whichever listener was set. After a
 * failed open, or after recycle(), pageCount() returns 0, so adapters that size themselves from it
 * show nothing.
 */
package com.syrazo.pdf;

import android.content.Context;
import android.graphics.Bitmap;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

/**
 * An open PDF document (through pdfbox-android) that renders its pages to bitmaps. build()
 * opens the file at once and tells one of the listeners how that went; a file that does not
 * open gives a manager with no pages.
 */
public class PDFManager {

    public interface OnOpenErrorListener {
        void onError(Throwable err);
    }

    public interface OnOpenSuccessListener {
        void onSuccess();
    }

    private PDDocument document;
    private PDFRenderer renderer;

    private PDFManager(Builder builder) {
        try {
            // The resource loader must be set up before pdfbox loads a document. The application
            // context is used so the activity itself is not kept.
            PDFBoxResourceLoader.init(builder.context.getApplicationContext());
            document = PDDocument.load(builder.file);
            renderer = new PDFRenderer(document);
        } catch (Exception e) {
            if (builder.onOpenErrorListener != null)
                builder.onOpenErrorListener.onError(e);
            return;
        }
        if (builder.onOpenSuccessListener != null)
            builder.onOpenSuccessListener.onSuccess();
    }

    public int pageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    /**
     * Renders the zero-based page scaled to width pixels.
     */
    public Bitmap renderPage(int page, int width) throws IOException {
        // The scale is the target width over the page's media box width in points. A 540 pt page
        // asked for at 1080 px gives scale 2.0. This needs a successful open, and the page index
        // must lie in 0 to pageCount() - 1.
        return renderer.renderImage(page, width / document.getPage(page).getMediaBox().getWidth());
    }

    public void recycle() {
        try {
            if (document != null)
                document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared even when close fails, so pageCount() then reports 0.
        document = null;
    }

    public static class Builder {
        private final Context context;
        private File file;
        private OnOpenErrorListener onOpenErrorListener;
        private OnOpenSuccessListener onOpenSuccessListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder pdfFromFile(File file) {
            this.file = file;
            return this;
        }

        public Builder setOnOpenErrorListener(OnOpenErrorListener listener) {
            onOpenErrorListener = listener;
            return this;
        }

        public Builder setOnOpenSuccessListener(OnOpenSuccessListener listener) {
            onOpenSuccessListener = listener;
            return this;
        }

        /**
         * Listeners must be set before this call, because the file opens and the listeners fire
         * inside it.
         */
        public PDFManager build() {
            return new PDFManager(this);
        }
    }
}
