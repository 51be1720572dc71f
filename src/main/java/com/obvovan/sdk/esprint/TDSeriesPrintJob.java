/*
 * Runs one print job on a printer through a lower-level printer SDK object: bind takes the target
 * from a connector and sets up Bluetooth or network port settings, and commit does the work.
 * commit checks the connection and parameters, renders every input image to a temporary PNG in a
 * per-job cache folder, and maps the job parameters onto the SDK's PrinterInfo. It then copies a
 * paper-definition .bin file beside the images and prints each PNG in turn. The paper file is
 * chosen from the requested media size plus a model key taken from a status byte or the printer's
 * model name. bind must run before commit, because commit dereferences the printer objects bind
 * creates.
 */
package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.sdk.bluetooth.TDSeriesConnector;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.network.TDSeriesNetConnector;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.sdk.print.pdl.PrintImageUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor keeps its own references to the context, parameters and file list because commit
 * reads them directly.
 */
public class TDSeriesPrintJob extends PrintJob {
    /**
     * Passed as the quality argument of Bitmap.compress in createPrintableData, where the output
     * format is PNG.
     */
    private static final int JPG_QUALITY = 100;
    /**
     * Set by bind from the connector's ITDPrinter interface; commit reads its capabilities for
     * verification and its modelName as the fallback for choosing the paper file.
     */
    private TDPrinter mPrinter = null;
    private Context mContext;
    private TDPrintParameters mParameters;
    private List<File> mData;
    /**
     * SDK printer created in bind; its PrinterInfo carries the port, the addresses and all print
     * settings, and commit sends each file through it.
     */
    private com.obvovan.ptouch.sdk.Printer mMyPrinter = null;
    /**
     * Receives keep-alive notifications while images are rendered and while each file prints, so
     * long jobs keep reporting activity.
     */
    private Job.ProgressInterpolator mProgressInterpolator;
    /**
     * Prefix and suffix of the temporary PNG files that createPrintableData creates inside the
     * job's cache folder.
     */
    private final static String FILE_PRE = "temp";
    private final static String FILE_TYPE = ".png";

    public TDSeriesPrintJob(TDPrintParameters parameters, Context context, List<File> data, Callback callback) throws InvalidJobParametersException {
        super(parameters, context, data, callback);
        this.mContext = context;
        this.mParameters = parameters;
        this.mData = data;
        mProgressInterpolator = new Job.ProgressInterpolator(callback);
    }

    /**
     * ErrorDiffusion and Threshold map one-to-one; every other halftone value falls back to
     * pattern dither.
     */
    @SuppressFBWarnings("UPM_UNCALLED_PRIVATE_METHOD")
    private PrinterInfo.Halftone convert(PrintHalftone ph) {
        PrinterInfo.Halftone target = PrinterInfo.Halftone.PATTERNDITHER;
        switch (ph) {
            case ErrorDiffusion:
                target = PrinterInfo.Halftone.ERRORDIFFUSION;
                break;
            case Threshold:
                target = PrinterInfo.Halftone.THRESHOLD;
                break;
            default:
                break;
        }

        return target;
    }


    /**
     * Only NoScaling keeps the image at its original size; every other scale mode becomes
     * fit-to-page.
     */
    private PrinterInfo.PrintMode convert(PrintScale ps) {
        PrinterInfo.PrintMode target = PrinterInfo.PrintMode.FIT_TO_PAGE;

        if (ps == PrintScale.NoScaling) {
            target = PrinterInfo.PrintMode.ORIGINAL;
        } else {
            target = PrinterInfo.PrintMode.FIT_TO_PAGE;
        }

        return target;
    }

    /**
     * TOP and BOTTOM map directly; CENTER and any unlisted value become MIDDLE.
     */
    private PrinterInfo.VAlign convert(VerticalAlignment va) {
        PrinterInfo.VAlign target = PrinterInfo.VAlign.MIDDLE;
        switch (va) {
            case CENTER:
                target = PrinterInfo.VAlign.MIDDLE;
                break;
            case TOP:
                target = PrinterInfo.VAlign.TOP;
                break;
            case BOTTOM:
                target = PrinterInfo.VAlign.BOTTOM;
                break;
            default:
                break;
        }
        return target;
    }

