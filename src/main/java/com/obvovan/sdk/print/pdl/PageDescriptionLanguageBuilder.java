package com.obvovan.sdk.print.pdl;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.print.PrintParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Builds the print data of page images as a series of PrintDataBlocks, handed over one by one as
 * they are made, so a job can send each while the next is built.
 */
public abstract class PageDescriptionLanguageBuilder {
    private final Printer mPrinter;
    private final Callback mCallback;
    private volatile boolean mCanceled = false;

    public PageDescriptionLanguageBuilder(Printer printer, Callback callback) {
        mPrinter = printer;
        mCallback = callback;
    }

    public void buildDataBlocks(PrintParameters params, List<File> printFiles, File tmpDir,
                                PrintDataBlockCreateCallback callback) throws IOException, OutOfMemoryException {
        buildDataBlocksInternal(mPrinter, params, printFiles, tmpDir, callback);
    }

    public abstract void buildDataBlocksInternal(Printer printer, PrintParameters params, List<File> printFiles,
            File tmpDir, PrintDataBlockCreateCallback callback) throws IOException, OutOfMemoryException;

    public void cancel() {
        mCanceled = true;
    }

    protected boolean isCanceled() {
        return mCanceled;
    }

    /** Creation progress, 0 to 100. */
    protected void notifyCreationProgress(int progress) {
        mCallback.onUpdateProcessProgress(progress);
    }

    /** One page made ready to print: its data file, resolution and size in dots. */
    public static class PrintableData {
        public File mDataPath;
        public int mDpi;
        public int mWidth;
        public int mHeight;
    }

    /** Receives the blocks; the cancel block is sent instead of the rest when the job is cancelled. */
    public interface PrintDataBlockCreateCallback {
        void OnDataBlockCreated(PrintDataBlock block);

        void OnCancelBlockCreated(PrintDataBlock block);
    }

    /** Commands that start or end the job. */
    public static class PrintDataBlockJob extends PrintDataBlock {
        public PrintDataBlockJob(byte[] command, boolean cancel) {
            super(command, cancel);
        }
    }

    /** Commands that end a cancelled job. */
    public static class PrintDataBlockCancel extends PrintDataBlock {
        public PrintDataBlockCancel(byte[] command, boolean cancel) {
            super(command, cancel);
        }
    }

    /** Commands that separate one copy from the next. */
    public static class PrintDataBlockCopySeparate extends PrintDataBlock {
        public PrintDataBlockCopySeparate(byte[] command) {
            super(command, false);
        }
    }

    /** A page: its start commands, its data file, its end commands. */
    public static class PrintDataBlockPage extends PrintDataBlock {
        private final byte[] mPageEnd;
        private final File mData;

        public PrintDataBlockPage(byte[] pageStart, byte[] pageEnd, File data) {
            super(pageStart, false);
            mPageEnd = pageEnd;
            mData = data;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            super.writeTo(out);
            try (InputStream in = new FileInputStream(mData)) {
                in.transferTo(out);
            }
            out.write(mPageEnd);
        }
    }
}
