/*
 * Prints a list of image files on a mobile label printer through the SDK's Printer object. bind
 * must succeed before commit, because bind takes the MW printer from the connector and creates and
 * configures the Printer that commit reads. commit checks the Bluetooth adapter and the
 * parameters, renders each input into a temporary PNG under the app cache, sets halftone, paper
 * size and copies, and prints the PNG list. It then maps the result code to a PrintState and
 * deletes the temporary folder. Progress is signalled through a ProgressInterpolator that wraps
 * the job callback.
 */
package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.sdk.bluetooth.MWSeriesConnector;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.sdk.print.pdl.PrintImageUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MWSeriesPrintJob extends PrintJob {
    private static final int JPG_QUALITY = 100;
    private static final String FILE_PRE = "temp";
    private static final String FILE_TYPE = ".png";
    /**
     * Set by bind from the connector's IMWPrinter; commit checks the parameters against its
     * capabilities.
     */
    private MWPrinter mPrinter = null;
    /**
     * SDK printer created in bind; its PrinterInfo carries model, port and address into commit,
     * which adds the print settings before printing.
     */
    private Printer mMyPrinter = null;
    private Context mContext;
    private MWPrintParameters mParameters;
    private List<File> mData;
    private ProgressInterpolator mProgressInterpolator;

    public MWSeriesPrintJob(final MWPrintParameters parameters, final Context context, final List<File> data, final Callback callback) throws InvalidJobParametersException {
        super(parameters, context, data, callback);
        this.mContext = context;
        this.mParameters = parameters;
        this.mData = data;

        // commit calls onNotifyProcessAlive on this after each rendered file.
        this.mProgressInterpolator = new ProgressInterpolator(callback);
    }

    /**
     * Maps the job's halftone to the SDK enum: Threshold and ErrorDiffusion map directly, and
     * every other value, PatternDither included, falls back to PATTERNDITHER.
     */
    @SuppressFBWarnings("UPM_UNCALLED_PRIVATE_METHOD")
    private PrinterInfo.Halftone convert(PrintHalftone halftone) {
        PrinterInfo.Halftone ret = PrinterInfo.Halftone.PATTERNDITHER;
        switch (halftone) {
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
     * Renders one input image into a bitmap sized to the printable area, writes it as a PNG temp
     * file in tempPrintFolder and returns its absolute path. The temp file is created before
     * decoding, so after a failed decode an empty file stays in the folder until commit clears it.
     * An undecodable file raises IOException, and an OutOfMemoryError becomes
     * OutOfMemoryException.
     */
    private String createPrintableData(final PrintParameters parameter, final File file, final File tempPrintFolder) throws IOException, OutOfMemoryException {
        Bitmap bitmap = null;
        File tempBmp = null;
        double width;
        double height;

        try {
            tempBmp = File.createTempFile(FILE_PRE, FILE_TYPE, tempPrintFolder);
            // The larger axis is used for both dimensions, so Resolution(150, 300) renders at 300
            // in each direction.
            int resolution = Math.max(parameter.resolution.width, parameter.resolution.height);
            MediaSize media = parameter.paperSize;
            PrintMargin.PrintableArea printableSize = parameter.margin.getPrintableArea(media, PrinterModelType.PRINT_MOBILE_MW);
            // For example, a printable width of 3.5 at resolution 300 gives 1050.0; the int cast
            // below drops any fraction.
            width = printableSize.width * resolution;
            height = printableSize.height * resolution;

            PrintImageUtil.DecodedBitmap decodedBitmap = PrintImageUtil.decodeFileToDecodedBitmap(file.getPath(), parameter);
            if (decodedBitmap != null && decodedBitmap.bitmap != null) {
                Bitmap decoded = decodedBitmap.bitmap;
                // Holding the decoded bitmap here means that if createPrintableBitmap throws, the
                // finally block still recycles it.
                bitmap = decoded;
                if (decodedBitmap.needRescalingToAdjust()) {
                    // This writes into the passed parameters, which is the job's shared
                    // mParameters, so the change carries over to later files in the same job.
                    decodedBitmap.updatePrintParametersWithDecodedInformation(parameter);
                }
                // Reassigning bitmap hands the printable result to the finally block, which
                // recycles it after the PNG is written.
                bitmap = PrintImageUtil.createPrintableBitmap(decoded, (int) width, (int) height, new PrintImageUtil.PrintImageParameters(parameter));
                // The decoded source is no longer needed once the printable bitmap exists
                if (!decoded.isRecycled()) {
                    decoded.recycle();
                }
            } else {
                // commit catches this as a non-runtime exception and returns JobState.ErrorJob.
                throw new IOException();
            }

            FileOutputStream fos = new FileOutputStream(tempBmp);
            try {
                // PNG is lossless, so Android ignores the quality value passed here.
                bitmap.compress(Bitmap.CompressFormat.PNG, JPG_QUALITY, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return tempBmp.getAbsolutePath();

        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();

        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void cancel() {
    }

    /**
     * Returns true only when the connector answers the "IMWPrinter" query; a null connector or a
     * failed query returns false and leaves the job unbound. Port, address and Bluetooth adapter
     * are set only for MWSeriesConnector instances.
     */
    @Override
    public boolean bind(IConnector connector) {
        String identify = null;
        boolean ret = false;

        if (connector != null) {
            IUnknown iunknown = connector.queryInterface("IMWPrinter");

            if (iunknown != null) {
                ret = true;
                mPrinter = ((IMWPrinter)iunknown).getMWPrinter();
                identify = (String)connector.getConnectorIdentifier();

                mMyPrinter = new Printer();
                PrinterInfo printerInfor = mMyPrinter.getPrinterInfo();
                //Settings of Printer model
                printerInfor.printerModel = mPrinter.model.value;

                //Start settings of MW
                if (connector instanceof MWSeriesConnector) {
                    //bluetooth
                    BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

                    // With Bluetooth missing or off, the failure status is reported but bind still
                    // returns true; commit repeats this check and stops there.
                    if (bluetooth != null && bluetooth.isEnabled())
                        mMyPrinter.setBluetooth(bluetooth);
                    else
                        updateStatus(PrintState.ErrorPrintConnectionFailure);

                    printerInfor.macAddress = identify;
                    printerInfor.port = PrinterInfo.Port.BLUETOOTH;
                    // commit reads this blank ipAddress to select Bluetooth mode.
                    printerInfor.ipAddress = "";
                }
                //End

                //Set the printer infomation to printer.
                mMyPrinter.setPrinterInfo(printerInfor);
            }
        }
        return ret;
    }


    @Override
    public JobState commit() {
        File tempPrintFolder = null;

        try {
            //1. Check necessary settings.
            PrinterInfo printerInfor = mMyPrinter.getPrinterInfo();
            String ip = printerInfor.ipAddress;
            boolean isBLEMode = ip.equals("");

            //Check bluetooth status.
            if (isBLEMode) {
                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                if (null == bluetooth || !bluetooth.isEnabled()) {
                    updateStatus(PrintState.ErrorPrintConnectionFailure);
                    return JobState.ErrorJobConnectionFailure;
                }
            }

            // Parameters are checked before any file is rendered, so an invalid job creates no
            // temporary files.
            if(!verify(mPrinter.capabilities, mParameters)) {
                updateStatus(PrintState.ErrorPrintNoSupportedParameter);
                return Job.JobState.ErrorJobParameterInvalid;
            }

            //2. start spooling data.
            //Create a folder for saving the temp file.
            tempPrintFolder = createCacheFolder(mContext.getCacheDir());

            //Generate a printable PNG file for each input file.
            List<String> fileList = new ArrayList<>();
            // One PNG per input, in input order; an empty data list yields an empty file list.
            for (int i = 0; i < mData.size(); i++) {
                fileList.add(createPrintableData(mParameters, mData.get(i), tempPrintFolder));
                mProgressInterpolator.onNotifyProcessAlive();
            }

            //Set print parameters.
            printerInfor.halftone = convert(mParameters.halftone);
            printerInfor.skipStatusCheck = true;
            printerInfor.paperSize = convert(mParameters.paperSize);
            // With collate off, the printer repeats the list copyCount times itself; with collate
            // on, the list is repeated here and one copy is requested.
            if (mParameters.collate == PrintCollate.OFF) {
                printerInfor.numberOfCopies = mParameters.copyCount;
            } else {
                printerInfor.numberOfCopies = 1;
                if (mParameters.copyCount > 1) {
                    // size is read first so the entries appended below are not copied again: files
                    // [a, b] with copyCount 3 become [a, b, a, b, a, b], reusing the same paths.
                    int size = fileList.size();
                    int i = 1;
                    for (; i < mParameters.copyCount; i++) {
                        for (int j = 0; j < size; j++) {
                            fileList.add(fileList.get(j));
                        }
                    }
                }
            }
            //Update the working path to the printer info
            String path = ESPrintUtil.getWorkPath(mContext);
            printerInfor.workPath = path;
            mMyPrinter.setPrinterInfo(printerInfor);
            //Excute.
            mMyPrinter.startCommunication();
            PrinterStatus status = mMyPrinter.printFileList(fileList);
            mMyPrinter.endCommunication();

            //3. retrurn errorcode.
            if (status.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                // Error codes not listed below are reported as ErrorESNoDefine.
                PrintState state = PrintState.ErrorESNoDefine;
                switch (status.errorCode) {
                    case ERROR_BROTHER_PRINTER_NOT_FOUND:
                    case ERROR_COMMUNICATION_ERROR:
                    case ERROR_CONNECT_SOCKET_FAILED:
                        state = PrintState.ErrorESConnectionFailure;
                        break;
                    case ERROR_NO_SD_CARD:
                        state = PrintState.ErrorESNoSdCard;
                        break;
                    case ERROR_OUT_OF_MEMORY:
                        state = PrintState.ErrorESOutOfMemory;
                        break;
                    case ERROR_PAPER_EMPTY:
                        state = PrintState.ErrorESPaperEmpty;
                        break;
                    case ERROR_OVERHEAT:
                        state = PrintState.ErrorESOverHeat;
                        break;
                }
                updateStatus(state);
                // The catches below decide the outcome: a RuntimeException is logged and rethrown,
                // and any other exception falls through to return ErrorJob.
                throw new Job.JobExecuteException();
            }
            updateStatus(PrintState.Success);
            return Job.JobState.SuccessJob;

        } catch (RuntimeException e) {
            // The finally block still clears the temp folder before the exception propagates.
            e.printStackTrace();
            throw e;
        } catch (Exception ignored) {
        } finally {
            // clear cache folder
            if(tempPrintFolder != null)
                clearFolder(tempPrintFolder);
        }

        // Reached only after a non-runtime exception was swallowed above, such as the IOException
        // from an undecodable file.
        return JobState.ErrorJob;
    }


    /**
     * A6 and A7 map directly; every other MediaSize falls back to A6.
     */
    private PrinterInfo.PaperSize convert(MediaSize mediaSize) {
        PrinterInfo.PaperSize paperSize;
        switch (mediaSize) {
            case A6:
                paperSize = PrinterInfo.PaperSize.A6;
                break;
            case A7:
                paperSize = PrinterInfo.PaperSize.A7;
                break;
            default:
                paperSize = PrinterInfo.PaperSize.A6;
                break;
        }
        return paperSize;
    }

}
