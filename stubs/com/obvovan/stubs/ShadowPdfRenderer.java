/*
 * Stands in for Android's PDF renderer android.graphics.pdf.PdfRenderer (its native pdfium part has
 * no working Robolectric implementation), as a Robolectric shadow of the members
 * com.obvovan.pdfrasterizer.PdfRasterizer calls: open a PDF from a file descriptor, count and open
 * its pages, render a page through a matrix into a Bitmap, close. Pages are drawn by Apache PDFBox:
 * page units are points (1/72 inch), as PdfRenderer's. A file that is not a PDF throws IOException,
 * as PdfRenderer's constructor does; closing the renderer closes its descriptor.
 * Register in robolectric.properties (with ShadowPdfRenderer.ShadowPage).
 */
package com.obvovan.stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        // The whole file from its start, whatever the descriptor's position.
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) channel.size());
        while (bytes.hasRemaining() && channel.read(bytes, bytes.position()) > 0) { }
        document = Loader.loadPDF(bytes.array());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[]{PdfRenderer.class, int.class},
                new Object[]{realRenderer, index});
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
        input.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer renderer;
        private PDPage page;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.renderer = Shadow.extract(renderer);
            this.page = this.renderer.document.getPage(index);
            this.index = index;
        }

        /** Width in points, as the page is shown (its rotation applied). */
        @Implementation
        protected int getWidth() {
            return (int) (page.getRotation() % 180 == 0 ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
        }

        @Implementation
        protected int getHeight() {
            return (int) (page.getRotation() % 180 == 0 ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
        }

        /** Draws the page over the bitmap's pixels, points mapped to pixels by transform (null: fitted), within destClip. */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            int width = destination.getWidth();
            int height = destination.getHeight();
            int[] pixels = new int[width * height];
            destination.getPixels(pixels, 0, width, 0, 0, width, height);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            Graphics2D graphics = image.createGraphics();
            if (destClip != null) {
                graphics.clip(new Rectangle(destClip.left, destClip.top, destClip.width(), destClip.height()));
            }
            if (transform == null) { // as Android: the page fills the clip, or the whole bitmap
                Rect box = destClip != null ? destClip : new Rect(0, 0, width, height);
                transform = new Matrix();
                transform.setScale(box.width() / (float) getWidth(), box.height() / (float) getHeight());
                transform.postTranslate(box.left, box.top);
            }
            float[] m = new float[9];
            transform.getValues(m);
            graphics.transform(new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X],
                    m[Matrix.MSCALE_Y], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]));
            graphics.setBackground(Color.WHITE);
            new PDFRenderer(renderer.document).renderPageToGraphics(index, graphics, 1, 1,
                    renderMode == PdfRenderer.Page.RENDER_MODE_FOR_PRINT ? RenderDestination.PRINT : RenderDestination.VIEW);
            graphics.dispose();
            image.getRGB(0, 0, width, height, pixels, 0, width);
            destination.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {
        }
    }
}
