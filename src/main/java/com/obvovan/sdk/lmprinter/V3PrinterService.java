/*
 * Adapts a Printer object to the PrinterService interface, turning its PrinterInfo error codes,
 * PrinterStatus objects and JSON strings into PrintError, RequestPrinterInfoResult,
 * Transfer.Result and printer-config results. Most public methods first bind a fresh log list to
 * the static Logging hook, so every log raised during the call is collected and returned with the
 * result. Info requests, config calls, transfers and template operations first read the printer
 * status and write the reported model into the Printer's PrinterInfo before the real request. Port
 * choice and print settings are applied the same way: get the PrinterInfo, change fields, then set
 * it back on the Printer.
 */
package com.obvovan.sdk.lmprinter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.util.Pair;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

import com.obvovan.ptouch.sdk.BatteryInfo;
import com.obvovan.ptouch.sdk.JNIUtil;
import com.obvovan.ptouch.sdk.Logging;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.ProgressTask;
import com.obvovan.ptouch.sdk.PtouchDeviceDependedDataHeader;
import com.obvovan.ptouch.sdk.PtouchTemplateInfo;
import com.obvovan.ptouch.sdk.RemoveTemplate;
import com.obvovan.sdk.lmprinter.setting.ITemplatePrintSettings;
import com.obvovan.sdk.lmprinter.setting.PrintSettings;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;

import unnamed.PrinterConfigRequestFieldMap;
import unnamed.PrinterConfigUpdateFieldMap;

/**
 * Holds no state of its own besides the wrapped Printer; connection, model, port and settings all
 * live in that Printer's PrinterInfo, and logging goes through the static Logging class.
 */
public class V3PrinterService implements PrinterService {
    /**
     * Every operation delegates to this Printer, and several methods read, modify and write back
     * its PrinterInfo, so calls on one instance affect later calls.
     */
    private Printer printer;

    public V3PrinterService(Printer printer) {
        this.printer = printer;
    }

    @Override
    public boolean startCommunication() {
        return printer.startCommunication();
    }

    @Override
    public boolean endCommunication() {
        return printer.endCommunication();
    }

    @Override
    public void cancel() {
        printer.cancel();
    }

    /**
     * When the object is finalized, it calls super.finalize() first and then endCommunication on
     * the wrapped Printer.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        this.endCommunication();
    }

    /**
     * Parses the JSON from getPrinterStatusV4 into a PrinterStatus; a parse exception returns
     * PrinterNotFound with no status, while a null string leaves the status null and takes the
     * error from Printer.getResult().
     */
    @Override
    public GetStatusResult getStatus() {
        String jsonString = this.printer.getPrinterStatusV4();
        PrinterStatus printerStatus = null;
        if (jsonString != null) {
            try {
                printerStatus = new PrinterStatus(jsonString);
            } catch (Exception e) {
                return new GetStatusResult(
                        new GetStatusError(GetStatusError.ErrorCode.PrinterNotFound),
                        null
                );
            }
        }
        // The error code comes from the static Printer.getResult() read right after the status
        // call, not from the JSON, so a null JSON string can still pair with any code the Printer
        // reported.
        GetStatusError.ErrorCode code = TransferPrinterStatus.parseGetStatusErrorCode(Printer.getResult().errorCode);
        return new GetStatusResult(new GetStatusError(code), printerStatus);
    }


    /**
     * Forwards to the static Logging sender; the message reaches the list bound by the latest
     * setNewGlobalLogging call through the callback added there.
     */
    private void sendLogWithLevelV4(Log.Level level, String message, int code, String file, int line) {
        Logging.sendLogWithLevelV4(level, message, code, file, line);
    }

    /**
     * Builds a PrintError whose main log is chosen from the collected list by
     * Log.Companion.pickMainLog, and attaches the whole list as well.
     */
    private PrintError printerErrorWithLogs(PrintError.ErrorCode code, List<Log> allLogs) {
        return new PrintError(code, Log.Companion.pickMainLog(allLogs), allLogs);
    }

