/*
 * Prints a list of image files on a PJ-series printer through the `Printer` class of the ptouch
 * SDK. `bind` must run before `commit`: it takes the PJ printer model and capabilities from the
 * connector and builds `mMyPrinter` with a Bluetooth or network port. `commit` checks Bluetooth
 * and the parameters, then converts each input file to a PNG in a cache folder. It then copies the
 * job parameters into `PrinterInfo` through the `convert` overloads and sends each PNG in turn
 * with `printFile`. Progress pings go to a `ProgressInterpolator`, and the cache folder is cleared
 * however `commit` ends.
 */
package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterCase;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.sdk.print.pdl.PrintImageUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PJSeriesPrintJob extends PrintJob {
    private static final int JPG_QUALITY = 100;

    /**
     * Job settings; `createPrintableData` may rewrite them while decoding, so later files and the
     * `PrinterInfo` settings see those changes.
     */
    private PJPrintParameters mParameters = null;

    private static final String FILE_PRE = "temp";
    private static final String FILE_TYPE = ".png";

    /**
     * Set by `bind` from the connector; its model and capabilities are read in `bind` and
     * `commit`.
     */
    private PJPrinter mPrinter = null;

    /**
     * Input files, converted in list order, which is also the page order of the job.
     */
    private List<File> mData = null;
    /**
     * SDK printer built by `bind`; `commit` fails with a `NullPointerException` if `bind` was
     * never called or returned false.
     */
    private Printer mMyPrinter = null;

    private Context mContext;
    private Job.ProgressInterpolator mProgressInterpolator;

    public PJSeriesPrintJob(PJPrintParameters parameters, Context context, List<File> fileUris, Callback callback) throws InvalidJobParametersException {
        super(parameters,context,fileUris,callback);
        mContext = context;
        mParameters = parameters;
        mData = fileUris;
        mProgressInterpolator = new Job.ProgressInterpolator(callback);
    }

    @Override
    public void cancel() {

    }

    /**
     * Runs the whole job on the calling thread. It returns `SuccessJob`, a validation error, or
     * `ErrorJob` once a print or conversion error has been reported through `updateStatus`.
     */
    @Override
    public JobState commit() {
        File cacheFile = null;

        try {
            PrinterInfo printInfo = mMyPrinter.getPrinterInfo();

            // `bind` sets an empty IP address only for Bluetooth connectors, so this branch
            // rechecks that the adapter is still present and on.
            if (printInfo.ipAddress.equals("")) {
                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

                if (bluetooth == null || !bluetooth.isEnabled()) {
                    updateStatus(PrintState.ErrorPrintConnectionFailure);
                    return JobState.ErrorJobConnectionFailure;
                }
            }

            // Capability parameter check
            if (!verify(mPrinter.capabilities, mParameters)) {
                updateStatus(PrintState.ErrorPrintNoSupportedParameter);
                return JobState.ErrorJobParameterInvalid;
            }

            // The requested roll case must be one the printer reports, in addition to the general
            // capability check above.
            if(!mPrinter.capabilities.printerCase.contains(mParameters.printerCase)) {
                updateStatus(PrintState.ErrorPrintNoSupportedParameter);
                return JobState.ErrorJobParameterInvalid;
            }

            // All temporary PNGs go into this folder, which the `finally` block clears on every
            // exit path.
            cacheFile = createCacheFolder(mContext.getCacheDir());

            List<String> pathList = new ArrayList<>();

            // Convert the input files to printable PNG files
            for (int i = 0; i < mData.size(); ++i) {
                // A file that fails to decode raises `IOException` here, which is reported below
                // as `ErrorESNoDefine`.
                pathList.add(createPrintableData(mParameters,mData.get(i), cacheFile));

                mProgressInterpolator.onNotifyProcessAlive();
            }

            //Job start
            //parameter set
            printInfo.halftone = convert(mParameters.halftone);
            printInfo.pjFeedMode = convert(mParameters.feedMode);
            printInfo.printMode = convert(mParameters.scale);
            printInfo.valign = convert(mParameters.vAlignment);
            printInfo.align = convert(mParameters.hAlignment);
            printInfo.paperSize = convert(mParameters.paperSize);
            printInfo.rollPrinterCase = convert(mParameters.printerCase);
            printInfo.pjDensity = mParameters.density;

            printInfo.skipStatusCheck = true;

            //Uncollated copies are left to the printer; collated copies repeat the page list
            if (mParameters.copyCount > 1 && mParameters.collate == PrintCollate.OFF) {
                printInfo.numberOfCopies = mParameters.copyCount;
            } else {
                printInfo.numberOfCopies = 1;

                // For example, with 2 pages, copyCount 3 and collation on, the list becomes a, b,
                // a, b, a, b, and the printer is asked for 1 copy of each.
                if (mParameters.copyCount > 1) {
                    int pageCount = pathList.size();

                    for (int i = 1; i < mParameters.copyCount; ++i) {
                        for (int j = 0; j < pageCount; ++j) {
                            pathList.add(pathList.get(j));
                        }
                    }
                }
            }

            // The settings must be pushed with `setPrinterInfo` before the first `printFile` call,
            // because `printFile` uses the printer's current info.
            printInfo.workPath = ESPrintUtil.getWorkPath(mContext);

            mMyPrinter.setPrinterInfo(printInfo);

            int count = pathList.size();
            int index = (int)(100 / count);
            for (int i = 0; i < count; ++i) {
                mProgressInterpolator.onNotifyProcessAlive();

                String path = pathList.get(i);
                // Each path is a separate print call, so a failure stops the job after the pages
                // already sent.
                PrinterInfo.ErrorCode code = mMyPrinter.printFile(path).errorCode;

                if (code != PrinterInfo.ErrorCode.ERROR_NONE) {
                    PrintState processState;
                    switch (code) {
                        case ERROR_CONNECT_SOCKET_FAILED:
                            processState = PrintState.ErrorESConnectionFailure;
                            break;
                        case ERROR_BROTHER_PRINTER_NOT_FOUND:
                            processState = PrintState.ErrorESConnectionFailure;
                            break;
                        case ERROR_COMMUNICATION_ERROR:
                            processState = PrintState.ErrorESConnectionFailure;
                            break;
                        case ERROR_OUT_OF_MEMORY:
                            processState = PrintState.ErrorESOutOfMemory;
                            break;
                        case ERROR_OVERHEAT:
                            processState = PrintState.ErrorESOverHeat;
                            break;
                        case ERROR_PAPER_EMPTY:
                            processState = PrintState.ErrorESPaperEmpty;
                            break;
                        case ERROR_NO_SD_CARD:
                            processState = PrintState.ErrorESNoSdCard;
                            break;
                        default:
                            processState = PrintState.ErrorESNoDefine;
                            break;
                    }

                    updateStatus(processState);

                    // The status is already reported, so the catch below must not overwrite it
                    // with `ErrorESNoDefine`.
                    throw new JobExecuteException();
                }

                mProgressInterpolator.onNotifyProcessAlive();
            }

            //finish if success
            updateStatus(PrintState.Success);

            return JobState.SuccessJob;
        }
        catch (RuntimeException re) {
            re.printStackTrace();
            throw re;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Checked exceptions other than `JobExecuteException` have no status yet, so they are
            // reported generically, and the method falls through to `ErrorJob`.
            if (!(e instanceof JobExecuteException)) {
                updateStatus(PrintState.ErrorESNoDefine);
            }
        }
        finally {
            if (cacheFile != null) {
                clearFolder(cacheFile);
            }
        }

        return JobState.ErrorJob;
    }

    /**
     * Maps the halftone setting: `Threshold` and `ErrorDiffusion` map to their SDK values, and any
     * other value maps to pattern dither.
     */
    @SuppressFBWarnings("UPM_UNCALLED_PRIVATE_METHOD")
    private PrinterInfo.Halftone convert(PrintHalftone value)
    {
        PrinterInfo.Halftone ret = PrinterInfo.Halftone.PATTERNDITHER;

        switch (value) {
            case Threshold:
                ret = PrinterInfo.Halftone.THRESHOLD;
                break;
            case ErrorDiffusion:
                ret = PrinterInfo.Halftone.ERRORDIFFUSION;
                break;
        }

        return ret;
    }

    /**
     * Decodes one input image, fits it to the printable area in pixels and writes it as a
     * temporary PNG in `cacheFile`, returning its absolute path. Out-of-memory errors during this
     * work become `OutOfMemoryException`.
     */
    private String createPrintableData(PrintParameters parameters, File inputFile, File cacheFile) throws IOException, OutOfMemoryException {
        Bitmap source = null;

        try {
            File targetFile = File.createTempFile(FILE_PRE, FILE_TYPE, cacheFile);

            // Uses the larger of the two resolution axes, so 300x300 gives 300 and 200x300 gives
            // 300.
            final int dpi = Math.max(parameters.resolution.width, parameters.resolution.height);
            final MediaSize paperSize = parameters.paperSize;
            final PrintMargin margin = parameters.margin;

            PrintMargin.PrintableArea printableArea = margin.getPrintableArea(paperSize, PrinterModelType.PRINT_MOBILE_PJ);

            double width = printableArea.width;
            double height = printableArea.height;

            // In pixels
            final double suggestedWidth = width * dpi;
            // For example, a printable width of 8 at 300 gives 2400 pixels; the cast to int below
            // truncates any fraction.
            final double suggestedHeight = height * dpi;

            PrintImageUtil.DecodedBitmap decodedBitmap = PrintImageUtil.decodeFileToDecodedBitmap(inputFile.getPath(), parameters);

            if (decodedBitmap != null && decodedBitmap.bitmap != null) {
                source = decodedBitmap.bitmap;
            } else {
                // A missing decoder result or bitmap is treated as an unreadable file.
                throw new IOException();
            }

            Bitmap original = source;

            // May change `parameters`, which is the job's shared parameter object, before the
            // printable bitmap is built from them.
            if (decodedBitmap.needRescalingToAdjust()) {
                decodedBitmap.updatePrintParametersWithDecodedInformation(parameters);
            }

            source = PrintImageUtil.createPrintableBitmap(original, (int) suggestedWidth, (int) suggestedHeight, new PrintImageUtil.PrintImageParameters(parameters));

            // The decoded bitmap is no longer needed once the printable copy exists; `source` now
            // holds the new bitmap and is recycled in `finally`.
            if (!original.isRecycled()) {
                original.recycle();
            }

            FileOutputStream outputStream = new FileOutputStream(targetFile);
            try {
                source.compress(Bitmap.CompressFormat.PNG, JPG_QUALITY, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            return targetFile.getAbsolutePath();
        } catch (OutOfMemoryError error) {
            throw new OutOfMemoryException();
        } finally {
            if (source != null) {
                source.recycle();
            }
        }
    }

    /**
     * Takes the PJ printer from the connector's "IPJPrinter" interface and creates a fresh
     * `Printer` for its model. It returns false for a null connector or one without that
     * interface.
     */
    @Override
    public boolean bind(IConnector connector) {
        if (connector != null) {
            IUnknown unknown = connector.queryInterface("IPJPrinter");

            if (unknown != null) {
                mPrinter = ((IPJPrinter) unknown).getPJPrinter();

                String identifier = (String) connector.getConnectorIdentifier();

                mMyPrinter = new Printer();

                PrinterInfo printInfo = mMyPrinter.getPrinterInfo();
                printInfo.printerModel = mPrinter.model.value;

                if (connector instanceof PJSeriesConnector) {
                    BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

                    if (bluetooth != null && bluetooth.isEnabled()) {
                        mMyPrinter.setBluetooth(bluetooth);
                    }
                    else{
                        // The binding still succeeds, and `commit` checks the adapter again before
                        // printing.
                        updateStatus(PrintState.ErrorPrintConnectionFailure);
                    }

                    printInfo.macAddress = identifier;
                    printInfo.port = PrinterInfo.Port.BLUETOOTH;
                    // The empty IP address marks the Bluetooth port for `commit`.
                    printInfo.ipAddress = "";
                }
                else if (connector instanceof PJSeriesNetConnector) {
                    // Every "0x" substring is removed from the connector's MAC address before it
                    // is stored.
                    printInfo.macAddress = ((PJSeriesNetConnector) connector).getMacAddress().replaceAll("0x","");
                    printInfo.ipAddress = identifier;
                    printInfo.port = PrinterInfo.Port.NET;
                }

                mMyPrinter.setPrinterInfo(printInfo);

                return true;
            }
        }

        return false;
    }

    /**
     * Maps `EndOfPage`, `FixedPage` and `Free` to their SDK feed modes, and any other value to
     * end-of-page retract.
     */
    private PrinterInfo.PjFeedMode convert(PrintFeedMode value)
    {
        PrinterInfo.PjFeedMode ret = PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGERETRACT;

        switch (value) {
            case EndOfPage:
                ret = PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGE;
                break;
            case FixedPage:
                ret = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;
                break;
            case Free:
                ret = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FREE;
                break;
        }

        return ret;
    }

    /**
     * Only `NoScaling` prints at original size; every other scale becomes fit to page.
     */
    private PrinterInfo.PrintMode convert(PrintScale value)
    {
        PrinterInfo.PrintMode ret = PrinterInfo.PrintMode.FIT_TO_PAGE;

        if (value == PrintScale.NoScaling) {
            ret = PrinterInfo.PrintMode.ORIGINAL;
        }

        return ret;
    }

    /**
     * Any value other than `TOP` or `BOTTOM`, including `CENTER`, maps to `MIDDLE`.
     */
    private PrinterInfo.VAlign convert(VerticalAlignment value)
    {
        PrinterInfo.VAlign ret = PrinterInfo.VAlign.MIDDLE;

        switch (value) {
            case TOP:
                ret = PrinterInfo.VAlign.TOP;
                break;
            case BOTTOM:
                ret = PrinterInfo.VAlign.BOTTOM;
                break;
        }

        return ret;
    }

    /**
     * Any value other than `LEFT` or `RIGHT` maps to `CENTER`.
     */
    private PrinterInfo.Align convert(HorizontalAlignment value)
    {
        PrinterInfo.Align ret = PrinterInfo.Align.CENTER;

        switch (value) {
            case LEFT:
                ret = PrinterInfo.Align.LEFT;
                break;
            case RIGHT:
                ret = PrinterInfo.Align.RIGHT;
                break;
        }

        return ret;
    }

    /**
     * Only `A4` and `Letter` have their own mapping; every other media size is sent as `LEGAL`.
     */
    private PrinterInfo.PaperSize convert(MediaSize value)
    {
        PrinterInfo.PaperSize ret = PrinterInfo.PaperSize.LEGAL;

        switch (value) {
            case A4:
                ret = PrinterInfo.PaperSize.A4;
                break;
            case Letter:
                ret = PrinterInfo.PaperSize.LETTER;
                break;
        }

        return ret;
    }

    /**
     * Any value other than the two roll-case-on values turns the roll case off.
     */
    private PrinterInfo.PjRollCase convert(PrinterCase value)
    {
        PrinterInfo.PjRollCase ret = PrinterInfo.PjRollCase.PJ_ROLLCASE_OFF;

        switch (value) {
            case RollCaseOn:
                ret = PrinterInfo.PjRollCase.PJ_ROLLCASE_ON;
                break;
            case RollCaseOnWithAnticurl:
                ret = PrinterInfo.PjRollCase.PJ_ROLLCASE_WITH_ANTICURL;
                break;
        }

        return ret;
    }
}
