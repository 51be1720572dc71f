/*
 * Turns page image files into print data and sends it over a socket opened through the connector
 * that bind keeps, so bind must return true before commit runs. commit picks the page description
 * language from the printer's PDL, checks the parameters against the printer's capabilities,
 * builds the data into a fresh cache folder, then streams it to the raw port or spools it to a
 * file for an LPD job; the folder is deleted on every exit. cancel may come from another thread:
 * it sets a volatile flag that commit checks between steps and stops the language object. Progress
 * runs 0 to 50 while building, 50 to 99 while sending, and 100 only on success.
 */
package com.obvovan.sdk.print;

import android.content.Context;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.socket.ISocket;
import com.obvovan.sdk.common.socket.ISocketConnector;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.SocketClient;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.print.pdl.PDLJpeg;
import com.obvovan.sdk.print.pdl.PDLPcl;
import com.obvovan.sdk.print.pdl.PageDescriptionLanguage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Prints page image files on an office printer reached through a socket connector: commit builds
 * the print data in the printer's page description language (PDLJpeg for the JPEG languages,
 * PDLPcl for PCL) and sends it to the raw print port (9100) or, when that cannot be opened, to the
 * LPD queue (515). The label printers' jobs extend it for getStatus and the helpers below.
 */
public class PrintJob extends Job {
    /**
     * Matches the 8 KiB buffer that PageDescriptionLanguage.read requires.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Queue name sent in the LPD receive command; LPD_HOST and LPD_USER fill the control file, and
     * LPD_HOST also ends the job's file names.
     */
    private static final String LPD_QUEUE = "lp";
    private static final String LPD_HOST = "android";
    private static final String LPD_USER = "android";

    private final PrintParameters mParameters;
    private final Context mContext;
    private final List<File> mFiles;
    private final ProgressInterpolator mProgressInterpolator;
    private ISocketConnector mConnector;
    /**
     * Starts as a failure, so a job whose commit never finishes still reports an error; volatile
     * because getStatus may be read from another thread.
     */
    private volatile PrintState mStatus = PrintState.ErrorPrint;
    private volatile boolean mCancel = false;
    /**
     * Null until commit picks a language; volatile so that cancel on another thread sees the
     * object commit stored.
     */
    private volatile PageDescriptionLanguage mPageDescription;

    public PrintJob(PrintParameters parameters, Context context, List<File> files, Callback callback)
            throws InvalidJobParametersException {
        super();
        // Any null argument or an empty file list is refused here, so commit always has at least
        // one page to build.
        if (parameters == null || context == null || files == null || files.isEmpty() || callback == null) {
            throw new InvalidJobParametersException();
        }
        mParameters = parameters;
        mContext = context;
        mFiles = files;
        mProgressInterpolator = new ProgressInterpolator(callback);
    }

    public PrintState getStatus() {
        return mStatus;
    }

    protected void updateStatus(PrintState status) {
        mStatus = status;
    }

    /**
     * True when the printer takes the job's paper size, colour and duplex setting.
     */
    protected boolean verify(PrintCapabilities capabilities, PrintParameters parameters) {
        // All three must be listed; for example, a duplex setting missing from duplices makes
        // commit return ErrorJobParameterInvalid.
        return capabilities.paperSizes.contains(parameters.paperSize)
                && capabilities.colorTypes.contains(parameters.color)
                && capabilities.duplices.contains(parameters.duplex);
    }