    /**
     * Registers the method name and an ID converter with Logging, then adds a callback that
     * appends each log to allLogs. The caller keeps a reference to allLogs and later passes it
     * into the result, so logs arriving during the call end up in that result.
     */
    private void setNewGlobalLogging(String currentMethodName, final List<Log> allLogs) {
        // Converts V3 error IDs reported by the logger into V4 print error IDs.
        Logging.setNewGlobalLogging(currentMethodName, new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer input) {
                return TransferPrinterStatus.parsePrintErrorCode(PrinterInfo.ErrorCode.valueFromID(input)).getID();
            }
        });
        Logging.addCallback(new Consumer<Log>() {
            @Override
            public void accept(Log log) {
                allLogs.add(log);
            }
        });
    }

    /**
     * Maps the Printer's request result onto RequestPrinterInfoErrorCode; the empty default falls
     * out of the switch, so any value not listed, like UNKNOWN, gives UnknownError.
     */
    private RequestPrinterInfoErrorCode V4RequestPrinterInfoErrorCodeForV3(
            Printer.RequestPrinterInfoResult v3Result) {
        switch (v3Result) {
            case SUCCESS:
                return RequestPrinterInfoErrorCode.NoError;
            case CONNECTIONERROR:
                return RequestPrinterInfoErrorCode.ConnectionFailed;
            case UNSUPPORT:
                return RequestPrinterInfoErrorCode.Unsupported;
            case UNKNOWN:
                return RequestPrinterInfoErrorCode.UnknownError;
            default:
        }
        return RequestPrinterInfoErrorCode.UnknownError;
    }

    /**
     * Reads the printer status and stores the model it reports into PrinterInfo.printerModel, so
     * later requests run against the detected model. Any status error is reported as
     * ConnectionFailed together with the logs gathered so far.
     */
    private RequestPrinterInfoError detectModelNameFromPrinterStatus(String currentMethodName,
                                                                     List<Log> allLogs) {
        // Logging is bound here, so callers that go through this method get their log list wired
        // up even if they never call setNewGlobalLogging themselves.
        setNewGlobalLogging(currentMethodName, allLogs);
        GetStatusResult statusGetterResult = getStatus();
        GetStatusError statusGetterError = statusGetterResult.getError();
        if (statusGetterError.getCode() != GetStatusError.ErrorCode.NoError) {
            return new RequestPrinterInfoError(
                    RequestPrinterInfoErrorCode.ConnectionFailed,
                    allLogs,
                    Log.Companion.pickMainLogString(allLogs)
            );
        }

        // Read-modify-write of the PrinterInfo: only printerModel changes, and setPrinterInfo
        // stores the result back on the Printer.
        PrinterInfo info = printer.getPrinterInfo();
        info.printerModel = TransferUtilityKt.convertPrinterModel(
                statusGetterResult.getPrinterStatus().getModel()
        );
        printer.setPrinterInfo(info);
        // Clears the caller's list, since it is the same object, so logs from a successful status
        // read do not show up in the caller's final result.
        allLogs.clear();
        return new RequestPrinterInfoError(
                RequestPrinterInfoErrorCode.NoError,
                allLogs,
                Log.Companion.pickMainLogString(allLogs)
        );
    }

    /**
     * Shared path for every info request: detect the model, run the supplied request on the
     * Printer, then map its result code. The value in the Pair is returned only when the mapped
     * code is NoError; otherwise the value is null and only the error is filled.
     */
    private <T> RequestPrinterInfoResult<T> runRequestPrinterInfo(
            String currentMethodName,
            Function<Printer, Pair<Printer.RequestPrinterInfoResult, T>> requestPrinterInfoMethod
    ) {
        final List<Log> allLogs = new ArrayList<>();
        // Model detection must succeed first; if it fails, the request itself is never sent.
        RequestPrinterInfoError modelNameFetchingError = detectModelNameFromPrinterStatus(currentMethodName, allLogs);
        RequestPrinterInfoErrorCode modelNameFetchingErrorCode = modelNameFetchingError.getCode();
        if (modelNameFetchingErrorCode != RequestPrinterInfoErrorCode.NoError) {
            return new RequestPrinterInfoResult<>(null, modelNameFetchingError);
        }

        // ret.first is the Printer's result enum and ret.second the requested value; the value is
        // ignored unless the code maps to NoError.
        Pair<Printer.RequestPrinterInfoResult, T> ret = requestPrinterInfoMethod.apply(printer);
        RequestPrinterInfoErrorCode v4Code = V4RequestPrinterInfoErrorCodeForV3(ret.first);
        RequestPrinterInfoError error = new RequestPrinterInfoError(
                v4Code,
                allLogs,
                Log.Companion.pickMainLogString(allLogs)
        );
        if (error.getCode() == RequestPrinterInfoErrorCode.NoError) {
            return new RequestPrinterInfoResult<>(ret.second, error);
        } else {
            return new RequestPrinterInfoResult<>(null, error);
        }
    }

    @Override
    public RequestPrinterInfoResult<String> requestSerialNumber() {
        // The method name is read here in the public method and passed down, so logs from
        // runRequestPrinterInfo are tagged with this method's name; the other request methods
        // below follow the same pattern.
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), new Function<Printer, Pair<Printer.RequestPrinterInfoResult, String>>() {
            @Override
            public Pair<Printer.RequestPrinterInfoResult, String> apply(Printer input) {
                return input.requestSerialNumber();
            }
        });
    }

    @Override
    public RequestPrinterInfoResult<String> requestMainFirmVersion() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), new Function<Printer, Pair<Printer.RequestPrinterInfoResult, String>>() {
            @Override
            public Pair<Printer.RequestPrinterInfoResult, String> apply(Printer input) {
                return input.requestMainFirmVersion();
            }
        });
    }

    @Override
    public RequestPrinterInfoResult<String> requestBluetoothFirmVersion() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), new Function<Printer, Pair<Printer.RequestPrinterInfoResult, String>>() {
            @Override
            public Pair<Printer.RequestPrinterInfoResult, String> apply(Printer input) {
                return input.requestBluetoothFirmVersion();
            }
        });
    }

    @Override
    public RequestPrinterInfoResult<String> requestMediaVersion() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), new Function<Printer, Pair<Printer.RequestPrinterInfoResult, String>>() {
            @Override
            public Pair<Printer.RequestPrinterInfoResult, String> apply(Printer input) {
                return input.requestMediaVersion();
            }
        });
    }

    @Override
    public RequestPrinterInfoResult<String> requestSystemReport() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), new Function<Printer, Pair<Printer.RequestPrinterInfoResult, String>>() {
            @Override
            public Pair<Printer.RequestPrinterInfoResult, String> apply(Printer input) {
                return input.requestSystemReport();
            }
        });
    }

    @Override
    public RequestPrinterInfoResult<Integer> requestInternalModelFlag() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), new Function<Printer, Pair<Printer.RequestPrinterInfoResult, Integer>>() {
            @Override
            public Pair<Printer.RequestPrinterInfoResult, Integer> apply(Printer input) {
                return input.requestInternalModelFlag();
            }
        });
    }

    @Override
    public RequestPrinterInfoResult<Integer> requestIsBootMode() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), new Function<Printer, Pair<Printer.RequestPrinterInfoResult, Integer>>() {
            @Override
            public Pair<Printer.RequestPrinterInfoResult, Integer> apply(Printer input) {
                return input.requestIsBootMode();
            }
        });
    }

    @Override
    public RequestPrinterInfoResult<ArrayList<PtouchTemplateInfo>> requestTemplateInfoList() {
        return runRequestPrinterInfo(
                Logging.getCurrentMethodName(),
                new Function<Printer, Pair<Printer.RequestPrinterInfoResult, ArrayList<PtouchTemplateInfo>>>() {
                    @Override
                    public Pair<Printer.RequestPrinterInfoResult, ArrayList<PtouchTemplateInfo>> apply(Printer input) {
                        return input.requestTemplateInfoList();
                    }
                }
        );
    }

    @Override
    public RequestPrinterInfoResult<ArrayList<PtouchDeviceDependedDataHeader>> requestPtouchDeviceDependedDataHeaderList() {
        return runRequestPrinterInfo(
                Logging.getCurrentMethodName(),
                new Function<Printer, Pair<Printer.RequestPrinterInfoResult, ArrayList<PtouchDeviceDependedDataHeader>>>() {
                    @Override
                    public Pair<Printer.RequestPrinterInfoResult, ArrayList<PtouchDeviceDependedDataHeader>> apply(Printer input) {
                        return input.requestPtouchDeviceDependedDataHeaderList();
                    }
                }
        );
    }

    /**
     * Selects the Bluetooth port with the given MAC address in PrinterInfo before handing the
     * adapter to the Printer.
     */
    public void setBluetoothAdapter(BluetoothAdapter adapter, String address) {
        setPortInformation(PrinterInfo.Port.BLUETOOTH, address);
        this.printer.setBluetooth(adapter);
    }

    /**
     * Only switches the port to NET and stores the IP address; nothing is sent to the printer
     * here.
     */
    public void setIpAddress(String address) {
        setPortInformation(PrinterInfo.Port.NET, address);
    }

    /**
     * The empty address is ignored because setPortInformation has no USB case; the USB device is
     * then looked up through the given UsbManager.
     */
    public void setUsbManager(UsbManager manager) {
        setPortInformation(PrinterInfo.Port.USB, "");
        this.printer.getUsbDevice(manager);
    }

    @Override
    public RequestPrinterInfoResult<BatteryInfo> requestBatteryInfo() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), new Function<Printer,
                Pair<Printer.RequestPrinterInfoResult, BatteryInfo>>() {
            @Override
            public Pair<Printer.RequestPrinterInfoResult, BatteryInfo> apply(Printer input) {
                return input.requestBatteryInfo();
            }
        });
    }

    /**
     * Sets the port and stores the address in the field that matches it: ipAddress for NET,
     * macAddress for BLUETOOTH, the local name for BLE. Any other port, such as USB, leaves the
     * address fields as they were.
     */
    private void setPortInformation(PrinterInfo.Port port, String address) {
        final PrinterInfo printerInfo = this.printer.getPrinterInfo();
        printerInfo.port = port;

        switch (port) {
            case NET:
                printerInfo.ipAddress = address;
                break;
            case BLUETOOTH:
                printerInfo.macAddress = address;
                break;
            case BLE:
                printerInfo.setLocalName(address);
                break;
            default:
        }
        this.printer.setPrinterInfo(printerInfo);
    }

    /**
     * Null or empty data is rejected with FilepathURLError before anything reaches the printer;
     * otherwise the status from sendBinary is converted into a PrintError code.
     */
    @Override
    public PrintError sendRawData(byte[] data) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(Logging.getCurrentMethodName(), allLogs);
        if (data == null || data.length == 0) {
            PrintError.ErrorCode code = PrintError.ErrorCode.FilepathURLError;
            sendLogWithLevelV4(Log.Level.Error, "The argument \"data\" is null or empty.", code.getID(),
                    Logging.getCurrentFileName(), Logging.getCurrentLine());
            return printerErrorWithLogs(code, allLogs);
        }
        PrintError.ErrorCode v3ErrorCode = createPrintError(this.printer.sendBinary(data));
        return printerErrorWithLogs(v3ErrorCode, allLogs);
    }

    /**
     * A null bitmap is rejected up front; otherwise the print call is wrapped in a Callable so
     * that setPrintSettingsAndCallPrintImage applies the settings before running it.
     */
    @Override
    public PrintError printImage(Bitmap bitmap, PrintSettings printSettings) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(Logging.getCurrentMethodName(), allLogs);
        if (bitmap == null) {
            PrintError.ErrorCode code = PrintError.ErrorCode.FilepathURLError;
            sendLogWithLevelV4(Log.Level.Error, "The argument \"bitmap\" is null.", code.getID(),
                    Logging.getCurrentFileName(), Logging.getCurrentLine());
            return printerErrorWithLogs(code, allLogs);
        }

        return printerErrorWithLogs(
                setPrintSettingsAndCallPrintImage(
                        printSettings,
                        new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
                            @Override
                            public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                                return printer.printImage(bitmap);
                            }
                        }
                ),
                allLogs
        );
    }

    /**
     * A null or empty closure list returns InvalidArgumentError; otherwise the closures are handed
     * to printImagesWithFunction after the settings are applied.
     */
    @Override
    public PrintError printImageWithClosures(List<Function0<Bitmap>> closures, PrintSettings printSettings) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(Logging.getCurrentMethodName(), allLogs);
        if (closures == null || closures.isEmpty()) {
            sendLogWithLevelV4(
                    Log.Level.Error,
                    "The argument \"closures\" is null or empty.",
                    PrintError.ErrorCode.PrintSettingsError.getID(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine()
            );
            return printerErrorWithLogs(PrintError.ErrorCode.InvalidArgumentError, allLogs);
        }

        return printerErrorWithLogs(
                setPrintSettingsAndCallPrintImage(
                        printSettings,
                        new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
                            @Override
                            public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                                return printer.printImagesWithFunction(closures);
                            }
                        }
                ),
                allLogs
        );
    }

    /**
     * Prints every page of one PDF: the page count is taken from the file, and the pages are
     * listed in order, e.g. 3 pages gives {1, 2, 3}. A count of 0 yields an empty array, which
     * callPrintPDF rejects as PDFPageError when the path is not empty.
     */
    @Override
    public PrintError printPDF(String path, PrintSettings printSettings) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(Logging.getCurrentMethodName(), allLogs);
        // The page count is read before callPrintPDF checks the path, so the Printer sees the path
        // even when it is null or empty.
        int pages = printer.getPDFFilePages(path);
        // Page numbers are 1-based.
        int[] pageArray = new int[pages];
        for (int i = 0; i < pages; ++i) {
            pageArray[i] = i + 1;
        }
        return printerErrorWithLogs(callPrintPDF(path, pageArray, printSettings), allLogs);
    }

    /**
     * Prints the files in list order through the single-path overload, which binds its own log
     * list for each file. Printing stops at the first result other than NoError, and the last
     * result, with that file's logs, is returned.
     */
    @Override
    public PrintError printPDF(List<String> paths, PrintSettings printSettings) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(Logging.getCurrentMethodName(), allLogs);
        if (paths == null || paths.isEmpty()) {
            PrintError.ErrorCode code = PrintError.ErrorCode.FilepathURLError;
            sendLogWithLevelV4(Log.Level.Error, "The argument \"paths\" is null or empty.", code.getID(),
                    Logging.getCurrentFileName(), Logging.getCurrentLine());
            return printerErrorWithLogs(code, allLogs);
        }
        PrintError result = null;
        for (String path : paths) {
            result = printPDF(path, printSettings);
            if (result.getCode() != PrintError.ErrorCode.NoError) break;
        }
        return result;
    }

    /**
     * Prints only the given pages, which callPrintPDF treats as 1-based page numbers.
     */
    @Override
    public PrintError printPDF(String path, int[] pages, PrintSettings printSettings) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(Logging.getCurrentMethodName(), allLogs);
        return printerErrorWithLogs(callPrintPDF(path, pages, printSettings), allLogs);
    }

    /**
     * Sends one file's bytes to the printer with no print settings applied; path checks happen in
     * callSendPRNFile.
     */
    @Override
    public PrintError sendPRNFile(String path) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(Logging.getCurrentMethodName(), allLogs);
        return printerErrorWithLogs(callSendPRNFile(path), allLogs);
    }

    /**
     * Reads the status once and sets the model before any file is sent; a missing status returns
     * PrinterStatusErrorCommunicationError. Files are then sent in order and sending stops at the
     * first code other than NoError.
     */
    @Override
    public PrintError sendPRNFile(List<String> paths) {
        List<Log> logs = new ArrayList<>();
        setNewGlobalLogging(Logging.getCurrentMethodName(), logs);
        // getStatus is called after logging is bound, so logs from the status read go into this
        // list until it is cleared below.
        PrinterStatus status = getStatus().getPrinterStatus();
        if (status == null) {
            return printerErrorWithLogs(
                    PrintError.ErrorCode.PrinterStatusErrorCommunicationError,
                    logs
            );
        }
        com.obvovan.ptouch.sdk.PrinterInfo info = this.printer.getPrinterInfo();
        info.printerModel = TransferUtilityKt.convertPrinterModel(status.getModel());
        this.printer.setPrinterInfo(info);

        // Status-read logs are dropped here, so the returned result holds only logs from argument
        // checks and file sends.
        logs.clear();
        // The list is checked only after the status read, so a null or empty list still contacts
        // the printer before FilepathURLError is returned.
        if (paths == null || paths.isEmpty()) {
            PrintError.ErrorCode code = PrintError.ErrorCode.FilepathURLError;
            sendLogWithLevelV4(Log.Level.Error, "The argument \"paths\" is null or empty.", code.getID(),
                    Logging.getCurrentFileName(), Logging.getCurrentLine());
            return printerErrorWithLogs(code, logs);
        }

        PrintError.ErrorCode errorCode = null;
        for (String path : paths) {
            errorCode = callSendPRNFile(path);
            if (errorCode != PrintError.ErrorCode.NoError) break;
        }
        // For a non-empty list, errorCode holds the code of the last file sent: NoError if all
        // succeeded, otherwise the code of the first failure.
        return printerErrorWithLogs(errorCode, logs);
    }

    /**
     * A null or empty path is rejected with FilepathURLError; otherwise printFile runs after the
     * print settings are applied.
     */
    @Override
    public PrintError printImage(String path, PrintSettings printSettings) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(Logging.getCurrentMethodName(), allLogs);
        if (path == null || path.isEmpty()) {
            PrintError.ErrorCode code = PrintError.ErrorCode.FilepathURLError;
            sendLogWithLevelV4(Log.Level.Error, "The argument \"path\" is null or empty.", code.getID(),
                    Logging.getCurrentFileName(), Logging.getCurrentLine());
            return printerErrorWithLogs(code, allLogs);
        }

        return printerErrorWithLogs(
                setPrintSettingsAndCallPrintImage(
                        printSettings,
                        new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
                            @Override
                            public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                                return printer.printFile(path);
                            }
                        }
                ),
                allLogs
        );
    }

    /**
     * The whole list goes to printFileList in one call, so the Printer, not this loop, handles
     * ordering and stopping on errors.
     */
    @Override
    public PrintError printImage(List<String> paths, PrintSettings printSettings) {
        final List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(Logging.getCurrentMethodName(), allLogs);
        if (paths == null || paths.isEmpty()) {
            PrintError.ErrorCode code = PrintError.ErrorCode.FilepathURLError;
            sendLogWithLevelV4(Log.Level.Error, "The argument \"paths\" is null or empty.", code.getID(),
                    Logging.getCurrentFileName(), Logging.getCurrentLine());
            return printerErrorWithLogs(code, allLogs);
        }

        return printerErrorWithLogs(
                setPrintSettingsAndCallPrintImage(
                        printSettings,
                        new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
                            @Override
                            public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                                return printer.printFileList(paths);
                            }
                        }
                ),
                allLogs
        );
    }

    /**
     * Detects the model, serializes the order to JSON, sends it with requestPrinterConfigV4 and
     * deserializes the JSON reply into the result. Failed detection or a null reply gives
     * CommunicationFailed; a JSON error at either end gives UnknownError and is logged.
     */
    @Override
    public PrinterConfigRequestResult requestPrinterConfig(PrinterConfigRequestOrder order) {
        List<Log> allLogs = new ArrayList<>();
        // This method does not call setNewGlobalLogging itself; the call inside
        // detectModelNameFromPrinterStatus binds allLogs to the logger.
        RequestPrinterInfoError modelNameFetchingError =
                detectModelNameFromPrinterStatus(Logging.getCurrentMethodName(), allLogs);
        if (modelNameFetchingError.getCode() != RequestPrinterInfoErrorCode.NoError) {
            return new PrinterConfigRequestResult(
                    PrinterConfigRequestResult.Code.CommunicationFailed,
                    allLogs
            );
        }

        String jsonString;
        try {
            jsonString = JNIUtil.JSONSerialize(order, null);
        } catch (JSONException e) {
            sendLogWithLevelV4(
                    Log.Level.Error,
                    e.toString(),
                    PrinterConfigRequestResult.Code.UnknownError.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine()
            );
            return new PrinterConfigRequestResult(
                    PrinterConfigRequestResult.Code.UnknownError,
                    allLogs
            );
        }
        jsonString = printer.requestPrinterConfigV4(jsonString);
        if (jsonString == null) {
            return new PrinterConfigRequestResult(
                    PrinterConfigRequestResult.Code.CommunicationFailed,
                    allLogs
            );
        }
        // The name pairs built here are passed to JSONObjectDeserialize as its rename map when it
        // fills PrinterConfigRequestResult from the reply.
        Map<String, String> rename = PrinterConfigRequestFieldMap.of(
                "allLogs",
                "",
                "rawModelID",
                "model"
        );
        try {
            return JNIUtil.JSONObjectDeserialize(PrinterConfigRequestResult.class, jsonString, rename);
        } catch (JSONException e) {
            sendLogWithLevelV4(
                    Log.Level.Error,
                    e.toString(),
                    PrinterConfigRequestResult.Code.UnknownError.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine()
            );
            return new PrinterConfigRequestResult(
                    PrinterConfigRequestResult.Code.UnknownError,
                    allLogs
            );
        }
    }

    /**
     * Same steps as requestPrinterConfig, but with updatePrinterConfigV4 and
     * PrinterConfigUpdateResult; failures map to CommunicationFailed or UnknownError in the same
     * way.
     */
    @Override
    public PrinterConfigUpdateResult updatePrinterConfig(PrinterConfigUpdateOrder order) {
        List<Log> allLogs = new ArrayList<>();
        RequestPrinterInfoError modelNameFetchingError =
                detectModelNameFromPrinterStatus(Logging.getCurrentMethodName(), allLogs);
        if (modelNameFetchingError.getCode() != RequestPrinterInfoErrorCode.NoError) {
            return new PrinterConfigUpdateResult(
                    PrinterConfigUpdateResult.Code.CommunicationFailed,
                    allLogs
            );
        }

        String jsonString;
        try {
            jsonString = JNIUtil.JSONSerialize(order, null);
        } catch (JSONException e) {
            sendLogWithLevelV4(
                    Log.Level.Error,
                    e.toString(),
                    PrinterConfigUpdateResult.Code.UnknownError.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine()
            );
            return new PrinterConfigUpdateResult(
                    PrinterConfigUpdateResult.Code.UnknownError,
                    allLogs
            );
        }

        jsonString = printer.updatePrinterConfigV4(jsonString);
        if (jsonString == null) {
            return new PrinterConfigUpdateResult(
                    PrinterConfigUpdateResult.Code.CommunicationFailed,
                    allLogs
            );
        }

        // Only one name pair is given here, since the update result is deserialized with a shorter
        // rename map than the request result.
        Map<String, String> rename = PrinterConfigUpdateFieldMap.of(
                "allLogs",
                ""
        );
        try {
            return JNIUtil.JSONObjectDeserialize(PrinterConfigUpdateResult.class, jsonString, rename);
        } catch (JSONException e) {
            sendLogWithLevelV4(
                    Log.Level.Error,
                    e.toString(),
                    PrinterConfigUpdateResult.Code.UnknownError.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine()
            );
            return new PrinterConfigUpdateResult(
                    PrinterConfigUpdateResult.Code.UnknownError,
                    allLogs
            );
        }
    }

    /**
     * Shared path for all transfers. T is the caller's input item type and R the key used in the
     * per-item result map. pathList lists every item as R, so that when the work stops early each
     * item can be reported as Aborted.
     */
    private <R, T> Transfer.Result<R> runTransferFiles(
            Function<Printer, Map<R, Transfer.ErrorCode>> function,
            List<T> paths,
            List<R> pathList
    ) {
        List<Log> allLogs = new ArrayList<>();
        // getCallerMethodName is used because this helper is itself called from the public
        // transfer methods, so logs are tagged with that method rather than this one.
        RequestPrinterInfoError abort = detectModelNameFromPrinterStatus(Logging.getCallerMethodName(), allLogs);

        // Model detection above has already run, so an empty list still contacts the printer. The
        // argument check is done first, though, so InvalidArgument wins over a detection failure.
        if (paths == null || paths.isEmpty()) {
            return new Transfer.Result<>(
                    Transfer.SummaryErrorCode.InvalidArgument,
                    pathList,
                    Transfer.ErrorCode.Aborted,
                    allLogs
            );
        }

        if (abort.getCode() != RequestPrinterInfoErrorCode.NoError) {
            return new Transfer.Result<>(
                    Transfer.SummaryErrorCode.InitializationFailed,
                    pathList,
                    Transfer.ErrorCode.Aborted,
                    allLogs
            );
        }

        // The Printer returns one error code per item; a null map means the transfer gave no
        // per-item result, and every item is then reported as UnknownError.
        Map<R, Transfer.ErrorCode> codeMap = function.apply(this.printer);
        if (codeMap == null) {
            return new Transfer.Result<>(
                    Transfer.SummaryErrorCode.UnknownError,
                    pathList,
                    Transfer.ErrorCode.UnknownError,
                    allLogs
            );
        }

        // The summary is worked out from the per-item codes with a predicate that counts an item
        // as a success only when its code is NoError.
        Transfer.SummaryErrorCode summary = Transfer.SummaryErrorCode.makeSummaryCode(
                codeMap.entrySet(),
                new Function1<Map.Entry<R, Transfer.ErrorCode>, Boolean>() {
                    @Override
                    public Boolean invoke(Map.Entry<R, Transfer.ErrorCode> entry) {
                        return entry.getValue() == Transfer.ErrorCode.NoError;
                    }
                }
        );

        return new Transfer.Result<>(
                summary,
                codeMap,
                allLogs
        );
    }

    @Override
    public Transfer.Result<String> transferTemplateFiles(List<String> paths,
                                                         PrinterDriver.TransferProgressCallback<String> progress) {
        // The method reference makes the caller's progress callback look like a
        // ProgressTask.Callback, so progress is reported by item name.
        ProgressTask.Callback progressCallback = progress::onProgress;
        return runTransferFiles(
                new Function<Printer, Map<String, Transfer.ErrorCode>>() {
                    @Override
                    public Map<String, Transfer.ErrorCode> apply(Printer input) {
                        // The list is turned into an array only inside the function, which runs
                        // after runTransferFiles has rejected a null or empty list.
                        return input.transferTemplateFiles(
                                paths.toArray(new String[paths.size()]),
                                progressCallback
                        );
                    }
                },
                paths,
                paths
        );
    }

    @Override
    public Transfer.Result<String> transferFirmwareFiles(List<String> paths,
                                                         PrinterDriver.TransferProgressCallback<String> progress) {
        ProgressTask.Callback progressCallback = progress::onProgress;
        return runTransferFiles(
                new Function<Printer, Map<String, Transfer.ErrorCode>>() {
                    @Override
                    public Map<String, Transfer.ErrorCode> apply(Printer input) {
                        return input.transferFirmwareFiles(
                                paths.toArray(new String[paths.size()]),
                                progressCallback
                        );
                    }
                },
                paths,
                paths
        );
    }

    @Override
    public Transfer.Result<String> transferPrinterConfigurationFiles(List<String> paths,
                                                                     PrinterDriver.TransferProgressCallback<String> progress) {
        ProgressTask.Callback progressCallback = progress::onProgress;
        return runTransferFiles(
                new Function<Printer, Map<String, Transfer.ErrorCode>>() {
                    @Override
                    public Map<String, Transfer.ErrorCode> apply(Printer input) {
                        return input.transferPrinterConfigurationFiles(
                                paths.toArray(new String[paths.size()]),
                                progressCallback
                        );
                    }
                },
                paths,
                paths
        );
    }

    @Override
    public Transfer.Result<String> transferDatabaseFiles(List<String> paths,
                                                         PrinterDriver.TransferProgressCallback<String> progress) {
        ProgressTask.Callback progressCallback = progress::onProgress;
        return runTransferFiles(
                new Function<Printer, Map<String, Transfer.ErrorCode>>() {
                    @Override
                    public Map<String, Transfer.ErrorCode> apply(Printer input) {
                        return input.transferDatabaseFiles(
                                paths.toArray(new String[paths.size()]),
                                progressCallback
                        );
                    }
                },
                paths,
                paths
        );
    }

    /**
     * Buffers have no names, so each one is identified by its index: for 3 buffers pathList is [0,
     * 1, 2], and those indices key the per-item results.
     */
    @Override
    public Transfer.Result<Integer> transferBinaryData(final List<ByteBuffer> paths,
                                                       final PrinterDriver.TransferProgressCallback<Integer> progress) {
        List<Integer> pathList = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            pathList.add(i);
        }

        // The printer reports each buffer by its index as a string.
        ProgressTask.Callback progressCallback = (name, value) -> progress.onProgress(Integer.parseInt(name), value);
        // paths is checked for emptiness inside runTransferFiles, while pathList is already built
        // above from paths.size().
        return runTransferFiles(
                new Function<Printer, Map<Integer, Transfer.ErrorCode>>() {
                    @Override
                    public Map<Integer, Transfer.ErrorCode> apply(Printer input) {
                        return input.transferBinaryData(
                                paths.toArray(new ByteBuffer[paths.size()]),
                                progressCallback
                        );
                    }
                },
                paths,
                pathList
        );
    }

    @Override
    public Transfer.Result<String> transferBinaryFiles(List<String> paths,
                                                       PrinterDriver.TransferProgressCallback<String> progress) {
        ProgressTask.Callback progressCallback = progress::onProgress;
        return runTransferFiles(
                new Function<Printer, Map<String, Transfer.ErrorCode>>() {
                    @Override
                    public Map<String, Transfer.ErrorCode> apply(Printer input) {
                        return input.transferBinaryFiles(
                                paths.toArray(new String[paths.size()]),
                                progressCallback
                        );
                    }
                },
                paths,
                paths
        );
    }

    /**
     * The key list is checked before the printer is contacted, unlike runTransferFiles. The
     * per-key result map from removeTemplateV4 is returned together with a summary that counts
     * NoError entries as successes.
     */
    @Override
    public RemoveTemplate.Result removeTemplateWithKeys(List<Integer> keys) {
        List<Log> allLogs = new ArrayList<>();
        if (keys == null || keys.isEmpty()) {
            RemoveTemplate.SummaryErrorCode code = RemoveTemplate.SummaryErrorCode.InvalidArgument;
            sendLogWithLevelV4(Log.Level.Error, "The argument \"keys\" is null or empty.",
                    code.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            return new RemoveTemplate.Result(new HashMap<Integer, RemoveTemplate.ErrorCode>(), code, allLogs);
        }

        // The template removal is skipped entirely, and an empty result map is returned, when the
        // model cannot be read from the status.
        RequestPrinterInfoError abort = detectModelNameFromPrinterStatus(Logging.getCurrentMethodName(), allLogs);
        if (abort.getCode() != RequestPrinterInfoErrorCode.NoError) {
            return new RemoveTemplate.Result(
                    new HashMap<Integer, RemoveTemplate.ErrorCode>(),
                    RemoveTemplate.SummaryErrorCode.InitializationFailed,
                    allLogs
            );
        }

        // Logging is bound again after detection cleared the list, so the result carries only logs
        // from the removal itself.
        setNewGlobalLogging(Logging.getCurrentMethodName(), allLogs);
        Map<Integer, RemoveTemplate.ErrorCode> updatedV3 = this.printer.removeTemplateV4(keys);
        return new RemoveTemplate.Result(
                updatedV3,
                RemoveTemplate.SummaryErrorCode.makeSummaryCode(
                        updatedV3.entrySet(),
                        new Function1<Map.Entry<Integer, RemoveTemplate.ErrorCode>, Boolean>() {
                            @Override
                            public Boolean invoke(Map.Entry<Integer, RemoveTemplate.ErrorCode> entry) {
                                return entry.getValue() == RemoveTemplate.ErrorCode.NoError;
                            }
                        }),
                allLogs
        );
    }

    /**
     * Runs a template print: detect the model, check the key and settings, apply the template
     * settings, start the print for the key, apply each text replacement, then flush. Replacement
     * failures are logged only as warnings, and the final code comes from flushPTTPrint.
     */
    @Override
    public PrintError printTemplate(Integer key, ITemplatePrintSettings printSettings,
                                    ArrayList<TemplateObjectReplacer> replacers) {
        List<Log> allLogs = new ArrayList<>();
        RequestPrinterInfoError error = detectModelNameFromPrinterStatus(Logging.getCurrentMethodName(), allLogs);
        if (error.getCode() != RequestPrinterInfoErrorCode.NoError) {
            return printerErrorWithLogs(
                    PrintError.ErrorCode.PrinterStatusErrorCommunicationError,
                    allLogs
            );
        }

        // A new list is bound to the logger, so logs from model detection never appear in the
        // template print result.
        allLogs = new ArrayList<>();
        setNewGlobalLogging(Logging.getCurrentMethodName(), allLogs);
        if (key == null) {
            PrintError.ErrorCode code = PrintError.ErrorCode.PrintSettingsError;
            sendLogWithLevelV4(Log.Level.Error, "The argument \"key\" is null",
                    code.getID(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            return printerErrorWithLogs(code, allLogs);
        }
        if (printSettings == null) {
            PrintError.ErrorCode code = PrintError.ErrorCode.PrintSettingsError;
            sendLogWithLevelV4(Log.Level.Error, "The argument \"printSettings\" is null",
                    code.getID(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            return printerErrorWithLogs(code, allLogs);
        }

        PrinterInfo v3Info = this.printer.getPrinterInfo();
        // transferTemplateSettings writes the template settings into the PrinterInfo object taken
        // from the Printer just above.
        TransferPrintSettings.Companion.transferTemplateSettings(printSettings, v3Info);
        // startPTTPrint returning false is reported as the key not being found, with
        // PrintSettingsError.
        if (!this.printer.startPTTPrint(key, null)) {
            PrintError.ErrorCode code = PrintError.ErrorCode.PrintSettingsError;
            sendLogWithLevelV4(Log.Level.Error, String.format("The specified key \"%s\" is not found", key.toString()),
                    code.getID(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            return printerErrorWithLogs(code, allLogs);
        }


        // Each replacer targets an object either by name or by index. A failed replacement is
        // logged as a warning with the NoError ID and the loop goes on, so the print still runs
        // with whatever text was replaced.
        for (TemplateObjectReplacer replacer : replacers) {
            switch (replacer.getTypeForDebug()) {
                case Name: {
                    Charset charset = replacer.getCharsetForEncodeForDebug();
                    String name =  replacer.getNameForDebug();
                    String value = replacer.getValueForDebug();
                    // Names longer than 20 characters only trigger a warning; replaceTextName is
                    // still called with the full name.
                    if (name.length() > 20) {
                        sendLogWithLevelV4(Log.Level.Warning, "The replacement would fail because the " +
                                        "name of the P-touch object exceeds 20 characters.",
                                PrintError.ErrorCode.NoError.getID(), Logging.getCurrentFileName(), Logging.getCurrentLine());
                    }
                    if (!this.printer.replaceTextName(value, name, charset)) {
                        sendLogWithLevelV4(Log.Level.Warning, String.format("Failed to replace the text in the P-touch object named \"%s\" with \"%s\".",
                                name, value), PrintError.ErrorCode.NoError.getID(), Logging.getCurrentFileName(), Logging.getCurrentLine());
                    }
                    break;
                }
                case Index: {
                    Integer index = replacer.getIndexForDebug();
                    Charset charset = replacer.getCharsetForEncodeForDebug();
                    String value = replacer.getValueForDebug();
                    if (!this.printer.replaceTextIndex(value, index, charset)) {
                        sendLogWithLevelV4(Log.Level.Warning, String.format("Failed to replace the text in the P-touch object indexed \"%s\" with \"%s\".",
                                index.toString(), value), PrintError.ErrorCode.NoError.getID(), Logging.getCurrentFileName(), Logging.getCurrentLine());
                    }
                    break;
                }
                // Replacer types other than Name and Index are skipped without any log.
                default:
                    break;
            }
        }

        // The PrinterStatus returned by flushPTTPrint decides the print's final error code.
        return printerErrorWithLogs(
                createPrintError(this.printer.flushPTTPrint()),
                allLogs
        );
    }

    /**
     * BLE version of port setup: the address is stored as the local name, then the context,
     * adapter and send timeout are passed to setBluetoothLowEnergy.
     */
    public void setBluetoothAdapter(BluetoothAdapter adapter, Context context, long timeoutForSend, String address) {
        setPortInformation(PrinterInfo.Port.BLE, address);
        this.printer.setBluetoothLowEnergy(context, adapter, timeoutForSend);
    }

    /**
     * Applies the settings, then runs the given print call. Null settings give PrintSettingsError.
     * A failed setPrintSettings takes its code from the static Printer.getResult(). A thrown
     * exception or a null status becomes UnknownError with an "Unexpected error." log.
     */
    private PrintError.ErrorCode setPrintSettingsAndCallPrintImage(PrintSettings settings,
                                                                   Callable<com.obvovan.ptouch.sdk.PrinterStatus> function) {
        if (settings == null) {
            PrintError.ErrorCode code = PrintError.ErrorCode.PrintSettingsError;
            sendLogWithLevelV4(Log.Level.Error, "The print settings is null.", code.getID(),
                    Logging.getCurrentFileName(), Logging.getCurrentLine());
            return code;
        }

        boolean set = setPrintSettings(settings);
        if (!set) {
            return createPrintError(Printer.getResult());
        }

        com.obvovan.ptouch.sdk.PrinterStatus status = null;
        try {
            // Exceptions are only printed; status stays null, so they are reported through the
            // null check below.
            status = function.call();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (status == null) {
            PrintError.ErrorCode code = PrintError.ErrorCode.UnknownError;
            sendLogWithLevelV4(Log.Level.Error, "Unexpected error.", code.getID(),
                    Logging.getCurrentFileName(), Logging.getCurrentLine());
            return code;
        }

        return createPrintError(status);
    }

    /**
     * Checks the path, then the pages, then the settings, and returns the first failure found.
     * Otherwise it applies the settings and prints page by page, stopping at the first page whose
     * status is not ERROR_NONE.
     */
    private PrintError.ErrorCode callPrintPDF(String path, int[] pages, PrintSettings printSettings) {
        if (path == null || path.isEmpty()) {
            PrintError.ErrorCode code = PrintError.ErrorCode.FilepathURLError;
            sendLogWithLevelV4(Log.Level.Error, "The path is null or empty.", code.getID(),
                    Logging.getCurrentFileName(), Logging.getCurrentLine());
            return code;
        } else if (pages == null || pages.length == 0) {
            PrintError.ErrorCode code = PrintError.ErrorCode.PDFPageError;
            sendLogWithLevelV4(Log.Level.Error, "The pages is null or empty.", code.getID(),
                    Logging.getCurrentFileName(), Logging.getCurrentLine());
            return code;
        } else if (printSettings == null) {
            PrintError.ErrorCode code = PrintError.ErrorCode.PrintSettingsError;
            sendLogWithLevelV4(Log.Level.Error, "The print settings is null or empty.", code.getID(),
                    Logging.getCurrentFileName(), Logging.getCurrentLine());
            return code;
        }

        if (!setPrintSettings(printSettings)) {
            return createPrintError(Printer.getResult());
        }


        // Copies are printed one page at a time, so the printer itself prints a single copy.
        PrinterInfo info = this.printer.getPrinterInfo();
        // For example, with 2 copies and pages {1, 3}, the pages print in the order 1, 3, 1, 3,
        // with progress indices 0 to 3 out of a total of 4.
        int copies = info.numberOfCopies;
        info.numberOfCopies = 1;
        this.printer.setPrinterInfo(info);

        com.obvovan.ptouch.sdk.PrinterStatus status = null;
        int current = 0;
        for (int copy = 0; copy < copies; ++copy) {
            boolean stop = false;
            for (int pageNumber : pages) {
                // current counts pages already sent across all copies, and copies * pages.length
                // is the total, so the Printer can track progress over the whole job.
                status = this.printer.printPdfPage(path, pageNumber,
                        current++, copies * pages.length);
                if (status.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                    stop = true;
                    break;
                }
            }
            // The inner break only leaves the page loop, so this flag also ends the copy loop
            // after a failing page.
            if (stop) break;
        }
        // status belongs to the last page printed: the failing page on error, otherwise the final
        // page of the last copy.
        return createPrintError(status);
    }

    /**
     * A null or empty path is rejected with FilepathURLError; otherwise the file is sent as-is
     * with sendBinaryFile and its status is converted.
     */
    private PrintError.ErrorCode callSendPRNFile(String path) {
        if (path == null || path.isEmpty()) {
            PrintError.ErrorCode code = PrintError.ErrorCode.FilepathURLError;
            sendLogWithLevelV4(Log.Level.Error, "The path is null or empty.", code.getID(),
                    Logging.getCurrentFileName(), Logging.getCurrentLine());
            return code;
        }

        return createPrintError(this.printer.sendBinaryFile(path));
    }

    /**
     * Wraps the settings in GeneralPrintSettings, copies them into the PrinterInfo and returns
     * whether setPrinterInfo accepted them. When it returns false, callers read the reason from
     * Printer.getResult().
     */
    private boolean setPrintSettings(PrintSettings printSettings) {
        GeneralPrintSettings generalSettings = new GeneralPrintSettings(printSettings);
        PrinterInfo info = this.printer.getPrinterInfo();
        TransferPrintSettings.transferSettings(generalSettings, info);
        return this.printer.setPrinterInfo(info);
    }

    /**
     * Converts a PrinterStatus error code into a PrintError code; status is dereferenced, so
     * callers must pass a non-null status.
     */
    private PrintError.ErrorCode createPrintError(com.obvovan.ptouch.sdk.PrinterStatus status) {
        return TransferPrinterStatus.parsePrintErrorCode(status.errorCode);
    }

}
