/*
 * Opens a PDF read-only through a file descriptor and wraps Android's PdfRenderer. Callers read
 * the page count, render pages one at a time, and must call close to free both the renderer and
 * the descriptor.
 */
package com.melrizo.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

import api.ApiService;

/**
 * Renders the pages of a PDF file into bitmaps sized to the screen.
 */
public class PdfRenderer {
    private final Context context;
    private final ParcelFileDescriptor descriptor;
    private final android.graphics.pdf.PdfRenderer renderer;

    public PdfRenderer(Context context, ApiService schedulers, String path) throws IOException {
        this.context = context;
        this.descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        // If the platform renderer rejects the file, the descriptor is closed before rethrowing. A
        // failed constructor leaves no object whose close could free it.
        try {
            this.renderer = new android.graphics.pdf.PdfRenderer(descriptor);
        } catch (IOException | RuntimeException e) {
            descriptor.close();
            throw e;
        }
    }

    public int getPageCount() {
        return renderer.getPageCount();
    }

    /**
     * The page scaled to fit the longer screen side, on white.
     */
    public Bitmap renderPage(int index) {
        // Only one page may be open at a time; try-with-resources closes it before the next
        // render.
        try (android.graphics.pdf.PdfRenderer.Page page = renderer.openPage(index)) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: on a 1080x1920 screen with a 612x792 page, the scale is 1920/792, about
            // 2.42, giving a bitmap of about 1483x1920.
            float scale = Math.max(metrics.widthPixels, metrics.heightPixels)
                    / (float) Math.max(page.getWidth(), page.getHeight());
            // Math.max(1, ...) keeps each side at least one pixel, because createBitmap rejects
            // zero.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)),
                    Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
            // Parts the page doesn't paint keep the fill, so this gives a white background instead
            // of a transparent one.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, android.graphics.pdf.PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }

    public void close() throws IOException {
        // The renderer closes before the descriptor it reads from.
        renderer.close();
        descriptor.close();
    }
}
