/*
 * Prints a list of PDF files on an RJ series mobile printer through the ptouch Printer engine.
 * bind() takes the RJPrinter from the connector and builds a Printer whose PrinterInfo holds the
 * model, the port and the Bluetooth or network address. commit() reads that same PrinterInfo back
 * and checks Bluetooth and the parameters. It then fills in the print settings and sends each page
 * inside a single startCommunication/endCommunication session. Progress goes to the callback
 * through the interpolator, and the first engine error is mapped onto a PrintState.
 */
package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.bluetooth.RJSeriesConnector;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.network.RJSeriesNetConnector;
import com.obvovan.sdk.print.PrintJob;

import java.io.File;
import java.util.List;

/**
 * Print job for RJ series printers. RJ printers get the PDF files themselves: every page of each
 * file is rendered and printed by the ptouch Printer. bind() must succeed before commit(), which
 * uses the printer objects bind() creates.
 */
public class RJSeriesPrintJob extends PrintJob {
    /**
     * Turns the paper's inch sizes into the whole millimetres the custom paper fields take.
     */
    private static final double MM_PER_INCH = 25.4;
    /**
     * Both printer fields stay null until bind() succeeds, and commit() dereferences both of them
     * without a check.
     */
    private RJPrinter mPrinter = null;
    private Printer mMyPrinter = null;
    private Context mContext;
    private RJPrintParameters mParameters;
    private List<File> mData;
    /**
     * Fed before each page so the callback hears from the job during long prints.
     */
    private Job.ProgressInterpolator mProgressInterpolator;

    /**
     * Keeps its own typed references to the parameters, context and files, because commit() reads
     * them after bind().
     */
    public RJSeriesPrintJob(RJPrintParameters parameters, Context context, List<File> data, Callback callback) throws InvalidJobParametersException {
        super(parameters, context, data, callback);
        this.mContext = context;
        this.mParameters = parameters;
        this.mData = data;
        mProgressInterpolator = new Job.ProgressInterpolator(callback);
    }

