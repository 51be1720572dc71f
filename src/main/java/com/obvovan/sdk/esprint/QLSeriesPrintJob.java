/*
 * Renders each input image into a PNG sized to the printable area and prints the resulting files
 * on a QL printer through the printer SDK's Printer object. bind must succeed before commit: it
 * takes the QLPrinter from the connector and sets up the Printer's model and its Bluetooth or
 * network port, and commit dereferences both without checking them. commit checks that Bluetooth
 * is available, verifies the parameters against the printer's capabilities, writes one temporary
 * file per input into a cache folder, copies the job settings into PrinterInfo and repeats the
 * file list for collated copies. It then prints, maps any SDK error code to a PrintState, and
 * always clears the cache folder in its finally block.
 */
package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.sdk.bluetooth.QLSeriesConnector;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.network.QLSeriesNetConnector;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.sdk.print.pdl.PrintImageUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * QLSeriesPrintJob
 ******************************************************************************/
public class QLSeriesPrintJob extends PrintJob {

    /**
     * Prefix and suffix that File.createTempFile uses for each rendered page in the cache folder.
     */
    private static final String FILE_PRE = "temp";
    private static final String FILE_TYPE = ".png";
    /**
     * Passed as the quality argument to the PNG compress call in createPrintableData.
     */
    private static final int JPG_QUALITY = 100;

    //---------------------------------------------------------------------------------------------
    // Fields
    //---------------------------------------------------------------------------------------------
    private Context mContext;
    /**
     * mPrinter supplies the model and capabilities, and mMyPrinter is the SDK printer that commit
     * drives; both stay null until bind succeeds.
     */
    private QLPrintParameters mParameters;
    private List<File> mData;
    private QLPrinter mPrinter = null;
    private Printer mMyPrinter = null;
    /**
     * Notified once for each rendered page, so that long jobs report that the process is still
     * alive.
     */
    private Job.ProgressInterpolator mProgressInterpolator;

    //---------------------------------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------------------------------
    public QLSeriesPrintJob(QLPrintParameters parameters, Context context, List<File> data, Callback callback) throws InvalidJobParametersException {
        // The superclass constructor may reject the parameters with InvalidJobParametersException
        // before any of these fields are set.
        super(parameters, context, data, callback);

        mContext = context;
        mParameters = parameters;
        mData = data;
        mProgressInterpolator = new Job.ProgressInterpolator(callback);
    }

    //---------------------------------------------------------------------------------------------
    // Methods
    //---------------------------------------------------------------------------------------------

    @SuppressFBWarnings("UPM_UNCALLED_PRIVATE_METHOD")
    private PrinterInfo.Halftone convert(PrintHalftone halftone) {
        // The default label shares the PatternDither branch, so a halftone value without its own
        // case prints as PATTERNDITHER; a null argument throws a NullPointerException at the
        // switch.
        PrinterInfo.Halftone result;
        switch (halftone) {
        default:
        case PatternDither:
            result = PrinterInfo.Halftone.PATTERNDITHER;
            break;
        case ErrorDiffusion:
            result = PrinterInfo.Halftone.ERRORDIFFUSION;
            break;
        case Threshold:
            result = PrinterInfo.Halftone.THRESHOLD;
            break;
        }
        return result;
    }