    /**
     * LEFT and RIGHT map directly; CENTER and any unlisted value become CENTER.
     */
    private PrinterInfo.Align convert(HorizontalAlignment va) {
        PrinterInfo.Align target = PrinterInfo.Align.CENTER;
        switch (va) {
            case LEFT:
                target = PrinterInfo.Align.LEFT;
                break;
            case CENTER:
                target = PrinterInfo.Align.CENTER;
                break;
            case RIGHT:
                target = PrinterInfo.Align.RIGHT;
                break;
            default:
                break;
        }
        return target;
    }

    /**
     * Gives the lower-case hex form with no leading zero, the same shape as the case labels that
     * getModelNameFromCode switches on; a byte of 10 gives "a", not "0a".
     */
    private String byteToHexString(byte data) {
        return "" + Integer.toHexString(data);
    }

    /**
     * Returns false only when the connector is null or does not expose ITDPrinter; otherwise it
     * builds the SDK printer, copies the model value and sets the port from the connector type.
     * The connector identifier is read as a string and is stored as the Bluetooth address for a
     * TDSeriesConnector but as the IP address for a TDSeriesNetConnector.
     */
    @Override
    public boolean bind(IConnector connector) {
        boolean status = true;
        if (connector != null) {
            IUnknown iUnknown = connector.queryInterface("ITDPrinter");
            if (iUnknown != null) {
                mPrinter = ((ITDPrinter) iUnknown).getTDPrinter();
                String macAddress = (String) connector.getConnectorIdentifier();
                mMyPrinter = new com.obvovan.ptouch.sdk.Printer();
                PrinterInfo printInfo = mMyPrinter.getPrinterInfo();
                printInfo.printerModel = mPrinter.model.value;
                // When the adapter is missing or off, the failure is reported but bind still
                // returns true; commit repeats this check and stops the job there.
                if (connector instanceof TDSeriesConnector) {
                    BluetoothAdapter mbtAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mbtAdapter == null || !mbtAdapter.isEnabled()) {
                        updateStatus(PrintState.ErrorPrintConnectionFailure);
                    } else {
                        mMyPrinter.setBluetooth(mbtAdapter);
                    }
                    printInfo.macAddress = macAddress;
                    printInfo.port = PrinterInfo.Port.BLUETOOTH;
                    // An empty IP address is what commit later uses to recognise a Bluetooth
                    // connection and re-check the adapter.
                    printInfo.ipAddress = "";
                } else if (connector instanceof TDSeriesNetConnector) {
                    String ipAddress = macAddress;
                    // The network connector supplies the hardware address separately; every "0x"
                    // substring is removed before it is stored.
                    String mMacAddress = ((TDSeriesNetConnector) connector).getMacAddress().replaceAll("0x", "");
                    printInfo.macAddress = mMacAddress;
                    printInfo.ipAddress = ipAddress;
                    printInfo.port = PrinterInfo.Port.NET;
                }
                mMyPrinter.setPrinterInfo(printInfo);
                return status;
            }
        }
        status = false;
        return status;
    }

    /**
     * Returns SuccessJob only after every file has printed without an SDK error. Early returns
     * give ErrorJobConnectionFailure or ErrorJobParameterInvalid, and checked exceptions give
     * ErrorJob. A printer error updates the status and throws JobExecuteException, which leaves
     * commit because commit declares no checked exceptions.
     */
    @Override
    public JobState commit() {
        // Declared outside the try so the finally block can delete the folder and its temporary
        // files on every path, including the early returns.
        File cacheSubFolder = null;
        try {
            PrinterInfo printInfo = mMyPrinter.getPrinterInfo();

            //Check connection
            if (printInfo.ipAddress.equals("")) {
                BluetoothAdapter mbtAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mbtAdapter == null || !mbtAdapter.isEnabled()) {
                    updateStatus(PrintState.ErrorPrintConnectionFailure);
                    return JobState.ErrorJobConnectionFailure;
                }
            }

            if (!verify(mPrinter.capabilities, mParameters)) {
                updateStatus(PrintState.ErrorPrintNoSupportedParameter);
                return JobState.ErrorJobParameterInvalid;
            }

            // Each input file becomes one PNG path in binaryData, in input order; an exception
            // from any image abandons the job before anything is printed.
            cacheSubFolder = createCacheFolder(mContext.getCacheDir());
            List<String> binaryData = new ArrayList<String>();
            for (int index = 0; index < mData.size(); index++) {
                binaryData.add(createPrintableData(mParameters, mData.get(index), cacheSubFolder));
                mProgressInterpolator.onNotifyProcessAlive();
            }

            // Job parameters are translated onto the SDK settings here; they take effect only once
            // setPrinterInfo is called before printing.
            printInfo.halftone = convert(mParameters.halftone);
            printInfo.printMode = convert(mParameters.scale);
            printInfo.valign = convert(mParameters.vAlignment);
            printInfo.align = convert(mParameters.hAlignment);

            printInfo.trimTapeAfterData = mParameters.cutZeroData;
            // Copies are produced by repeating the files below, so the SDK is always asked for a
            // single copy; its pre-print status check is turned off.
            printInfo.paperSize = PrinterInfo.PaperSize.CUSTOM;
            printInfo.rjDensity = mParameters.density;
            printInfo.skipStatusCheck = true;
            printInfo.numberOfCopies = 1;

            // dataSize is captured before the loop so only the original entries are repeated. With
            // files [a, b] and copyCount 3 the list becomes [a, b, a, b, a, b] and six printFile
            // calls follow; a copyCount of 1 or less leaves the list unchanged.
            int dataSize = binaryData.size();
            if(mParameters.copyCount > 1) {
                for(int index = 1 ; index < mParameters.copyCount ; index++) {
                    for(int cIndex = 0 ; cIndex < dataSize ; cIndex++) {
                        binaryData.add(binaryData.get(cIndex));
                    }
                }
            }

            Resources resources = mContext.getResources();

            int readSize;
            byte[] buf = new byte[1024];

            InputStream is = null;
            FileOutputStream fos = null;

            // The printer is queried once before printing; the status sets the model in
            // PrinterInfo, and byte 4 of its raw bytes is the product code that selects the
            // paper-definition file.
            PrinterStatus status = mMyPrinter.getPrinterStatus();
            printInfo.setPrinterModelFromStatus(status);
            String productCodeStr = byteToHexString(status.statusBytes[4]);
            String fileName = "";

            // Each listed receipt media size maps to a size key, and the asset name joins it with
            // the model key: size key 40mm_50mm with model key M gives receipt_M_40mm_50mm.bin. A
            // media size with no branch, CustomTD included, leaves fileName empty and skips the
            // asset copy.
            try {
                if (mParameters.paperSize.equals(MediaSize.Receipt30MmBy30Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("30mm_30mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt40MmBy40Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("40mm_40mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt40MmBy50Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("40mm_50mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt40MmBy60Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("40mm_60mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt50MmBy30Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("50mm_30mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt50MmBy85Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("50mm_85mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt51MmBy26Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("51mm_26mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt55MmBy40Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("55mm_40mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt58MmBy1m)) {
                    fileName = getFileNameFromModelAndPaperSize("58mm_1m", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt60MmBy60Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("60mm_60mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt80MmBy1M)) {
                    fileName = getFileNameFromModelAndPaperSize("80mm_1m", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt106MmBy1M)) {
                    fileName = getFileNameFromModelAndPaperSize("106mm_1m", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt39MmBy1M)) {
                    fileName = getFileNameFromModelAndPaperSize("39mm_1m", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt76MmBy26Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("76mm_26mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt60MmBy100Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("60mm_100mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt60MmBy80Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("60mm_80mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt90MmBy1M)) {
                    fileName = getFileNameFromModelAndPaperSize("90mm_1m", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt60MmBy1M)) {
                    fileName = getFileNameFromModelAndPaperSize("60mm_1m", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt102MmBy152Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("102mm_152mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt102MmBy50Mm)) {
                    fileName = getFileNameFromModelAndPaperSize("102mm_50mm", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt102MmBy1M)) {
                    fileName = getFileNameFromModelAndPaperSize("102mm_1m", productCodeStr, mPrinter.modelName);
                } else if (mParameters.paperSize.equals(MediaSize.Receipt76MmBy1M)) {
                    fileName = getFileNameFromModelAndPaperSize("76mm_1m", productCodeStr, mPrinter.modelName);
                }

                // This check only catches media sizes with no branch; an unknown model key still
                // yields a name such as receipt__40mm_50mm.bin, whose asset open fails and ends
                // the job with ErrorESReadBinFileFailure.
                if (!fileName.equals("")) {
                    is = resources.getAssets().open("td" + File.separator + fileName);
                    // The asset is copied out of the APK into the cache folder so the SDK receives
                    // a real file path in customPaper; the copy is deleted with the folder when
                    // commit ends.
                    printInfo.customPaper = cacheSubFolder.getCanonicalPath() + File.separator + fileName;
                    fos = new FileOutputStream(printInfo.customPaper);
                    if (null != is) {
                        while ((readSize = is.read(buf)) != -1) {
                            fos.write(buf, 0, readSize);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                updateStatus(PrintState.ErrorESReadBinFileFailure);
                return JobState.ErrorJobParameterInvalid;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A user-defined media reads <customName>.bin from the app's external Documents files
            // directory, copies it into the cache folder and points customPaper at the copy; a
            // missing file fails the job in the same way as a missing asset.
            if (mParameters.paperSize == MediaSize.CustomTD) {
                String bin = mParameters.paperSize.customName + ".bin";
                fileName = String.valueOf(mContext.getExternalFilesDir("Documents"))
                        + File.separator + bin;
                String uri = cacheSubFolder.getCanonicalPath() + File.separator + bin;
                InputStream inputStream = null;
                FileOutputStream outStream = null;
                printInfo.customPaper = uri;
                try {
                    inputStream = new FileInputStream(fileName);
                    outStream = new FileOutputStream(uri);
                    if (null != inputStream) {
                        while ((readSize = inputStream.read(buf)) != -1) {
                            outStream.write(buf, 0, readSize);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    updateStatus(PrintState.ErrorESReadBinFileFailure);
                    return JobState.ErrorJobParameterInvalid;
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outStream != null) {
                            outStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // All settings, including customPaper and the work path, are pushed to the SDK printer
            // before the first printFile call.
            printInfo.workPath = ESPrintUtil.getWorkPath(mContext);
            mMyPrinter.setPrinterInfo(printInfo);
            PrinterStatus result = null;
            // Files print strictly in list order; the first entry whose result is not ERROR_NONE
            // stops the job, so later entries and copies are never sent.
            for (int index = 0; index < binaryData.size(); index++) {
                mProgressInterpolator.onNotifyProcessAlive();
                result = mMyPrinter.printFile(binaryData.get(index));
                PrinterInfo.ErrorCode errorCode = result.errorCode;
                if (errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                    PrintState state = PrintState.ErrorESNoDefine;
                    // The socket, printer-not-found and communication errors all become one
                    // connection-failure state; any error without its own case becomes
                    // ErrorESNoDefine.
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
                        case ERROR_CONNECT_SOCKET_FAILED:
                        case ERROR_BROTHER_PRINTER_NOT_FOUND:
                        case ERROR_COMMUNICATION_ERROR:
                            state = PrintState.ErrorESConnectionFailure;
                            break;
                        case ERROR_OVERHEAT:
                            state = PrintState.ErrorESOverHeat;
                            break;
                        case ERROR_UNSUPPORTED_OPTIONAL_EQUIPMENT:
                            state = PrintState.ErrorUnsupportedOptionalEquipment;
                            break;
                        default:
                            break;
                    }
                    updateStatus(state);
                    // Thrown after the status update so the caller already has the specific state;
                    // the finally block below still clears the cache folder.
                    throw new JobExecuteException();
                }
                mProgressInterpolator.onNotifyProcessAlive();
            }
            updateStatus(PrintState.Success);

        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            return JobState.ErrorJob;
        } finally {
            if (cacheSubFolder != null)
                clearFolder(cacheSubFolder);
        }
        return JobState.SuccessJob;
    }

    /**
     * Renders the image file into a printable PNG inside the cache folder.
     *
     * @return absolute path of the created PNG file
     */
    private String createPrintableData(PrintParameters parameters, File imgFile,
                                       File cacheFolder)
            throws IOException, OutOfMemoryException {
        Bitmap bitmap = null;
        try {
            File binFile = null;
            // The temp file lives in the job's cache folder, so commit's clearFolder removes it;
            // generated names are unique, so repeated input files still get separate PNGs.
            binFile = File.createTempFile(FILE_PRE, FILE_TYPE, cacheFolder);
            // The larger resolution value is used for both axes, and the printable area left by
            // the margins is multiplied by it to get the target pixel size: an area 2.0 wide at
            // 300 gives 600, and the int cast below drops any fraction.
            int dpi = Math.max(parameters.resolution.width, parameters.resolution.height);
            MediaSize paperSize = parameters.paperSize;
            PrintMargin.PrintableArea area = parameters.margin.getPrintableArea(paperSize, PrinterModelType.PRINT_MOBILE_TD);
            double width = area.width * dpi;
            double height = area.height * dpi;
            PrintImageUtil.DecodedBitmap decodedBitmap = PrintImageUtil.decodeFileToDecodedBitmap(imgFile.getPath(), parameters);
            // A null result or a null bitmap becomes an IOException, which commit turns into
            // ErrorJob.
            if(decodedBitmap == null || decodedBitmap.bitmap == null) {
                throw new IOException();
            }
            bitmap = decodedBitmap.bitmap;
            // The decoder writes its information back into parameters, which is the job's own
            // mParameters, so the printable bitmap below uses the adjusted values, and so do later
            // images and the settings commit maps afterwards.
            if (decodedBitmap.needRescalingToAdjust()) {
                // Work with decoded bitmap
                decodedBitmap.updatePrintParametersWithDecodedInformation(parameters);
            }
            bitmap = PrintImageUtil.createPrintableBitmap(bitmap, (int) width, (int) height, new PrintImageUtil.PrintImageParameters(parameters));
            // The decoded source is released as soon as the printable bitmap exists, which limits
            // peak memory; the printable bitmap itself is recycled in finally.
            if(!decodedBitmap.bitmap.isRecycled()) {
                decodedBitmap.bitmap.recycle();
            }
            FileOutputStream fos = new FileOutputStream(binFile);
            try {
                // PNG is lossless, so the compressor ignores the quality value.
                bitmap.compress(Bitmap.CompressFormat.PNG, JPG_QUALITY, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return binFile.getAbsolutePath();
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();
        } finally {
            if(bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Resolves the model key used in the paper file name. The product code is tried first, and an
     * unmatched code falls back to the cleaned model name, which covers only some of the keys; an
     * empty model name or no match returns an empty string.
     */
    private String getModelNameFromCode(String productCode, String printerModel) {
        String resultStr = "";
        switch (productCode) {
            case "57":
                resultStr = "td_2320d_300dpi";
                break;
            case "62":
                resultStr = "td_2350d_203dpi";
                break;
            case "61":
                resultStr = "td_2320dsa_300dpi";
                break;
            case "5a":
                resultStr = "td_2320dsa_203dpi";
                break;
            case "67":
                resultStr = "td_2350dsa_300dpi";
                break;
            case "66":
                resultStr = "td_2350dsa_203dpi";
                break;
            case "69":
                resultStr = "td_2350dfsa_300dpi";
                break;
            case "68":
                resultStr = "td_2350dfsa_203dpi";
                break;
            case "6e":
                resultStr = "td_4525dn_300dpi";
                break;
            case "72":
                resultStr = "td_4555dnwbf_300dpi";
                break;
            case "70":
                resultStr = "td_4555dnwb_300dpi";
                break;
            case "71":
                resultStr = "td_4425dnf_203dpi";
                break;
            case "6d":
                resultStr = "td_4425dn_203dpi";
                break;
            case "56":
                resultStr = "td_2320d_203dpi";
                break;
            case "63":
                resultStr = "td_2350d_300dpi";
                break;
            case "65":
                resultStr = "td_2350df_300dpi";
                break;
            case "59":
                resultStr = "td_2320df_300dpi";
                break;
            case "64":
                resultStr = "td_2350df_203dpi";
                break;
            case "58":
                resultStr = "td_2320df_203dpi";
                break;
            case "6f":
                resultStr = "td_4455dnwb_203dpi";
                break;
            case "6b":
                resultStr = "td_4415d_203dpi";
                break;
            default:
                if (!TextUtils.isEmpty(printerModel)) {
                    switch (printerModel) {
                        case "TD-4425DNF":
                            resultStr = "td_4425dnf_203dpi";
                            break;
                        case "TD-4555DNWBF":
                            resultStr = "td_4555dnwbf_300dpi";
                            break;
                        case "TD-4555DNWB":
                            resultStr = "td_4555dnwb_300dpi";
                            break;
                        case "TD-4425DN":
                            resultStr = "td_4425dn_203dpi";
                            break;
                        case "TD-4455DNWB":
                            resultStr = "td_4455dnwb_203dpi";
                            break;
                        case "TD-4415D":
                            resultStr = "td_4415d_203dpi";
                            break;
                        case "TD-4525DN":
                            resultStr = "td_4525dn_300dpi";
                            break;
                        default:
                            resultStr = "";
                            break;
                    }
                }
        }
        return resultStr;
    }

    /**
     * Builds the asset name receipt_<model key>_<size key>.bin after removing " series" and a
     * vendor prefix from the model name so it matches the fallback cases; printerModel must not be
     * null, since replace is called on it directly.
     */
    private String getFileNameFromModelAndPaperSize(String paperSize,
                                                    String productCode, String printerModel) {
        return "receipt_"
                + getModelNameFromCode(productCode, printerModel.replace(" series", "").replace("Brother ", ""))
                + "_" + paperSize + ".bin";
    }
}
