package com.obvovan.sdk.print.pdl;

import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.print.PrintParameters;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The print data of a job in a printer's page description language. create builds it from the page
 * images; read then hands it out piece by piece, as a stream does, until it returns 0 twice in a
 * row. After cancel, read ends the data early with the language's job trailer.
 */
public abstract class PageDescriptionLanguage {

    /**
     * Follows and can stop the creation.
     */
    public interface PDLCreateCallback {
        /** Creation progress, 0 to 100. */
        void onCreationProgress(int progress);

        /** True when the creation should stop. */
        boolean isCreationCancelled();
    }

    private final Printer mPrinter;
    private final PDLCreateCallback mCallback;
    private volatile boolean mCanceled = false;

    public PageDescriptionLanguage(Printer printer, PDLCreateCallback callback) {
        mPrinter = printer;
        mCallback = callback;
    }

    /**
     * Builds the print data of the page image files, keeping what it makes in workDirectory.
     */
    public void create(PrintParameters parameters, List<File> files, File workDirectory)
            throws IOException, OutOfMemoryException {
        createPageDescriptionLanguageImpl(mPrinter, parameters, files, workDirectory);
        reset();
    }

    public void cancel() {
        mCanceled = true;
    }

    public abstract void createPageDescriptionLanguageImpl(Printer printer, PrintParameters parameters,
            List<File> files, File workDirectory) throws IOException, OutOfMemoryException;

    /** Size of the print data in bytes. */
    public abstract int length();

    /**
     * Puts the next piece of the print data at the start of buffer (which must hold 8 KiB).
     *
     * @return its length
     */
    public abstract int read(byte[] buffer, int offset, int maxLength) throws IOException;

    /** Starts reading from the beginning again. */
    public abstract void reset();

    protected boolean isCanceled() {
        return mCanceled;
    }

    protected boolean isCreationCancelled() {
        return mCanceled || (mCallback != null && mCallback.isCreationCancelled());
    }

    protected void notifyCreationProgress(int progress) {
        if (mCallback != null) {
            mCallback.onCreationProgress(progress);
        }
    }
}
