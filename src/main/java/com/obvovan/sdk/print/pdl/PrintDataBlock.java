package com.obvovan.sdk.print.pdl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One piece of print data a PageDescriptionLanguageBuilder makes: command bytes, or a page (its
 * start commands, its data file and its end commands).
 */
public abstract class PrintDataBlock {
    private final byte[] mCommand;
    private final boolean mCancel;

    protected PrintDataBlock(byte[] command, boolean cancel) {
        mCommand = command;
        mCancel = cancel;
    }

    /** True for the block that ends a cancelled job. */
    public boolean isCancel() {
        return mCancel;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(mCommand);
    }
}