    /**
     * A new, empty folder of its own for the job's files, in cacheDirectory.
     */
    protected File createCacheFolder(File cacheDirectory) throws IOException {
        File folder = new File(cacheDirectory, "print" + System.nanoTime());
        // mkdirs returns false when the folder already exists as well, so a folder is never shared
        // with another job.
        if (!folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        return folder;
    }

    /**
     * Deletes folder with everything in it.
     */
    protected void clearFolder(File folder) {
        // listFiles gives null when folder is not a readable directory; then only the final delete
        // is tried, and failed deletes are ignored.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearFolder(file);
                } else {
                    file.delete();
                }
            }
        }
        folder.delete();
    }

    @Override
    public boolean bind(IConnector connector) {
        // commit reads mConnector without a check, so it relies on this having returned true.
        IUnknown unknown = connector.queryInterface("ISocketConnector");
        if (unknown == null) {
            return false;
        }
        mConnector = (ISocketConnector) unknown;
        return true;
    }

    @Override
    public JobState commit() {
        File cacheFolder = null;
        try {
            Printer printer = mConnector.getDevice().printer;
            PageDescriptionLanguage pageDescription = createPageDescriptionLanguage(printer);
            if (pageDescription == null || !verify(printer.capabilities, mParameters)) {
                updateStatus(PrintState.ErrorPrintNoSupportedParameter);
                return JobState.ErrorJobParameterInvalid;
            }
            // Stored before the flag is checked: a cancel that came earlier is applied on the next
            // line, and a later one reaches this object through cancel().
            mPageDescription = pageDescription;
            if (mCancel) {
                pageDescription.cancel();
            }
            cacheFolder = createCacheFolder(mContext.getCacheDir());
            // Building the data is the first half of the progress, sending it the second.
            mProgressInterpolator.startInterpolateProgressCountUntil(10);
            pageDescription.create(mParameters, mFiles, cacheFolder);
            // Creation stops early when isCreationCancelled is true; this check keeps such partial
            // data from being sent.
            if (mCancel) {
                updateStatus(PrintState.ErrorPrintCancelJob);
                return JobState.ErrorJobCancel;
            }
            mProgressInterpolator.onUpdateProcessProgress(50);

            SocketClient client = new PrintSocketClient(SocketClient.SocketType.Port9100);
            // A null socket means the raw port could not be opened, so the LPD queue is tried
            // next.
            ISocket socket = mConnector.createConnectionSocket(client);
            if (socket == null) {
                client = new PrintSocketClient(SocketClient.SocketType.LPR);
                socket = mConnector.createConnectionSocket(client);
            }
            // Also false for null, so failure on both ports ends as a connection failure.
            if (!(socket instanceof Socket)) {
                updateStatus(PrintState.ErrorPrintConnectionFailure);
                return JobState.ErrorJobConnectionFailure;
            }
            // The socket is closed after sending, including when an exception is thrown.
            try (Socket connection = (Socket) socket) {
                if (client.getType() == SocketClient.SocketType.Port9100) {
                    send(pageDescription, connection.getOutputStream());
                } else {
                    // The LPD data file command carries the byte count, so the data is spooled
                    // first to learn its length; the finally removes the spool with the folder.
                    File spool = new File(cacheFolder, "job.prn");
                    try (OutputStream out = new FileOutputStream(spool)) {
                        send(pageDescription, out);
                    }
                    sendLpdJob(connection, spool);
                }
            }
            // A cancel during sending makes read end the data with the job trailer and send return
            // normally, so the cancel is only seen here.
            if (mCancel) {
                updateStatus(PrintState.ErrorPrintCancelJob);
                return JobState.ErrorJobCancel;
            }
            mProgressInterpolator.onUpdateProcessProgress(100);
            updateStatus(PrintState.Success);
            return JobState.SuccessJob;
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } catch (SocketTimeoutException e) {
            updateStatus(PrintState.ErrorPrintWithSocketTimeOut);
        } catch (IOException e) {
            // An I/O failure after cancel is reported as a cancelled job.
            updateStatus(mCancel ? PrintState.ErrorPrintCancelJob : PrintState.ErrorPrintWithIOException);
        } catch (OutOfMemoryException e) {
            updateStatus(PrintState.ErrorPrint);
        } finally {
            if (cacheFolder != null) {
                clearFolder(cacheFolder);
            }
        }
        // Reached only through the catch branches that do not rethrow.
        return mCancel ? JobState.ErrorJobCancel : JobState.ErrorJob;
    }

    @Override
    public void cancel() {
        // The flag is set first so commit sees it even if the language object is not yet stored.
        mCancel = true;
        PageDescriptionLanguage pageDescription = mPageDescription;
        if (pageDescription != null) {
            pageDescription.cancel();
        }
    }

    private PageDescriptionLanguage createPageDescriptionLanguage(Printer printer) {
        PageDescriptionLanguage.PDLCreateCallback callback = new PageDescriptionLanguage.PDLCreateCallback() {
            @Override
            public void onCreationProgress(int progress) {
                // Creation reports 0 to 100 and fills the first half of the job's progress; for
                // example 60 becomes 30.
                mProgressInterpolator.onUpdateProcessProgress(progress / 2);
            }

            @Override
            public boolean isCreationCancelled() {
                return mCancel;
            }
        };
        // Without a known PDL, or for PostScript, no language is made and commit reports an
        // unsupported parameter.
        if (printer == null || printer.printerPDL == null || printer.printerPDL == PrinterPDL.PostScript) {
            return null;
        }
        // Only this PDL uses PCL; every other non-PostScript PDL gets the JPEG language.
        if (printer.printerPDL == PrinterPDL.PCL_BrotherMonochrome) {
            return new PDLPcl(printer, callback);
        }
        return new PDLJpeg(printer, callback);
    }

    /**
     * Copies the print data to out. It ends when read gives nothing twice in a row (once may only
     * be an empty job trailer between copies).
     */
    private void send(PageDescriptionLanguage pageDescription, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        // At least 1, so the progress division below cannot divide by zero when the length is 0.
        long total = Math.max(pageDescription.length(), 1);
        long sent = 0;
        int empty = 0;
        while (empty < 2) {
            int length = pageDescription.read(buffer, 0, buffer.length);
            if (length > 0) {
                out.write(buffer, 0, length);
                sent += length;
                empty = 0;
                // Capped at 99 so 100 comes only from commit's success path; for example, total
                // 100000 and sent 40000 give 50 + 20 = 70.
                mProgressInterpolator.onUpdateProcessProgress((int) (50 + Math.min(49, sent * 50 / total)));
            } else {
                empty++;
            }
        }
        out.flush();
    }

    /**
     * RFC 1179 "receive a printer job": the control file, then the data file; each command and
     * file is acknowledged with a zero byte.
     */
    private void sendLpdJob(Socket socket, File data) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        // Three-digit random job number followed by the host, for example 42 gives "042android";
        // it names both the control file (cfA) and the data file (dfA).
        String name = String.format(Locale.US, "%03d%s", new Random().nextInt(1000), LPD_HOST);
        // Control file lines per RFC 1179: H host, P user, l print the data file as it is, U
        // delete it after printing.
        byte[] control = ("H" + LPD_HOST + "\nP" + LPD_USER + "\nldfA" + name + "\nUdfA" + name + "\n")
                .getBytes(StandardCharsets.US_ASCII);
        // Command 2 opens the queue; subcommands 2 and 3 then announce the control file and data
        // file with their byte counts, each before its file is sent.
        lpdCommand(in, out, "\002" + LPD_QUEUE + "\n");
        lpdCommand(in, out, "\002" + control.length + " cfA" + name + "\n");
        lpdFile(in, out, new ByteArrayInputStream(control));
        lpdCommand(in, out, "\003" + data.length() + " dfA" + name + "\n");
        lpdFile(in, out, new FileInputStream(data));
    }

    private static void lpdCommand(InputStream in, OutputStream out, String command) throws IOException {
        out.write(command.getBytes(StandardCharsets.US_ASCII));
        out.flush();
        // read returns -1 on a closed stream, which also counts as a refusal.
        if (in.read() != 0) {
            throw new IOException("LPD queue refused " + command.trim());
        }
    }

    private static void lpdFile(InputStream in, OutputStream out, InputStream file) throws IOException {
        try (InputStream source = file) {
            source.transferTo(out);
        }
        // The zero byte after the file content marks its end, as RFC 1179 requires before the
        // queue acknowledges.
        out.write(0);
        out.flush();
        if (in.read() != 0) {
            throw new IOException("LPD queue refused the file");
        }
    }

    /**
     * The print socket client: its type picks the raw port or the LPD queue.
     */
    private static class PrintSocketClient extends SocketClient {
        /**
         * Fixed at construction; commit reads it back to choose between the raw send and the LPD
         * job.
         */
        private final SocketType mType;

        PrintSocketClient(SocketType type) {
            mType = type;
        }

        @Override
        public SocketType getType() {
            return mType;
        }
    }
}