    @Override
    public boolean bind(IConnector connector) {
        // Returns false only for a null connector or one without the "IRJPrinter" interface. A
        // disabled Bluetooth adapter only updates the status; commit() checks it again.
        if (connector != null) {
            IUnknown iUnknown = connector.queryInterface("IRJPrinter");
            if (iUnknown != null) {
                mPrinter = ((IRJPrinter) iUnknown).getRJPrinter();
                // The Bluetooth address, or the IP address for the network connector.
                String identifier = (String) connector.getConnectorIdentifier();
                // Each successful bind() builds a new engine Printer, replacing one made by an
                // earlier bind().
                mMyPrinter = new Printer();
                PrinterInfo printInfo = mMyPrinter.getPrinterInfo();
                printInfo.printerModel = mPrinter.model.value;
                // The connector class decides the port. Any other connector leaves the port and
                // both addresses as getPrinterInfo() returned them.
                if (connector instanceof RJSeriesConnector) {
                    BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                    if (bluetooth != null && bluetooth.isEnabled()) {
                        mMyPrinter.setBluetooth(bluetooth);
                    } else {
                        updateStatus(PrintState.ErrorPrintConnectionFailure);
                    }
                    printInfo.macAddress = identifier;
                    printInfo.port = PrinterInfo.Port.BLUETOOTH;
                    // An empty ipAddress is what commit() reads as a Bluetooth binding.
                    printInfo.ipAddress = "";
                } else if (connector instanceof RJSeriesNetConnector) {
                    // Removes every "0x" from the MAC text, so a value written as "0x" followed by
                    // hex digits keeps only the digits.
                    printInfo.macAddress = ((RJSeriesNetConnector) connector).getMacAddress().replaceAll("0x", "");
                    printInfo.ipAddress = identifier;
                    printInfo.port = PrinterInfo.Port.NET;
                }
                // Writes the edited info back so commit() starts from this model, port and
                // address.
                mMyPrinter.setPrinterInfo(printInfo);
                return true;
            }
        }
        // A connector without the interface leaves mPrinter and mMyPrinter as they were.
        return false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public JobState commit() {
        // A RuntimeException is logged and rethrown to the caller. Any other exception ends the
        // job as ErrorJob.
        try {
            PrinterInfo printInfo = mMyPrinter.getPrinterInfo();

            // Bluetooth can be switched off between bind() and commit(), so it is checked again
            // before anything is sent.
            if (printInfo.ipAddress.equals("")) {
                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                if (bluetooth == null || !bluetooth.isEnabled()) {
                    updateStatus(PrintState.ErrorPrintConnectionFailure);
                    return JobState.ErrorJobConnectionFailure;
                }
            }

            // Parameters the printer's capabilities reject end the job before any connection is
            // opened.
            if (!verify(mPrinter.capabilities, mParameters)) {
                updateStatus(PrintState.ErrorPrintNoSupportedParameter);
                return JobState.ErrorJobParameterInvalid;
            }

            // Each convert() overload maps an SDK enum onto the engine's own. Values without a
            // case fall through to that overload's default.
            printInfo.halftone = convert(mParameters.halftone);
            printInfo.printMode = convert(mParameters.scale);
            printInfo.valign = convert(mParameters.vAlignment);
            printInfo.align = convert(mParameters.hAlignment);
            printInfo.pjFeedMode = convert(mParameters.feedMode);
            // Only Landscape prints landscape; every other orientation prints portrait.
            printInfo.orientation = mParameters.orientation == PrintOrientation.Landscape
                    ? PrinterInfo.Orientation.LANDSCAPE : PrinterInfo.Orientation.PORTRAIT;

            // RJ printers take custom paper, described here by its size in millimetres. A custom
            // size counts with its custom width and height.
            MediaSize paper = mParameters.paperSize;
            boolean custom = paper == MediaSize.CustomTD;
            printInfo.paperSize = PrinterInfo.PaperSize.CUSTOM;
            // Example: a 4-inch width gives Math.round(4 × 25.4) = Math.round(101.6) = 102 mm.
            printInfo.customPaperWidth = (int) Math.round((custom ? paper.customWidth : paper.width) * MM_PER_INCH);
            printInfo.customPaperLength = (int) Math.round((custom ? paper.customHeight : paper.height) * MM_PER_INCH);
            printInfo.rjDensity = mParameters.density;
            printInfo.trimTapeAfterData = mParameters.cutZeroData;
            printInfo.skipStatusCheck = true;

            // With collate off the printer makes the copies of each page. With collate on, the
            // whole document is sent copyCount times, one copy each.
            int rounds = 1;
            // Example: copyCount 3 with collate on gives numberOfCopies 1 and 3 rounds over all
            // files. With collate off it gives one round and numberOfCopies 3.
            if (mParameters.collate == PrintCollate.OFF) {
                printInfo.numberOfCopies = mParameters.copyCount;
            } else {
                printInfo.numberOfCopies = 1;
                rounds = mParameters.copyCount;
            }
            // The engine's work path comes from the Android context given to the constructor.
            printInfo.workPath = ESPrintUtil.getWorkPath(mContext);
            mMyPrinter.setPrinterInfo(printInfo);

            // paperCount is the number of pages of each PDF file. Pages are numbered from 1; the
            // job's page position and page total (copies included) go to the printer with each.
            int total = mData.size() * mParameters.paperCount * mParameters.copyCount;
            // Rises by one for each page sent, counting across all rounds and files. Example: 2
            // files of 3 pages with copyCount 2 give a total of 12, and with collate on the
            // positions run from 0 to 11.
            int position = 0;
            // A single session covers the whole job. endCommunication() is reached only when every
            // page printed without error.
            mMyPrinter.startCommunication();
            for (int round = 0; round < rounds; round++) {
                for (File pdf : mData) {
                    for (int page = 1; page <= mParameters.paperCount; page++) {
                        // Tells the callback the job is still running before each page is handed
                        // to the engine.
                        mProgressInterpolator.onNotifyProcessAlive();
                        PrinterInfo.ErrorCode errorCode = mMyPrinter.printPdfPage(pdf.getPath(), page, position++, total).errorCode;
                        // The first printer error stops the job; the engine has already closed
                        // the connection.
                        if (errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                            // An error code without a case of its own stays ErrorESNoDefine.
                            PrintState state = PrintState.ErrorESNoDefine;
                            switch (errorCode) {
                                case ERROR_NO_SD_CARD:
                                    state = PrintState.ErrorESNoSdCard;
                                    break;
                                case ERROR_OUT_OF_MEMORY:
                                    state = PrintState.ErrorESOutOfMemory;
                                    break;
                                case ERROR_PAPER_EMPTY:
                                    state = PrintState.ErrorESPaperEmpty;
                                    break;
                                // Socket, printer-not-found and communication errors are all
                                // reported as a single connection failure.
                                case ERROR_CONNECT_SOCKET_FAILED:
                                case ERROR_BROTHER_PRINTER_NOT_FOUND:
                                case ERROR_COMMUNICATION_ERROR:
                                    state = PrintState.ErrorESConnectionFailure;
                                    break;
                                case ERROR_OVERHEAT:
                                    state = PrintState.ErrorESOverHeat;
                                    break;
                                default:
                                    break;
                            }
                            updateStatus(state);
                            // Leaves all three loops, so no later page or round is sent.
                            throw new JobExecuteException();
                        }
                    }
                }
            }
            mMyPrinter.endCommunication();
            // Success is reported only after the session has been closed.
            updateStatus(PrintState.Success);
            return JobState.SuccessJob;

        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            return JobState.ErrorJob;
        }
    }

    /**
     * PatternDither, and any value without a case, gives PATTERNDITHER.
     */
    private PrinterInfo.Halftone convert(PrintHalftone halftone) {
        switch (halftone) {
            case ErrorDiffusion:
                return PrinterInfo.Halftone.ERRORDIFFUSION;
            case Threshold:
                return PrinterInfo.Halftone.THRESHOLD;
            default:
                return PrinterInfo.Halftone.PATTERNDITHER;
        }
    }

    /**
     * Only NoScaling prints at original size. Every other scale fits the page to the paper.
     */
    private PrinterInfo.PrintMode convert(PrintScale scale) {
        return scale == PrintScale.NoScaling ? PrinterInfo.PrintMode.ORIGINAL : PrinterInfo.PrintMode.FIT_TO_PAGE;
    }

    /**
     * Any alignment other than TOP or BOTTOM prints vertically centred.
     */
    private PrinterInfo.VAlign convert(VerticalAlignment alignment) {
        switch (alignment) {
            case TOP:
                return PrinterInfo.VAlign.TOP;
            case BOTTOM:
                return PrinterInfo.VAlign.BOTTOM;
            default:
                return PrinterInfo.VAlign.MIDDLE;
        }
    }

    /**
     * Any alignment other than LEFT or RIGHT prints horizontally centred.
     */
    private PrinterInfo.Align convert(HorizontalAlignment alignment) {
        switch (alignment) {
            case LEFT:
                return PrinterInfo.Align.LEFT;
            case RIGHT:
                return PrinterInfo.Align.RIGHT;
            default:
                return PrinterInfo.Align.CENTER;
        }
    }

    /**
     * EndOfPageRetract, and any value without a case, gives the retracting end-of-page mode.
     */
    private PrinterInfo.PjFeedMode convert(PrintFeedMode feedMode) {
        switch (feedMode) {
            case Free:
                return PrinterInfo.PjFeedMode.PJ_FEED_MODE_FREE;
            case FixedPage:
                return PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;
            case EndOfPage:
                return PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGE;
            default:
                return PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGERETRACT;
        }
    }
}