    /**
     * Decodes the original image, scales it to the printable area in pixels, writes it as a PNG
     * temp file in work and returns that file's absolute path. Any temp file left behind by a
     * failure is removed when commit clears the folder.
     */
    private String createPrintableData(final PrintParameters parameters, final File original, File work) throws IOException, OutOfMemoryException {
        Bitmap bitmap = null;
        try {
            File tempfile = File.createTempFile(FILE_PRE, FILE_TYPE, work);
            String tempFpath = null;

            final Resolution r = parameters.resolution;
            // The pixel size is the printable area multiplied by dpi and then truncated by the int
            // casts below; for example, a printable width of 2.0 at 300 dpi gives 600 pixels.
            final int dpi = Math.max(r.width, r.height);
            MediaSize paperSize = parameters.paperSize;
            PrintMargin.PrintableArea printableArea = parameters.margin.getPrintableArea(paperSize, PrinterModelType.PRINT_MOBILE_QL);
            final double width  = printableArea.width * dpi;
            final double height = printableArea.height * dpi;

            // A failed decode becomes an IOException with no message, which commit turns into
            // JobState.ErrorJob.
            PrintImageUtil.DecodedBitmap decodedBitmap = PrintImageUtil.decodeFileToDecodedBitmap(original.getPath(), parameters);
            if (decodedBitmap == null || decodedBitmap.bitmap == null) {
                throw new IOException();
            }
            // recycled on failure until the printable bitmap replaces it
            bitmap = decodedBitmap.bitmap;
            // The parameters are updated before the PrintImageParameters below is built from them,
            // so the scaling uses what decoding learned.
            if (decodedBitmap.needRescalingToAdjust()) {
                // apply the information gained by decoding to the parameters
                decodedBitmap.updatePrintParametersWithDecodedInformation(parameters);
            }

            // From here bitmap refers to the new printable bitmap, so the decoded one is recycled
            // explicitly and the finally block recycles only the printable one.
            bitmap = PrintImageUtil.createPrintableBitmap(decodedBitmap.bitmap, (int) width, (int) height, new PrintImageUtil.PrintImageParameters(parameters));
            if (!decodedBitmap.bitmap.isRecycled()) {
                decodedBitmap.bitmap.recycle();
            }

            FileOutputStream fos = new FileOutputStream(tempfile);
            // The stream is closed in finally even when compress or flush throws.
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, JPG_QUALITY, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            tempFpath = tempfile.getAbsolutePath();
            return tempFpath;

        } catch (OutOfMemoryError e) {
            // Converts the Error into the SDK's OutOfMemoryException, which commit catches as an
            // ordinary Exception.
            throw new OutOfMemoryException();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /*-------------------------------------------------------
     * Job Implementations
     *-----------------------------------------------------*/
    public boolean bind(IConnector connector) {
        if (connector != null) {
            IUnknown unknown = connector.queryInterface("IQLPrinter");
            if (unknown != null) {
                IQLPrinter qlprinter = (IQLPrinter) unknown;
                mPrinter = qlprinter.getQLPrinter();
                String target = (String) connector.getConnectorIdentifier();
                mMyPrinter = new Printer();

                // Need to set printer information
                PrinterInfo myPrinterInfo = mMyPrinter.getPrinterInfo();
                // The model is copied from the QLPrinter so that the SDK printer targets the same
                // device type.
                myPrinterInfo.printerModel = mPrinter.model.value;

                if (connector instanceof QLSeriesConnector) {
                    BluetoothAdapter bluetoothAdaper = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdaper != null && bluetoothAdaper.isEnabled()) {
                        mMyPrinter.setBluetooth(bluetoothAdaper);
                    } else {
                        updateStatus(PrintState.ErrorPrintConnectionFailure);
                    }
                    myPrinterInfo.macAddress = target;
                    myPrinterInfo.port = PrinterInfo.Port.BLUETOOTH;
                    // An empty ipAddress is what commit uses to recognise a Bluetooth connection.
                    myPrinterInfo.ipAddress = "";

                } else if (connector instanceof QLSeriesNetConnector) {
                    // Any "0x" text is stripped from the network connector's MAC address before it
                    // is stored.
                    myPrinterInfo.macAddress = ((QLSeriesNetConnector) connector).getMacAddress().replaceAll("0x", "");
                    myPrinterInfo.ipAddress = target;
                    myPrinterInfo.port = PrinterInfo.Port.NET;
                }
                mMyPrinter.setPrinterInfo(myPrinterInfo);

                return true;
            }
        }
        return false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public JobState commit() {
        File cacheFolder = null;
        try {
            PrinterInfo myPrinterInfo = mMyPrinter.getPrinterInfo();

            // An empty ipAddress was set by bind for a Bluetooth connector.
            if (myPrinterInfo.ipAddress.equals("")) {
                // Bluetooth接続時
                BluetoothAdapter bluetoothAdaper = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdaper == null || !bluetoothAdaper.isEnabled()) {
                    updateStatus(PrintState.ErrorPrintConnectionFailure);
                    return JobState.ErrorJobConnectionFailure;
                }
            }

            // Parameters are checked before any rendering, so unsupported options fail fast
            // without creating files.
            if (!verify(mPrinter.capabilities, mParameters)) {
                updateStatus(PrintState.ErrorPrintNoSupportedParameter);
                return JobState.ErrorJobParameterInvalid;
            }

            // Assigned before the loop so that the finally block clears the files of a partly
            // rendered job.
            cacheFolder = createCacheFolder(mContext.getCacheDir());

            List<String> printableDataList = new ArrayList<>();
            // Output paths keep the input order, with one rendered file per input file.
            for (int i = 0; i < mData.size(); i++) {
                File file = mData.get(i);
                printableDataList.add(createPrintableData(mParameters, file, cacheFolder));
                mProgressInterpolator.onNotifyProcessAlive();
            }

            myPrinterInfo.halftone = convert(mParameters.halftone);
            myPrinterInfo.labelNameIndex = mParameters.labelNameIndex;
            myPrinterInfo.printQuality = mParameters.printQuality;
            myPrinterInfo.isAutoCut = mParameters.isAutoCut;
            myPrinterInfo.isCutAtEnd = mParameters.isCutAtEnd;
            // Printer settings are copied only after every page has rendered, because a rendering
            // failure returns ErrorJob without reaching them.
            myPrinterInfo.skipStatusCheck = true;
            myPrinterInfo.trimTapeAfterData = mParameters.cutZeroData;
            myPrinterInfo.biColorRedEnhancement = mParameters.biColorRedEnhancement;

            // 複数枚印刷機能.
            // 逐次印刷の場合は1回の印刷で印刷データファイルの処理を1度だけだけ行うように実装する。
            // numberOfCopiesはコピー機能の場合でのみ使用し、複数枚印刷機能には使用しない。
            if (mParameters.collate == PrintCollate.OFF) {
                // With collation off, the SDK prints each file copyCount times through
                // numberOfCopies.
                myPrinterInfo.numberOfCopies = mParameters.copyCount;
            } else {
                // ジョブ毎の印字枚数の代わりに、dataListの修正で対応を行う
                myPrinterInfo.numberOfCopies = 1;

                // With collation on, the whole list is appended copyCount minus 1 more times: for
                // copyCount 3 and files [a, b] the list becomes [a, b, a, b, a, b]. listSize is
                // captured first so the appended entries are not copied again.
                if (mParameters.copyCount > 1) {
                    int listSize = printableDataList.size();
                    for (int i = 1; i < mParameters.copyCount; i++) {
                        for (int j = 0; j < listSize; j++) {
                            printableDataList.add(printableDataList.get(j));
                        }
                    }
                }
            }

            myPrinterInfo.workPath = ESPrintUtil.getWorkPath(mContext);
            mMyPrinter.setPrinterInfo(myPrinterInfo);

            mMyPrinter.startCommunication();
            // The whole list is sent in one communication session, and the returned status carries
            // a single error code for the job.
            PrinterStatus status = mMyPrinter.printFileList(printableDataList);
            mMyPrinter.endCommunication();

            PrintState state = PrintState.Success;
            // Any code other than ERROR_NONE is mapped to a PrintState, with three
            // connection-related codes sharing one state and unlisted codes becoming
            // ErrorESNoDefine. The state is reported before the exception is thrown.
            if (status.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                switch (status.errorCode) {
                case ERROR_PAPER_EMPTY:
                    state = PrintState.ErrorESPaperEmpty;
                    break;
                case ERROR_COMMUNICATION_ERROR:
                case ERROR_BROTHER_PRINTER_NOT_FOUND:
                case ERROR_CONNECT_SOCKET_FAILED:
                    state = PrintState.ErrorESConnectionFailure;
                    break;
                case ERROR_OVERHEAT:
                    state = PrintState.ErrorESOverHeat;
                    break;
                case ERROR_NO_SD_CARD:
                    state = PrintState.ErrorESNoSdCard;
                    break;
                case ERROR_OUT_OF_MEMORY:
                    state = PrintState.ErrorESOutOfMemory;
                    break;
                default:
                    state = PrintState.ErrorESNoDefine;
                    break;
                }
                updateStatus(state);
                throw new Job.JobExecuteException();
            }

            updateStatus(state);
            return JobState.SuccessJob;

        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
        } finally {
            if (cacheFolder != null) {
                clearFolder(cacheFolder);
            }
        }
        return JobState.ErrorJob;

    }   //public JobState commit()
}
