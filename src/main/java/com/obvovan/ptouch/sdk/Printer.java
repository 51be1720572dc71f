/*
 * Drives printers from Android: it keeps one PrinterInfo, PrinterSpec, PrinterStatus and cancel
 * flag in static fields shared by all instances, copies the settings into a JNIRasterParam for the
 * native JNIWrapper, and builds a BaseConnect for the chosen port (network, Bluetooth, USB or
 * BLE). setPrinterInfo must run first; it builds the raster parameters and selects the current
 * Paper. Most public operations then follow one pattern: reset the shared error code and cancel
 * flag, call init to open the connection and start a TimerThread, pass a ConnectionObserver to one
 * native call, then call finish to close, delete temporary files and stop the timer.
 * startCommunication and endCommunication keep one connection open across several operations.
 * Results come back through getResult().errorCode, or as pairs and maps decoded from JSON replies.
 */
package com.obvovan.ptouch.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.PdfRenderer.Page;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;

import com.obvovan.TemplateHeaderRaw;
import com.obvovan.TemplateHeaderRawKt;
import com.obvovan.ptouch.sdk.LabelInfo.LabelColor;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;
import com.obvovan.ptouch.sdk.PrinterInfo.Msg;
import com.obvovan.ptouch.sdk.PrinterInfo.Orientation;
import com.obvovan.ptouch.sdk.PrinterInfo.PaperSize;
import com.obvovan.ptouch.sdk.PrinterInfo.Port;
import com.obvovan.ptouch.sdk.PrinterInfo.PrintMode;
import com.obvovan.ptouch.sdk.PrinterInfo.Rotation;
import com.obvovan.ptouch.sdk.connection.BLEConnection;
import com.obvovan.ptouch.sdk.connection.BLEConnectionSetting;
import com.obvovan.ptouch.sdk.connection.BaseConnect;
import com.obvovan.ptouch.sdk.connection.BluetoothConnection;
import com.obvovan.ptouch.sdk.connection.BluetoothConnectionSetting;
import com.obvovan.ptouch.sdk.connection.UsbConnection;
import com.obvovan.ptouch.sdk.connection.UsbConnectionSetting;
import com.obvovan.ptouch.sdk.connection.WifiConnection;
import com.obvovan.ptouch.sdk.connection.WifiConnectionSetting;
import com.obvovan.ptouch.sdk.util.Logger;
import com.obvovan.sdk.lmprinter.ChannelCredential;
import com.obvovan.sdk.lmprinter.HttpConnection;
import com.obvovan.sdk.lmprinter.HttpsService;
import com.obvovan.sdk.lmprinter.Log.Level;
import com.obvovan.sdk.lmprinter.Transfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.brother.adev.devicefinder.lib.DevSet;
import jp.co.brother.adev.devicefinder.lib.DeviceFinder;

import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Printerクラス<br>
 * Main class<br>
 * プリンターを検出やプリンター設定を取得する<br>
 * Printer discovery, print setting informations<br>
 */
public class Printer {
    public static final String TAG = "Brother Print SDK";
    public static final int PrinterInternalModelTypeFlagCommunicationFailed = 255;
    public static final int PrinterInternalModelTypeFlagUnsupported = 254;
    /**
     * Outcome of the request* calls, decoded from the integer "result" field of the native JSON
     * reply by runRequestPrinterInfo.
     */
    public enum RequestPrinterInfoResult {
        SUCCESS(0),
        CONNECTIONERROR(1),
        UNSUPPORT(2),
        UNKNOWN(3);

        int mId;
        private RequestPrinterInfoResult(int id) {
            mId = id;
        }
        /**
         * Linear search over the four constants; an id with no match, such as 7, maps to UNKNOWN
         * rather than throwing, so runRequestPrinterInfo always gets a non-null result.
         */
        public static RequestPrinterInfoResult valueFromID(int id) {
            for (RequestPrinterInfoResult result : values()) {
                if (result.getId() == id) {
                    return result;
                }
            }
            return UNKNOWN;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Static, so every Printer instance reads and writes the same settings; setPrinterInfo or
     * getPrinterInfo must fill it before most operations, since init, createRasterPrint and the
     * label methods dereference it.
     */
    private static PrinterInfo mPrinterInfo;
    /**
     * Shared status that every operation writes its errorCode into and returns; created by the
     * first constructor call and then reused, so callers receive the same object from each call
     * unless setResult replaces it.
     */
    private static PrinterStatus mResult;
    /**
     * Spec last read from the native layer by getPrinterSpec; the USB branch of getCom builds its
     * connection setting from it.
     */
    private static PrinterSpec mSpec;
    /**
     * Static cancel flag polled by TimerThread and openNoMacAddress; operations clear it when they
     * start and cancel sets it.
     */
    private static boolean mCancel = false;
    /**
     * Per-instance native parameters, filled by createRasterPrint and setLabelInfoToRasterParam
     * and handed to JNIWrapper.init before each native operation.
     */
    private final JNIRasterParam mJniRasterParam;
    /**
     * Paper selected by the paper-id lookup; checkPaper refuses to print while it is null, and
     * printPdfRenderer and convertToJpeg read its dot sizes.
     */
    private Paper mPaper;
    /**
     * Timeout watchdog for the running operation; init starts one only when this is null, and
     * finish stops it and resets it to null.
     */
    private TimerThread timerTh;
    /**
     * Held connection; when non-null init reuses it instead of calling getCom, which is how
     * startCommunication sessions and openNoMacAddress pass a connection on.
     */
    private BaseConnect mConnect;
    /**
     * Path of temp.dat in the work directory, given to native printing as BitmapData.bitmapFile;
     * set by getBytePath and cleared by deleteTempFile.
     */
    private static String bytePath;
    /**
     * Path of the image decodeFile reads: either the caller's file or the temp.jpeg written by
     * convertToJpeg.
     */
    private static String byteFilePath;
    private final static String TEMP_FILE_PATH = "/com.obvovan.ptouch.sdk";
    private final static String TEMP_FILE_NAME = "/temp.dat";
    private final static String TEMP_JPEG_NAME = "/temp.jpeg";
    /**
     * JPEG quality handed to Bitmap.compress; 100 is the top of its 0 to 100 range.
     */
    private final static int QUALITY = 100;
    /**
     * Credential given to HttpConnection when getCom builds a network connection; setCredential
     * must run before the operation that creates that connection.
     */
    private ChannelCredential mChannelCredential;
    /**
     * Charset name getBytes uses for PTT text; set by startPTTPrint, and null means the platform
     * default.
     */
    private String charEncode;
    private Context mContextForBLE; // for resolving BLE mac addresses
    private BluetoothAdapter mBluetoothAdapterForBLE; // for resolving BLE mac addresses
    private long mBLEResolveTimeoutMilliSeconds = 10000; //10 seconds

    /**
     * Watchdog that sleeps in 500 ms steps and, if the operation has not ended when the budget
     * runs out, cancels it through the enclosing Printer's cancel(); finish calls stopFlag to end
     * it early.
     */
    public class TimerThread extends Thread {
        private int mProcessTime;
        private boolean mTimerStop;
        public void stopFlag() {
            mTimerStop = true;
        }
        public TimerThread(int processTime) {
            mProcessTime = processTime;
        }
        @Override
        public void run() {
            // A zero or negative budget disables the watchdog without cancelling anything.
            if (mProcessTime <= 0) {
                return;
            }
            mTimerStop = false;
            // Number of 500 ms steps; init passes processTimeoutSec * 1000, so a 30 second timeout
            // gives 60 steps. Each step checks the cancel flag before sleeping and the stop flag
            // after, so finish can wait up to about 500 ms for this thread to end.
            int count = mProcessTime / 500;
            for (int i = 0; i < count; i++) {
                if (isCancel()) {
                    // キャンセルフラグON
                    return;
                }
                // An interrupt only shortens this step; the loop carries on counting.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                if (mTimerStop) { // 通信終了
                    return;
                }
            }
            // timed out: cancel the running process
            if (mConnect != null)
                mConnect.setMulti(false);
            // Reaching here means every step elapsed without stopFlag; the shared status is marked
            // cancelled and cancel() also raises the cancel flag and aborts the connection and
            // native job.
            getResult().errorCode = ErrorCode.ERROR_CANCEL;
            cancel();
        }
    }

    /**
     * コンストラクタ<br>
     * Constructor<br>
     */
    public Printer() {
        // The status object is static and only created by the first Printer, so later instances
        // share it and keep its last errorCode; the raster parameters are per instance.
        if (getResult() == null) {
            PrinterStatus oStatus = new PrinterStatus();
            setResult(oStatus);
        }
        mJniRasterParam = new JNIRasterParam();
    }

    public static void setSpec(PrinterSpec spec) {
        mSpec = spec;
    }

    public static PrinterSpec getSpec() {
        return mSpec;
    }

    public static PrinterInfo getUserPrinterInfo() {
        return mPrinterInfo;
    }

    public static void setUserPrinterInfo(PrinterInfo mSettings) {
        mPrinterInfo = mSettings;
    }

    public static void setResult(PrinterStatus result) {
        mResult = result;
    }

    public static PrinterStatus getResult() {
        return mResult;
    }

    public static boolean isCancel() {
        return mCancel;
    }

    /**
     * Sets only the flag; cancel() is what also aborts the connection and native work.
     */
    public static void setCancel(boolean mCancel) {
        Printer.mCancel = mCancel;
    }

    /**
     * プリンタ情報を取得します<br>
     * Get printer informations<br>
     * 
     * Return Value:<br>
     * PrinterInfo<br>
     * 
     * @see PrinterInfo.java
     * 
     * 
     */
    public PrinterInfo getPrinterInfo() {
        // Creates default settings on first use so callers can edit fields before setPrinterInfo;
        // the object is shared statically by all Printer instances.
        if (getUserPrinterInfo() == null) {
            setUserPrinterInfo(new PrinterInfo());
        }
        return getUserPrinterInfo();
    }

    /**
     * 指定されたPrinterModelのラベルサイズリストを取得します<br>
     * Get label size list of selected PrinterModel<br>
     * 
     * Return Value: ArrayList<LabelParam>;<br>
     * ラベルリスト<br>
     *　Label list<br>
     * 
     * Parameter: <br>
     * model:PrinterInfo.java<br>
     * model:PrinterMode<br>
     * 
     */
    public static ArrayList<LabelParam> getLabelParamList(Model model) {
        // Uses a throwaway JNIRasterParam with the model's default paper, but JNIWrapper.init
        // replaces the native layer's current parameters, so later native calls depend on init or
        // setPrinterInfo loading this instance's parameters again, which init does before each
        // operation.
        JNIRasterParam jniRasterParam = new JNIRasterParam();
        jniRasterParam.modelId = model.getId();
        jniRasterParam.paperId = model.getDefaultPaper();

        JNIWrapper.init(jniRasterParam);

        Paper list[] = JNIWrapper.getPaperList();
        PrinterSpec jniSpec = JNIWrapper.getPrinterSpec();
        ArrayList<LabelParam> labelParams = new ArrayList<LabelParam>();

        // One LabelParam per native paper entry, in the native list's order; the head pin counts
        // come from the model spec and are the same in every entry.
        for (Paper paper : list) {
            LabelParam labelParam = new LabelParam();
            labelParam.headPinNum = jniSpec.mHeadpin;
            labelParam.tubeHeadPinNum = jniSpec.mTubeHeadpin;
            labelParam.labelWidth = paper.mLabelWidth;
            labelParam.labelLength = paper.mLabelLength;
            labelParam.paperWidth = paper.mPaperWidth;
            labelParam.paperLength = paper.mPaperHeight;
            labelParam.imageAreaWidth = paper.mImageAreaWidthDot;
            labelParam.imageAreaLength = paper.mImageAreaHeightDot;
            labelParam.pinOffsetLeft = paper.mPinOffsetLeft;
            labelParam.pinOffsetRight = paper.mPinOffsetRight;
            labelParam.physicalOffsetX = paper.mPhysicalOffsetXDot;
            labelParam.physicalOffsetY = paper.mPhysicalOffsetYDot;
            labelParam.labelType = paper.mLabelType;
            labelParam.paperName = paper.mPaperName;
            labelParam.paperNameInch = paper.mPaperNameInch;
            labelParam.paperID = paper.mPaperId;
            labelParams.add(labelParam);
        }

        return labelParams;
    }

    /**
     * ラベル情報を設定します<br>
     * Set label info<br>
     * 
     * Return Value: boolean:error:false, success:true<br>
     * エラー:false, 正常:true<br>
     * error:false, OK:true<br>
     * 
     * Parameter: <br>
     * labelIndex: labelListのインデックス<br>
     * labelIndex: index of labelList<br>
     * 
     * @see PrinterInfo.java
     * 
     */
    private boolean setLabelInfoToRasterParam(int labelIndex) {
        // Label printers take the paper id from the model's label table at labelIndex; other
        // printers take it from PrinterInfo.paperSize.
        if (getUserPrinterInfo().printerModel.labelPrinter()) {
            mJniRasterParam.paperId = getUserPrinterInfo().printerModel
                    .getLabelID(labelIndex);
            // When the label table yields 0xff the method stops here, leaving paperId at 0xff and
            // the cut flags below at their previous values; callers that ignore the result then
            // look up paper 0xff in the native list.
            if (mJniRasterParam.paperId == 0xff) {
                return false;
            }
        } else {
            mJniRasterParam.paperId = getUserPrinterInfo().paperSize
                    .getPaperId();
        }
        mJniRasterParam.isAutoCut = getUserPrinterInfo().isAutoCut;
        mJniRasterParam.isCutAtEnd = getUserPrinterInfo().isCutAtEnd;
        mJniRasterParam.isHalfCut = getUserPrinterInfo().isHalfCut;
        mJniRasterParam.isSpecialTape = getUserPrinterInfo().isSpecialTape;
        mJniRasterParam.isCutMark = getUserPrinterInfo().isCutMark;
        return true;
    }

    /**
     * Selects a custom paper file for a model that supports custom paper and reloads native state
     * from it; returns false for a null or empty path, an unsupported model, or when the native
     * layer reports no matching paper.
     */
    public boolean setCustomPaper(Model model, String customPaperPath) {
        if (customPaperPath == null || "".equals(customPaperPath)) {
            return false;
        }
        // The check uses the model argument, which is written to PrinterInfo only after it
        // passes.
        if (!model.customPaperPrinter()) {
            return false;
        }
        // Writes to the shared PrinterInfo, so getPrinterInfo or setPrinterInfo must have created
        // it first.
        getUserPrinterInfo().printerModel = model;
        getUserPrinterInfo().paperSize = PaperSize.CUSTOM;
        getUserPrinterInfo().customPaper = customPaperPath;

        // Order matters: createRasterPrint copies the new path into mJniRasterParam, init hands it
        // to the native layer, the spec is reread, and getLabelParam asks which paper the native
        // layer settled on and stores it in mPaper.
        createRasterPrint();
        JNIWrapper.init(mJniRasterParam);
        getPrinterSpec();
        if (getLabelParam() == null) {
            Logger.f_d(TAG, "LabelParam param = getLabelParam()");
            return false;
        }
        return true;
    }

    /**
     * Copies the cut options into the shared PrinterInfo and the raster parameters, re-inits the
     * native layer and selects the paper for info.labelNameIndex; returns false only when no
     * native paper has the resulting id.
     */
    public boolean setLabelInfo(LabelInfo info) {
        getUserPrinterInfo().isAutoCut = info.isAutoCut;
        getUserPrinterInfo().isCutAtEnd = info.isEndCut;
        getUserPrinterInfo().isHalfCut = info.isHalfCut;
        getUserPrinterInfo().isSpecialTape = info.isSpecialTape;
        getUserPrinterInfo().isCutMark = info.isCutMark;

        setLabelInfoToRasterParam(info.labelNameIndex);
        JNIWrapper.init(mJniRasterParam);
        if (!setPaper(mJniRasterParam.paperId)) {
            Logger.f_d(TAG, "getPaper error");
            return false;
        }
        getPrinterSpec();
        return true;
    }

    /**
     * Builds a LabelParam from the paper the native layer currently reports, for custom-paper or
     * label printers only; other models get null without an error code. An id missing from the
     * native list sets ERROR_WRONG_CUSTOM_INFO and returns null. The cut flags come from
     * mJniRasterParam, the local settings, not from the printer.
     */
    public LabelParam getLabelParam() {
        if (getUserPrinterInfo().printerModel.customPaperPrinter()
                || getUserPrinterInfo().printerModel.labelPrinter()) {
            Logger.f_d(TAG, "getLabelParamJNI start");
            // The lookup also replaces mPaper, so calling this changes which paper later prints
            // use.
            int jniPaperId = JNIWrapper.getLabelParamJNI();
            if (!setPaper(jniPaperId) || getPaper() == null) {
                Logger.f_d(TAG, "mResult.errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO");
                getResult().errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO;
                return null;
            }

            LabelParam labelParam = new LabelParam();
            labelParam.headPinNum = getSpec().mHeadpin;
            labelParam.tubeHeadPinNum = getSpec().mTubeHeadpin;
            labelParam.labelWidth = getPaper().mLabelWidth;
            labelParam.labelLength = getPaper().mLabelLength;
            labelParam.paperWidth = getPaper().mPaperWidth;
            labelParam.paperLength = getPaper().mPaperHeight;
            labelParam.imageAreaWidth = getPaper().mImageAreaWidthDot;
            labelParam.imageAreaLength = getPaper().mImageAreaHeightDot;
            labelParam.pinOffsetLeft = getPaper().mPinOffsetLeft;
            labelParam.pinOffsetRight = getPaper().mPinOffsetRight;
            labelParam.physicalOffsetX = getPaper().mPhysicalOffsetXDot;
            labelParam.physicalOffsetY = getPaper().mPhysicalOffsetYDot;
            labelParam.labelType = getPaper().mLabelType;
            labelParam.isAutoCut = mJniRasterParam.isAutoCut;
            labelParam.isEndCut = mJniRasterParam.isCutAtEnd;
            labelParam.isHalfCut = mJniRasterParam.isHalfCut;
            labelParam.isSpecialTape = mJniRasterParam.isSpecialTape;
            labelParam.isCutMark = mJniRasterParam.isCutMark;
            labelParam.paperName = getPaper().mPaperName;
            labelParam.paperNameInch = getPaper().mPaperNameInch;
            labelParam.paperID = getPaper().mPaperId;

            return labelParam;
        }
        return null;
    }

    /**
     * PrinterInfoで指定されたPort(接続タイプ)の接続を準備する<br>
     * Prepare the connection with a port that is specified with PrinterInfo<br>
     * 
     * Return Value: boolean:true(success), false(failure)<br>
     * 成否結果<br>
     * Result<br>
     * 
     * Parameter: <br>
     * port:PrinterInfo.java<br>
     * port:Port<br>
     * 
     * @see PrinterInfo.java
     * 
     */
    @TargetApi(Build.VERSION_CODES.DONUT)
    private boolean getCom(Port port) {
        // Creates mConnect for the requested port without opening it; init opens it afterwards.
        // Returns true when a connection object was made, and false for FILE, unknown ports and
        // failed USB or BLE setup. MESSAGE_START_COMMUNICATION is sent before any branch runs.
        Logger.f_d(TAG, "getCom start");

        MessageHandler.sendMessage(Msg.MESSAGE_START_COMMUNICATION);
        switch (port) {
        case NET:
            // The network connection takes IP, MAC and tethering flag from PrinterInfo, an HTTPS
            // service bound to the same IP, and the credential from setCredential.
            WifiConnectionSetting oWifiSetting = new WifiConnectionSetting();
            oWifiSetting.ipAddr = getUserPrinterInfo().ipAddress;
            oWifiSetting.macAddr = getUserPrinterInfo().macAddress;
            oWifiSetting.tethering = getUserPrinterInfo().enabledTethering;
            mConnect = new WifiConnection(oWifiSetting, getResult(), getUserPrinterInfo().timeout,
                    new HttpConnection(new HttpsService(oWifiSetting.ipAddr), mChannelCredential));
            return true;
        case BLUETOOTH:
            BluetoothConnectionSetting oBluetoothSetting = new BluetoothConnectionSetting();
            oBluetoothSetting.macAddress = getUserPrinterInfo().macAddress;
            // An empty MAC address switches to trying bonded devices in openNoMacAddress, which
            // opens and checks the connection it picks; a null address does not equal "" and takes
            // the normal path.
            if ("".equalsIgnoreCase(getUserPrinterInfo().macAddress)) {
                return openNoMacAddress();
            } else {
                mConnect = new BluetoothConnection(oBluetoothSetting, getResult(),
                        getUserPrinterInfo().timeout);
            }
            return true;
        case USB:
            // The USB setting is built from the spec, which init rereads only after getCom, so the
            // spec must already be known from setPrinterInfo or an earlier call.
            if (getSpec() == null) {
                Logging.sendLogWithLevelV3(Level.Error, "Fail to get spec.", PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
                getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
                return false;
            }
            UsbConnectionSetting oUSBSetting = new UsbConnectionSetting(getSpec());
            mConnect = new UsbConnection(oUSBSetting, getResult(), getUserPrinterInfo().timeout);
            return true;
        case FILE:
            mConnect = null;
            break;
        case BLE:
            // BLE needs setBluetoothLowEnergy to have been called first. Without it this returns
            // false with ERROR_INVALID_PARAMETER.
            if (mContextForBLE == null || mBluetoothAdapterForBLE == null) {
                Logging.sendLogWithLevelV3(Level.Error, "BLE setting is not set.", ErrorCode.ERROR_INVALID_PARAMETER.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
                getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
                return false;
            }
            PrinterInfo printerInfo = getUserPrinterInfo();

            final String modelNameForBLE = printerInfo.getLocalName();
            final String lastConnectedAddress = printerInfo.getLastConnectedAddress();

            // Resolves the printer's address from its local name and the last address used,
            // waiting up to mBLEResolveTimeoutMilliSeconds; a null setting ends the attempt with
            // false.
            BLEConnectionSetting bleConnectionSetting = BLEConnectionFacade.createBLEConnectionSetting(
                    mContextForBLE,
                    mBluetoothAdapterForBLE,
                    modelNameForBLE,
                    lastConnectedAddress,
                    mBLEResolveTimeoutMilliSeconds
            );
            if (bleConnectionSetting == null) {
                return false;
            }
            // Remembers the resolved address in the shared settings so the next resolve can start
            // from it.
            printerInfo.setLastConnectedAddress(bleConnectionSetting.macAddress);
            setUserPrinterInfo(printerInfo);
            mConnect = new BLEConnection(bleConnectionSetting, getResult(), printerInfo.timeout);
            return true;
        default:
            mConnect = null;
            break;
        }

        // Only FILE and unknown ports reach here, both with mConnect left null.
        return false;
    }

    /**
     * PrinterSpecを取得する<br>
     * Get PrinterSpec<br>
     * 
     * Return Value: PrinterSpec<br>
     * 
     */
    public PrinterSpec getPrinterSpec() {
        // Must follow JNIWrapper.init with the intended raster parameters, because the spec is
        // read from the native layer's current state; the result is stored statically for all
        // instances.
        Logger.f_d(TAG, "getPrinterSpec start");
        setSpec(JNIWrapper.getPrinterSpec());
        Logger.f_d(TAG, "Headpin=" + getSpec().mHeadpin
                + "UsdId" + getSpec().mUsdId
                + "ModelId" + getSpec().mModelId);
        return getSpec();
    }

    /**
     * 接続を開き、タイムアウト監視スレッドを生成する<br>
     * Open the connection and start the timeout thread<br>
     * 
     * Return Value: boolean <br>
     * 
     */
    private boolean init() {
        // Prepares one operation: checks settings, sets the temp data path, builds a connection if
        // none is held, re-inits the native layer with this instance's parameters, opens the
        // connection and starts the watchdog. Most callers ignore the boolean and test
        // getResult().errorCode instead.
        Logger.f_d(TAG, "init start");
        if (getUserPrinterInfo() == null) {
            Logger.f_d(TAG, "mPrinterInfo == null");
            Logging.sendLogWithLevelV3(Level.Error, "Printer info is null.", ErrorCode.ERROR_INVALID_PARAMETER.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return false;
        }
        // Result ignored: when the work directory cannot be made, bytePath keeps its previous
        // value.
        getBytePath();

        // A held connection from startCommunication or openNoMacAddress is reused; only otherwise
        // is one built for the port. The finish on failure deletes temp files and stops any timer.
        if (mConnect == null && !getCom(getUserPrinterInfo().port)) {
            Logger.f_d(TAG, "getCom == null");
            finish();
            return false;
        }

        if (getUserPrinterInfo() != null) {
            // Re-init here because other calls, such as getLabelParamList, may have loaded
            // different parameters into the shared native layer.
            JNIWrapper.init(mJniRasterParam);
            getPrinterSpec();
            // A failed open goes through finish, which closes and drops the connection when an
            // error code is set.
            if (!mConnect.open()) {
                finish();
                return false;
            }
            // In a startCommunication session the first operation finds the session's timer still
            // running and keeps it, so its budget counts from startCommunication; later operations
            // start fresh timers because finish resets timerTh.
            if (timerTh == null) {
                // processTimeoutSec is in seconds and the watchdog counts milliseconds.
                timerTh = new TimerThread(getUserPrinterInfo().timeout.processTimeoutSec * 1000);
                timerTh.start();
            }
            return true;

        } else {
            Logger.f_d(TAG, "mConnect == null");
            if (getResult().errorCode == ErrorCode.ERROR_NONE) {
                Logging.sendLogWithLevelV3(Level.Error, "Printer info is null.", ErrorCode.ERROR_INVALID_PARAMETER.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
                getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            }
            return false;
        }
    }

    /**
     * 一時JPEGファイルのパスを生成する<br>
     * Generate the path of the temporary JPEG file<br>
     * 
     * Return Value: boolean:true(success), false(failure)<br>
     * 成否結果<br>
     * Result<br>
     * 
     */
    private boolean getTempJpegPath() {
        // Points byteFilePath at temp.jpeg in the work directory for convertToJpeg to write; when
        // the directory cannot be made it returns false and leaves byteFilePath unchanged.
        String oJpegPath = getWorkPath();
        if (!createWorkPath(oJpegPath)) {
            return false;
        }
        byteFilePath = oJpegPath + TEMP_JPEG_NAME;
        return true;
    }

    /**
     * Sets bytePath to temp.dat in the work directory, and through getByteFilePath also sets
     * byteFilePath to that same file until a later call overwrites it.
     */
    private boolean getBytePath() {
        getByteFilePath();

        String oFileDirPath = getWorkPath();
        if (!createWorkPath(oFileDirPath)) {
            return false;
        }
        bytePath = oFileDirPath + TEMP_FILE_NAME;
        return true;
    }

    /**
     * Creates the work directory with its parents when missing, then points byteFilePath at
     * temp.dat.
     */
    private boolean getByteFilePath() {
        String oFileDirPath = getWorkPath();

        // フォルダの生成
        File oDir = new File(oFileDirPath);
        if (!oDir.exists()) {
            if (!oDir.mkdirs()) {
                return false;
            }
        }
        byteFilePath = oFileDirPath + TEMP_FILE_NAME;
        return true;
    }

    /**
     * True when the directory already exists or mkdirs creates it together with any missing
     * parents.
     */
    private boolean createWorkPath(String filePath) {
        // フォルダの生成
        File oDir = new File(filePath);
        if (oDir.exists()) {
            return true;
        }
        if (!oDir.mkdirs()) {
            return false;
        }
        return true;
    }

    /**
     * Copies the print options from the shared PrinterInfo into mJniRasterParam, then prepares the
     * temp data path; returns false with ERROR_WORKPATH_NOT_SET only when the work directory
     * cannot be made. It does not call JNIWrapper.init; callers do that next.
     */
    private boolean createRasterPrint() {
        mJniRasterParam.portId = getUserPrinterInfo().port.getId();
        mJniRasterParam.modelId = getUserPrinterInfo().printerModel.getId();
        mJniRasterParam.dashLine = getUserPrinterInfo().dashLine;

        mJniRasterParam.orientation = getUserPrinterInfo().orientation.getId();
        mJniRasterParam.rotation = getUserPrinterInfo().rotation.getId();

        mJniRasterParam.numberOfCopies = getUserPrinterInfo().numberOfCopies;
        mJniRasterParam.halftone = getUserPrinterInfo().halftone.getId();
        mJniRasterParam.printMode = getUserPrinterInfo().printMode.getId();
        mJniRasterParam.align = getUserPrinterInfo().align.getId();
        mJniRasterParam.valign = getUserPrinterInfo().valign.getId();
        mJniRasterParam.paperPosition = getUserPrinterInfo().paperPosition
                .getId();

        mJniRasterParam.pjCarbon = getUserPrinterInfo().pjCarbon;
        mJniRasterParam.pjFeedMode = getUserPrinterInfo().pjFeedMode.getId();
        mJniRasterParam.customPaperWidth = getUserPrinterInfo().customPaperWidth;
        mJniRasterParam.customPaperLength = getUserPrinterInfo().customPaperLength;
        mJniRasterParam.customFeed = getUserPrinterInfo().customFeed;
        mJniRasterParam.rotate180 = getUserPrinterInfo().rotate180;
        mJniRasterParam.peelMode = getUserPrinterInfo().peelMode;
        mJniRasterParam.mirrorPrint = getUserPrinterInfo().mirrorPrint;

        mJniRasterParam.mode9 = getUserPrinterInfo().mode9;
        mJniRasterParam.marginLeft = getUserPrinterInfo().margin.left;
        mJniRasterParam.marginTop = getUserPrinterInfo().margin.top;
        mJniRasterParam.speed = getUserPrinterInfo().pjSpeed;
        mJniRasterParam.rollPrinterCase = getUserPrinterInfo().rollPrinterCase.getId();
        // The threshold is clamped to 0..256, so 300 becomes 256 and -5 becomes 0.
        if (getUserPrinterInfo().thresholdingValue > 256) {
            mJniRasterParam.halfThreshold = 256;
        } else if (getUserPrinterInfo().thresholdingValue < 0) {
            mJniRasterParam.halfThreshold = 0;
        } else {
            mJniRasterParam.halfThreshold = getUserPrinterInfo().thresholdingValue;
        }
        mJniRasterParam.scale = getUserPrinterInfo().scaleValue;
        mJniRasterParam.skipStatusCheck = getUserPrinterInfo().skipStatusCheck;
        mJniRasterParam.checkPrintEnd = getUserPrinterInfo().checkPrintEnd.getId();
        mJniRasterParam.dashLine = getUserPrinterInfo().dashLine;

        mJniRasterParam.savePrnPath = getUserPrinterInfo().savePrnPath;
        mJniRasterParam.overwrite = getUserPrinterInfo().overwrite;
        mJniRasterParam.isLabelEndCut = getUserPrinterInfo().isLabelEndCut;
        mJniRasterParam.printQuality = getUserPrinterInfo().printQuality.getId();
        mJniRasterParam.pjPaperKind = getUserPrinterInfo().pjPaperKind.getId();
        mJniRasterParam.isCutMark = getUserPrinterInfo().isCutMark;
        mJniRasterParam.labelMargin = getUserPrinterInfo().labelMargin;
        mJniRasterParam.numberOfAutoCutPages = getUserPrinterInfo().numberOfAutoCutPages;
        mJniRasterParam.density = getUserPrinterInfo().pjDensity;
        if (!"".equals(getUserPrinterInfo().customPaper)) {
            mJniRasterParam.customPaperPath = getUserPrinterInfo().customPaper;
        } else {
            mJniRasterParam.customPaperPath = "";
        }
        mJniRasterParam.customPaperCommand = getUserPrinterInfo().getCustomPaperCommand();
        // Custom-paper models use rjDensity in place of the pjDensity set above, and their
        // paperSize in the shared settings is forced to CUSTOM.
        if (getUserPrinterInfo().printerModel.customPaperPrinter()) {
            mJniRasterParam.density = getUserPrinterInfo().rjDensity;
            getUserPrinterInfo().paperSize = PaperSize.CUSTOM;
        }
        // Fills paperId and the cut flags; its result is not checked here, so setPrinterInfo's
        // paper lookup is what shows a missing label entry.
        setLabelInfoToRasterParam(getUserPrinterInfo().labelNameIndex);
        mJniRasterParam.trimTapeAfterData = getUserPrinterInfo().trimTapeAfterData;
        mJniRasterParam.rawMode = getUserPrinterInfo().rawMode;
        mJniRasterParam.closeWaitDisusingStatusCheckSec = getUserPrinterInfo().timeout.closeWaitDisusingStatusCheckSec;
        mJniRasterParam.useLegacyHalftoneEngine = getUserPrinterInfo().useLegacyHalftoneEngine;
        mJniRasterParam.banishMargin = getUserPrinterInfo().banishMargin;
        mJniRasterParam.forceStretchPrintableArea = getUserPrinterInfo().forceStretchPrintableArea;
        mJniRasterParam.biColorRedEnhancement = getUserPrinterInfo().biColorRedEnhancement;
        mJniRasterParam.biColorGreenEnhancement = getUserPrinterInfo().biColorGreenEnhancement;
        mJniRasterParam.biColorBlueEnhancement = getUserPrinterInfo().biColorBlueEnhancement;
        mJniRasterParam.customRecord = getUserPrinterInfo().customRecord;

        // Runs last, so every field above is set even when the work path fails.
        if (!getBytePath()) {
            Logging.sendLogWithLevelV3(Level.Error, "Workpath of print setting is not set.", ErrorCode.ERROR_WORKPATH_NOT_SET.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            mResult.errorCode = ErrorCode.ERROR_WORKPATH_NOT_SET;
            return false;
        }
        return true;
    }

    /**
     * 
     * 指定された画像をBitmap形式に変換する<br>
     * convert an image specified<br>
     * 
     * Return Value: Bitmap <br>
     * 
     * Parameter: <br>
     * String:画像ファイルパス<br>
     * String:image file path<br>
     * 
     */
    private Bitmap decodeFile(String filePath) {
        // Decodes at RGB_565, two bytes per pixel instead of four for ARGB_8888, and on
        // OutOfMemoryError retries with inSampleSize 2, 3 and so on, each decoding a smaller
        // image. ORIGINAL mode and SCALE at 1.0 cannot accept a smaller image, so there it gives
        // up at once with ERROR_OUT_OF_MEMORY and null. A file BitmapFactory cannot decode returns
        // null with no error code.
        Options option;
        int scale = 1;
        while (true) {
            try {
                option = new Options();
                option.inJustDecodeBounds = false;
                option.inPreferredConfig = Bitmap.Config.RGB_565;
                option.inSampleSize = scale;
                return BitmapFactory.decodeFile(filePath, option);
            } catch (OutOfMemoryError exception) {
                scale++;
                if (((getUserPrinterInfo().printMode == PrintMode.ORIGINAL)
                        || (getUserPrinterInfo().printMode == PrintMode.SCALE && getUserPrinterInfo().scaleValue == 1.0))) {
                    Logging.sendLogWithLevelV3(Level.Error, "Low memory.", ErrorCode.ERROR_OUT_OF_MEMORY.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
                    getResult().errorCode = ErrorCode.ERROR_OUT_OF_MEMORY;
                    return null;
                }
                continue;
            }
        }
    }

    /**
     * 
     * 生成された一時ファイルを削除し、スレッドやフォルダなどの通信後始末を行う<br>
     * Delete temporary files that were created<br>
     * 
     * Return Value: boolean<br>
     * 
     * Parameter: <br>
     * 
     */
    private boolean finish() {

        // Ends one operation. On any error the session flag is dropped first, so the connection is
        // closed instead of kept; without an error a connection in a startCommunication session
        // stays open. The work directory and temp.dat are deleted, and the watchdog is stopped and
        // waited for, polling every 100 ms, so no stale timer can cancel a later operation.
        if (getResult().errorCode != ErrorCode.ERROR_NONE && mConnect != null) {
            mConnect.setMulti(false);
        }

        if (mConnect != null && !mConnect.getMulti()) {
            mConnect.close();
            mConnect = null;
        }
        tempFileDelete();
        // ファイルを削除
        deleteTempFile();
        if (timerTh != null) {
            timerTh.stopFlag();
            while (timerTh.isAlive()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            timerTh = null;
        }
        return true;
    }

    /**
     * 一時的に作成していたデータファイルを削除する<br>
     * Delete the temporary data file<br>
     * 
     * Return Value: void<br>
     * 
     */
    private void deleteTempFile() {
        // データのバイトファイル削除
        if (bytePath != null) {
            // bytePath is cleared only when there was a file to delete.
            File oFile = new File(bytePath);
            if (oFile.exists()) {
                oFile.delete();
                bytePath = null;
            }
        }
    }

    /**
     * Only logs each PDZ input; it does not stop the transfer. The extension is the last three
     * characters compared without case, so "A.PDZ" is logged.
     */
    private void pdzCheckAndSendLog(String[] files) {
        for (String filePath : files) {
            if(filePath.substring(filePath.length() - 3).equalsIgnoreCase("pdz")){
                Logging.sendLogWithLevelV3(Level.Error,
                        "PDZ files must be converted to PD3 using FileConverter.convertPDZtoPD3 before input",
                        ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
            }
        }
    }

    /**
     * Renders one 1-based PDF page, scaled to fit the paper, into a new ARGB_8888 bitmap. Only
     * IOException is caught; it sets ERROR_OUT_OF_MEMORY and leaves the result null. After the
     * try, on success or IOException, the page, renderer and descriptor are closed in reverse
     * order of opening.
     */
    @SuppressLint("NewApi")
    private Bitmap printPdfRenderer(File file, int pageIndex) {
        ParcelFileDescriptor fileDescriptor = null;
        Bitmap mBmp = null;
        PdfRenderer mPdfRenderer = null;
        Page mCurrentPage = null;

        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mPdfRenderer = new PdfRenderer(fileDescriptor);
            // PdfRenderer pages are 0-based, so pageIndex 1 opens the first page.
            mCurrentPage = mPdfRenderer.openPage(pageIndex - 1);
            int pageWidth = mCurrentPage.getWidth();
            int pageHeight = mCurrentPage.getHeight();
            int paperAreaWidth = getPaper().mImageAreaWidthDot;
            int paperAreaHeight = getPaper().mImageAreaHeightDot;
            // FIT_TO_PAPER fits the full paper size in dots; the other modes fit the printable
            // image area.
            if (getUserPrinterInfo().printMode == PrintMode.FIT_TO_PAPER) {
                paperAreaWidth = getPaper().mPaperWidthDot;
                paperAreaHeight = getPaper().mPaperHeightDot;
            }
            // Example: a 600x800 page into a 300x1200 area with no swap gives min(300/600,
            // 1200/800) = min(0.5, 1.5) = 0.5, so a 300x400 bitmap.
            float scale = calculateScale(pageWidth, pageHeight,
                    paperAreaWidth, paperAreaHeight,
                    getPrinterInfo().rotation);
            mBmp = Bitmap.createBitmap((int) (pageWidth * scale), (int) (pageHeight * scale), Bitmap.Config.ARGB_8888);
            // make sure transparent backgrounds containing areas are set to white
            Canvas mCanvas = new Canvas(mBmp);
            mCanvas.drawColor(Color.WHITE);
            mCurrentPage.render(mBmp, null, null, Page.RENDER_MODE_FOR_DISPLAY);
        } catch (IOException ex) {
            Logging.sendLogWithLevelV3(Level.Error, "Low memory.", ErrorCode.ERROR_OUT_OF_MEMORY.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_OUT_OF_MEMORY;
        }
        if (mCurrentPage != null) {
            mCurrentPage.close();
        }
        if (mPdfRenderer != null) {
            mPdfRenderer.close();
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mBmp;
    }

    /**
     * Returns the factor that fits a page into the area while keeping its aspect ratio. When the
     * rotation id plus 1 for landscape orientation is odd, page width and height are swapped
     * before comparing: a 1000x500 page into a 1000x500 area then gives min(1000/500, 500/1000) =
     * 0.5. A zero or negative area height leaves only the width as the limit.
     */
    private float calculateScale(int pageWidth, int pageHeight, int paperAreaWidth, int paperAreaHeight, Rotation rotation) {
        float realPageWidth = pageWidth;
        float realPageHeight = pageHeight;
        float scaleX;
        float scaleY;
        if ((rotation.getId() + ((mJniRasterParam.orientation == Orientation.LANDSCAPE.getId()) ? 1 : 0))
                % 2 == 0) {
            scaleX = (float) paperAreaWidth / realPageWidth;
            scaleY = (float) paperAreaHeight / realPageHeight;
        } else {
            scaleX = (float) paperAreaWidth / realPageHeight;
            scaleY = (float) paperAreaHeight / realPageWidth;
        }
        if (paperAreaHeight > 0) {
            return Math.min(scaleX, scaleY);
        } else {
            return scaleX;
        }
    }

    /**
     * Returns the page count, or 0 when the file cannot be opened as a PDF.
     */
    @SuppressLint("NewApi")
    public int getPDFFilePages(String path) {
        int pageCount = 0;
        ParcelFileDescriptor fileDescriptor = null;
        PdfRenderer mPdfRenderer;
        try {
            fileDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            mPdfRenderer = new PdfRenderer(fileDescriptor);
            pageCount = mPdfRenderer.getPageCount();
            mPdfRenderer.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return pageCount;
    }

    /**
     * Prints one page of a PDF. File existence and paper are checked before init, so those
     * failures return without opening a connection; an init or render failure shows in the error
     * code and skips printing. total and copies go to the native print call as given.
     */
    public PrinterStatus printPdfPage(String filename, int pageIndex, int total, int copies) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        File oFile = new File(filename);
        Bitmap mBitmap = null;

        if (!oFile.exists()) {
            Logging.sendLogWithLevelV3(Level.Error, String.format("File \"%s\" is not found.", oFile), ErrorCode.ERROR_FILE_NOT_FOUND.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
            finish();
            return getResult();
        }

        if (!checkPaper()) {
            finish();
            return getResult();
        }

        init();
        if (getResult().errorCode == ErrorCode.ERROR_NONE) {
            mBitmap = printPdfRenderer(oFile, pageIndex);
            if (getResult().errorCode == ErrorCode.ERROR_NONE) {
                printImage(mBitmap, new ConnectionObserver(mConnect, getUserPrinterInfo()), total, copies);
            }
        }
        finish();
        return getResult();
    }

    @SuppressLint("NewApi")
    public PrinterStatus printPdfFile(String filename, int pageIndex) {
        // Passes 0 as total and the shared numberOfCopies, so the shared settings must be set.
        return printPdfPage(filename, pageIndex, 0, mPrinterInfo.numberOfCopies);
    }

    /**
     * Prints one bitmap in its own init and finish cycle. The bitmap is recycled afterwards, so
     * the caller cannot draw or print it again. When sendPrintData calls this the connection is
     * already open; init reuses it and the finish here closes it unless a session is running.
     */
    public PrinterStatus printImage(Bitmap curBitmap) {
        Logger.f_d(TAG, "printImage start");

        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        if (curBitmap == null) {
            Logging.sendLogWithLevelV3(Level.Error, "Bitmap is null.", ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            return getResult();
        }
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        // The paper check runs after init here, so its failure goes through finish to release the
        // connection just opened.
        if (!checkPaper()) {
            finish();
            return getResult();
        }

        ConnectionObserver observer = new ConnectionObserver(mConnect, getUserPrinterInfo());
        BitmapData data = new BitmapData();
        data.bitmapHeight = curBitmap.getHeight();
        data.bitmapWidth = curBitmap.getWidth();
        // Native printing is given bytePath, the temp.dat path init has just set.
        data.bitmapFile = bytePath;
        JNIWrapper.print(curBitmap, data, observer);
        if (!curBitmap.isRecycled()) {
            curBitmap.recycle();
        }
        finish();
        return getResult();
    }

    /**
     * Shared worker for multi-image jobs: prints on an already open connection and observer
     * without init or finish, then recycles the bitmap.
     */
    private void printImage(Bitmap curBitmap, ConnectionObserver observer, int total, int copies) {
        BitmapData data = new BitmapData();
        data.bitmapHeight = curBitmap.getHeight();
        data.bitmapWidth = curBitmap.getWidth();
        data.bitmapFile = bytePath;
        JNIWrapper.print(curBitmap, data, observer, total, copies);
        if (!curBitmap.isRecycled()) {
            curBitmap.recycle();
        }
    }

    /**
     * Prints a list of bitmap suppliers over one connection. Each supplier is invoked only when
     * its turn comes, and its bitmap is recycled before the next one runs. The index i goes in the
     * native call's total argument and size times numberOfCopies in its copies argument: 3
     * suppliers and 2 copies give 0, 1, 2 and 6. The first error stops the loop.
     */
    @RequiresApi
    public PrinterStatus printImagesWithFunction(List<Function0<Bitmap>> resourceList) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        if (!checkPaper()) {
            finish();
            return getResult();
        }

        ConnectionObserver observer = new ConnectionObserver(mConnect, getUserPrinterInfo());
        for (int i = 0; i < resourceList.size(); i++) {
            printImage(resourceList.get(i).invoke(), observer, i,
                    resourceList.size() * getUserPrinterInfo().numberOfCopies);
            if (getResult().errorCode != ErrorCode.ERROR_NONE) {
                finish();
                return getResult();
            }
        }
        finish();
        return getResult();
    }

    /**
     * Chooses by extension after the last dot: jpg, jpeg, bmp and png in any case go through
     * sendPrintData as images, "prn" in lower case only is sent unchanged by sendFile, and
     * anything else, including a name with no dot whose suffix becomes the whole name, sets
     * ERROR_FILE_NOT_SUPPORTED without connecting.
     */
    public PrinterStatus printFile(String filename) {
        String suffix = filename.substring(filename.lastIndexOf(".", filename.length()) + 1, filename.length());
        if (suffix.equalsIgnoreCase("jpg")) {
            sendPrintData(filename);
        } else if (suffix.equalsIgnoreCase("jpeg")) {
            sendPrintData(filename);
        } else if (suffix.equalsIgnoreCase("bmp")) {
            sendPrintData(filename);
        } else if (suffix.equalsIgnoreCase("png")) {
            sendPrintData(filename);
        } else if (suffix.equals("prn")) {
            sendFile(filename);
        } else {
            Logging.sendLogWithLevelV3(Level.Error, String.format("Extension \"%s\" is not supported for file printing.", suffix), ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
        }
        return getResult();
    }

    /**
     * Prints several image files over one connection and observer; prn files are not accepted
     * here. The first unsupported or failing file stops the loop, and files printed before it stay
     * printed.
     */
    public PrinterStatus printFileList(List<String> filenameList) {
        getResult().errorCode = ErrorCode.ERROR_NONE;

        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        if (!checkPaper()) {
            finish();
            return getResult();
        }

        ConnectionObserver observer = new ConnectionObserver(mConnect, getUserPrinterInfo());

        for (int i = 0; i < filenameList.size(); i++) {
            String suffix = filenameList.get(i).substring(
                    filenameList.get(i).lastIndexOf(".", filenameList.get(i).length()) + 1,
                    filenameList.get(i).length());
            if (!suffix.equalsIgnoreCase("jpg") && !suffix.equalsIgnoreCase("jpeg")
                    && !suffix.equalsIgnoreCase("bmp") && !suffix.equalsIgnoreCase("png")) {
                Logging.sendLogWithLevelV3(Level.Error, String.format("Extension \"%s\" is not supported for list file printing.", suffix), ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
                getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            } else {
                // Same index and count arguments as printImagesWithFunction: for 2 files and 3
                // copies, i is 0 then 1 and the count is 6.
                sendPrintData(filenameList.get(i), observer, i,
                        filenameList.size() * getUserPrinterInfo().numberOfCopies);
            }

            if (getResult().errorCode != ErrorCode.ERROR_NONE) {
                finish();
                return getResult();
            }
        }

        finish();
        return getResult();

    }

    /**
     * Loads one image for a list job: with softFocusing it is first rescaled into temp.jpeg by
     * convertToJpeg, otherwise the file is decoded directly. A file that decodes to null sets
     * ERROR_FILE_NOT_SUPPORTED.
     */
    private void sendPrintData(String filePath, ConnectionObserver observer,
            int total, int copies) {
        if (getUserPrinterInfo().softFocusing) {
            getResult().errorCode = convertToJpeg(filePath);
        } else {
            byteFilePath = filePath;
        }
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return;
        }

        Bitmap curBitmap = decodeFile(byteFilePath);
        if (curBitmap == null) {
            Logging.sendLogWithLevelV3(Level.Error, "Bitmap is null.", ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
        }

        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return;
        }
        printImage(curBitmap, observer, total, copies);
    }

    /**
     * Single-file image path. It opens the connection and checks paper itself, prepares the file
     * as the list variant does, then hands the decoded bitmap to printImage, which reuses the open
     * connection, finishes and recycles the bitmap. A null bitmap without an error code is
     * reported by printImage as ERROR_FILE_NOT_SUPPORTED.
     */
    private PrinterStatus sendPrintData(String filePath) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        if (!checkPaper()) {
            finish();
            return getResult();
        }
        if (getUserPrinterInfo().softFocusing) {
            getResult().errorCode = convertToJpeg(filePath);
        } else {
            byteFilePath = filePath;
        }
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            finish();
            return getResult();
        }

        Bitmap curBitmap = decodeFile(byteFilePath);
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            finish();
            return getResult();
        }
        return printImage(curBitmap);
    }

    /**
     * Sends a prepared print file unchanged through the native layer; the boolean is false only
     * when init set an error, and printFile reads getResult() instead.
     */
    private boolean sendFile(String filePath) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        Logger.f_d(TAG, "sendFile start");
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return false;
        }
        JNIWrapper.sendPrn(new ConnectionObserver(mConnect, getUserPrinterInfo()), filePath);
        finish();
        return true;
    }

    /**
     * ソフトフォーカスを行い、JPEG形式で一時ファイルを生成する<br>
     * Create a temporary file in JPEG format to file path<br>
     * 
     * Return Value: ErrorCode<br>
     * 
     */
    public ErrorCode convertToJpeg(String filePath) {
        // Loads the image, scales it for the print mode and writes it as a JPEG to temp.jpeg in
        // the work directory, which sendPrintData then decodes. The error is returned rather than
        // stored, so the caller writes it into the shared status.
        getTempJpegPath();
        File oJpegFile = new File(byteFilePath);
        Bitmap curBitmap = null;
        FileOutputStream os = null;
        ErrorCode error = ErrorCode.ERROR_NONE;
        try {
            // Requests a collection before the large decode; the VM may ignore the request.
            System.gc();
            curBitmap = ConvertImage.decodeFile(filePath);
            if (curBitmap == null) {
                Logging.sendLogWithLevelV3(Level.Error, String.format("File \"%s\" cannot open as image file.", filePath), ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
                return ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            }
            ConvertImage mConvertImage = new ConvertImage();
            // Target box per mode: image area by default, full paper for FIT_TO_PAPER, the
            // bitmap's own size for ORIGINAL, and bitmap size times scaleValue for SCALE. Example:
            // a 1000x500 bitmap at scale 0.5 gets a 500x250 box, and calculateScale returns 0.5
            // when no swap applies.
            int iMaxWidth = getPaper().mImageAreaWidthDot;
            int iMaxHeigth = getPaper().mImageAreaHeightDot;

            if (getUserPrinterInfo().printMode == PrintMode.FIT_TO_PAPER) {
                iMaxWidth = getPaper().mPaperWidthDot;
                iMaxHeigth = getPaper().mPaperHeightDot;
            } else if (getUserPrinterInfo().printMode == PrintMode.ORIGINAL) {
                iMaxWidth = curBitmap.getWidth();
                iMaxHeigth = curBitmap.getHeight();
            } else if (getUserPrinterInfo().printMode == PrintMode.SCALE) {
                // A zero or negative scale is rejected before it could give an empty box.
                if (getUserPrinterInfo().scaleValue <= 0) {
                    Logging.sendLogWithLevelV3(Level.Error, "Scale value is minus.", ErrorCode.ERROR_INTERNAL_ERROR.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
                    return ErrorCode.ERROR_INTERNAL_ERROR;
                }
                iMaxWidth = (int) (curBitmap.getWidth() * getUserPrinterInfo().scaleValue);
                iMaxHeigth = (int) (curBitmap.getHeight() * getUserPrinterInfo().scaleValue);
            }

            PrinterInfo printerInfo = getPrinterInfo();
            Bitmap convertBitmap = mConvertImage.convert(curBitmap,
                    calculateScale(curBitmap.getWidth(), curBitmap.getHeight(), iMaxWidth, iMaxHeigth,
                            printerInfo.rotation));
            // The source is recycled once the scaled copy exists; the copy is recycled in the
            // finally below after it has been written.
            if (!curBitmap.isRecycled()) {
                curBitmap.recycle();
            }
            curBitmap = convertBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Logging.sendLogWithLevelV3(Level.Error, "Low memory.", ErrorCode.ERROR_OUT_OF_MEMORY.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            return ErrorCode.ERROR_OUT_OF_MEMORY;
        }
        try {
            os = new FileOutputStream(oJpegFile);
            curBitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
            /* Flush */
            os.flush();
            os.close();
            // Success is judged by the written file existing, being a regular file and being
            // readable.
            if (oJpegFile.exists() && oJpegFile.isFile() && oJpegFile.canRead()) {
                error = ErrorCode.ERROR_NONE;
            } else {
                error = ErrorCode.ERROR_INTERNAL_ERROR;
                Logging.sendLogWithLevelV3(Level.Error, "File is blocken.", error.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            }
        } catch (IOException ex) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            error = ErrorCode.ERROR_INTERNAL_ERROR;
            Logging.sendLogWithLevelV3(Level.Error, "File is blocken.", error.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
        } finally {
            if (curBitmap != null) {
                curBitmap.recycle();
            }
        }
        return error;
    }

    public Paper getPaper() {
        return mPaper;
    }

    public void setPaper(Paper paper) {
        mPaper = paper;
    }

    /**
     * Takes the first entry in the native paper list with this id and stores it in mPaper; when
     * none matches it returns false and leaves mPaper unchanged, so an earlier paper stays
     * selected.
     */
    private boolean setPaper(int paperId) {
        Paper[] paperList = JNIWrapper.getPaperList();
        for (Paper paper : paperList) {
            if (paper.mPaperId == paperId) {
                setPaper(paper);
                return true;
            }
        }
        Logger.f_d(TAG, "setPaper paper error");
        return false;
    }

    // converts a Windows FILETIME (100ns ticks since 1601) to a Date
    public static Date getDate(byte[] byteTime) {
        // BigInteger reads the bytes as a big-endian signed number, so the array must be in that
        // order. Subtracting the offset moves the count to the Java epoch and dividing by 10000
        // turns 100 ns ticks into milliseconds, so a value equal to the offset gives Date(0).
        final BigInteger bigint = new BigInteger(byteTime);
        return new Date((bigint.longValue() - 116444736000000000L) / 10000);
    }

    /**
     * The pattern most operations share: reset error and cancel flag, init, one native call
     * through a ConnectionObserver on the open connection, finish. The object returned is the
     * shared status.
     */
    public PrinterStatus getPrinterStatus() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        Logger.f_d(TAG, "getPrinterStatus");
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        JNIWrapper.getStatus(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return getResult();
    }

    /**
     * Returns the native status string, or null when init set an error.
     */
    public String getPrinterStatusV4() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        Logger.f_d(TAG, "getPrinterStatusV4");
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return null;
        }
        String status = JNIWrapper.getStatusV4JNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return status;
    }

    /**
     * Reads the label loaded in the printer. On any error the index is -1 and both colours
     * UNSUPPORT; otherwise the printer's label id is mapped through the model's label order. The
     * cut flags always come from the local settings, not from the printer. An init failure returns
     * a LabelInfo with its defaults.
     */
    public LabelInfo getLabelInfo() {
        LabelInfo info = new LabelInfo();
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return info;
        }
        JNIWrapper.getLabelInfo(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();

        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            info.labelNameIndex = -1;
            info.labelColor = LabelColor.UNSUPPORT;
            info.labelFontColor = LabelColor.UNSUPPORT;
        } else {
            info.labelNameIndex = checkLabelID();
            info.labelColor = getResult().labelColor;
            info.labelFontColor = getResult().labelFontColor;
        }

        info.isAutoCut = mJniRasterParam.isAutoCut;
        info.isEndCut = mJniRasterParam.isCutAtEnd;
        info.isHalfCut = mJniRasterParam.isHalfCut;
        info.isSpecialTape = mJniRasterParam.isSpecialTape;
        info.isCutMark = mJniRasterParam.isCutMark;
        info.labelType = getResult().labelType;
        return info;
    }

    /**
     * 用紙が設定されているかを確認する<br>
     * Check that a paper is set<br>
     * 
     * Return Value: boolean<br>
     * 
     */
    private boolean checkPaper() {
        // Print entry points call this; a null paper means no native paper matched the id chosen
        // by setPrinterInfo or setLabelInfo. Custom-paper models report ERROR_WRONG_CUSTOM_INFO
        // and others ERROR_WRONG_LABEL.
        Paper paper = getPaper();
        if (paper != null) {
            return true;
        }
        if (getUserPrinterInfo().printerModel.customPaperPrinter()) {
            Logger.f_d(TAG,
                    "mResult.errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO");
            Logging.sendLogWithLevelV3(
                    Level.Error,
                    "Custom paper of print setting has some problem",
                    ErrorCode.ERROR_WRONG_CUSTOM_INFO.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine()
            );
            getResult().errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO;
        } else {
            Logging.sendLogWithLevelV3(
                    Level.Error,
                    "Label of print setting has some problem",
                    ErrorCode.ERROR_WRONG_LABEL.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine()
            );
            getResult().errorCode = ErrorCode.ERROR_WRONG_LABEL;
        }
        return false;
    }

    /**
     * プリンタにセットされたラベルのインデックスを取得する<br>
     * Get the index of the label set in the printer<br>
     * 
     * Return Value: int<br>
     * 
     */
    public int checkLabelInPrinter() {
        // Runs a full getLabelInfo round trip and keeps only the index, -1 on error or for
        // non-label printers.
        LabelInfo info = getLabelInfo();
        return info.labelNameIndex;
    }

    /**
     * Maps the label id the printer reported to its position in the model's label list; non-label
     * printers give -1.
     */
    private int checkLabelID() {
        if (getUserPrinterInfo().printerModel.labelPrinter()) {
            return getUserPrinterInfo().printerModel.getLabelOrder(getResult().labelId);
        } else {
            return -1;
        }
    }

    /**
     * The error code in getResult() tells whether the returned string came from a working
     * connection.
     */
    public String getSystemReport() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        String report = JNIWrapper.getSystemReportJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return report;
    }

    /**
     * ファームウェアのバージョン情報を取得する<br>
     * device firmware version<br>
     * 
     * Return Value: String<br>
     * 
     */
    public String getFirmVersion() {
        // Like getSystemReport, success is read from getResult() rather than from the string.
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        String version = JNIWrapper.getFirmVerJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return version;
    }

    /**
     * Asks the printer for the configuration named name; null when init set an error, otherwise
     * the native reply.
     */
    @Nullable
    public String requestPrinterConfigV4(String name) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return null;
        }
        String status = JNIWrapper.requestPrinterConfigJNI(name, new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return status;
    }

    /**
     * Same flow as requestPrinterConfigV4, but runs the native update call for name.
     */
    @Nullable
    public String updatePrinterConfigV4(String name) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return null;
        }
        String status = JNIWrapper.updatePrinterConfigJNI(name, new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return status;
    }

    /**
     * メディアのバージョン情報を取得する<br>
     * device media version<br>
     * 
     * Return Value: String<br>
     * 
     */
    public String getMediaVersion() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        String version = JNIWrapper.getMediaVerJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return version;
    }

    /**
     * ファームウェアファイルのバージョンを取得する<br>
     * firmware file version (no connect)<br>
     * 
     * Return Value: String<br>
     * 
     */
    public String getFirmFileVer(String fw_file) {
        // Reads the version from a firmware file without connecting. Returns "" for a null path, a
        // missing file or a work directory that cannot be made, and null for an extension other
        // than pdz, pd3 or blf or a pdz that unpacks to nothing. A pdz is unpacked into the work
        // directory and its first entry is read.
        if (fw_file == null) {
            return "";
        }

        getByteFilePath();
        String oFileDirPath = getWorkPath();
        if (!createWorkPath(oFileDirPath)) {
            Logging.sendLogWithLevelV3(Level.Error, String.format("Fail to create directory \"%s\".", oFileDirPath), ErrorCode.ERROR_INTERNAL_ERROR.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
            finish();
            return "";
        }

        File oFile = new File(fw_file);
        if (!oFile.exists()) {
            return "";
        }

        String version = "";

        // The extension is the last three characters compared without case, so "fw.PD3" counts as
        // pd3.
        String suffix = fw_file.substring(fw_file.length() - 3);
        if (suffix.equalsIgnoreCase("pdz") || suffix.equalsIgnoreCase("pd3") || suffix.equalsIgnoreCase("blf")) {
            if (suffix.equalsIgnoreCase("pdz")) {
                // The unpacked files stay in the work directory until a later finish or
                // tempFileDelete removes them.
                ArrayList<String> fileList = unzipFile(fw_file);
                if (fileList == null || fileList.size() == 0) {
                    return null;
                }
                fw_file = fileList.get(0);
            }

            version = JNIWrapper.getFirmFileVerJNI(fw_file);
        } else {
            return null;
        }

        return version;
    }

    /**
     * Expands a transfer path into the files to send: a pdz becomes the files unpacked from it,
     * blf and pd3 stand for themselves, and any other extension or an empty unpack gives null.
     */
    private String[] transferFileCheck(String transferFile) {
        ArrayList<String> transFileList = new ArrayList<>();

        String suffix = transferFile.substring(transferFile.length() - 3);
        if (suffix.equalsIgnoreCase("pdz")) {
            transFileList = unzipFile(transferFile);
        } else if (suffix.equalsIgnoreCase("blf") || suffix.equalsIgnoreCase("pd3")) {
            transFileList.add(transferFile);
        }

        if (transFileList == null || transFileList.size() == 0) {
            return null;
        }

        return transFileList.toArray(new String[transFileList.size()]);
    }

    /**
     * メディアファイルのバージョンを取得する<br>
     * media file version (no connect)<br>
     * 
     * Return Value: String<br>
     * 
     */
    public String getMediaFileVer(String media_file) {
        // Needs the shared settings only to re-init the native layer with this instance's
        // parameters; no connection is opened.
        if (media_file == null) {
            return "";
        }
        if (getUserPrinterInfo() != null) {
            JNIWrapper.init(mJniRasterParam);
            return JNIWrapper.getMediaFileVerJNI(media_file);
        } else {
            return "";
        }
    }

    public BatteryInfo getBatteryInfo() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        BatteryInfo batteryInfo = JNIWrapper.getBatteryInfoJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return batteryInfo;
    }

    public int getBatteryWeak() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        int weak = JNIWrapper.getBatteryWeakJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return weak;
    }

    public int getBootMode() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        int bootMode = JNIWrapper.getBootModeJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return bootMode;
    }

    public int getInternalModelFlag() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        int flag = JNIWrapper.getInternalModelFlagJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return flag;
    }


    /**
     * 指定ファイルをプリンタへ転送する<br>
     * Transfer the specified file to the printer<br>
     * 
     * Return Value: PrinterStatus<br>
     * 
     */
    public PrinterStatus transfer(String filePath) {
        // Sends template or data files. A null path is rejected before connecting; then init, work
        // directory, file existence and extension are checked in that order, each failure closing
        // through finish. A pdz is unpacked so that all its entries go in one native call.
        if (filePath == null) {
            Logging.sendLogWithLevelV3(Level.Error, "Transfer file is null.", ErrorCode.ERROR_INVALID_PARAMETER.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        getByteFilePath();

        String oFileDirPath = getWorkPath();
        if (!createWorkPath(oFileDirPath)) {
            Logging.sendLogWithLevelV3(Level.Error, String.format("Fail to create work directory \"%s\".", oFileDirPath), ErrorCode.ERROR_INTERNAL_ERROR.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
            finish();
            return getResult();
        }

        File oFile = new File(filePath);
        if (!oFile.exists()) {
            Logging.sendLogWithLevelV3(Level.Error, String.format("Transfer file \"%s\" is not found.", filePath), ErrorCode.ERROR_FILE_NOT_FOUND.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
            finish();
            return getResult();
        }

        String[] transFiles = transferFileCheck(filePath);
        if (transFiles == null) {
            Logging.sendLogWithLevelV3(Level.Error, String.format("File \"%s\" is not support for file transfer.", filePath), ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            finish();
            return getResult();
        }

        ConnectionObserver observer = new ConnectionObserver(mConnect, getUserPrinterInfo());
        JNIWrapper.templateFile(transFiles, observer);

        finish();
        return getResult();
    }

    /**
     * Only .csv files are accepted, and the database name is the file name without its extension,
     * so "items.csv" sends "items". These checks run before init, so a rejected file never opens a
     * connection.
     */
    public PrinterStatus sendDatabase(String dbFilePath) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        if (dbFilePath == null) {
            Logging.sendLogWithLevelV3(Level.Error, "File path is null", ErrorCode.ERROR_INVALID_PARAMETER.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }
        String fileName = new File(dbFilePath).getName();
        if (!fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length()).equalsIgnoreCase("csv")) {
            Logging.sendLogWithLevelV3(Level.Error, "File extention is not \"csv\".", ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            return getResult();
        }
        String dbName = fileName.substring(0, fileName.lastIndexOf('.'));
        init();
        JNIWrapper.sendDatabaseData(dbName, dbFilePath, new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return getResult();
    }

    /**
     * Reads the template list over a one-off connection, handing the caller's list to the native
     * call.
     */
    public PrinterStatus getTemplateList(List<TemplateInfo> list) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        JNIWrapper.getTemplateList(list, new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return getResult();
    }

    /**
     * Discards the per-key map from removeTemplateV4 and reports only the shared status.
     */
    public PrinterStatus removeTemplate(List<Integer> templateKeys) {
        removeTemplateV4 (templateKeys);
        return  getResult ();
    }

    /**
     * Returns a map from template key to its removal result; a null or empty key list and an init
     * failure both give an empty map, with the error in getResult().
     */
    public Map<Integer, RemoveTemplate.ErrorCode> removeTemplateV4(List<Integer> templateKeys) {
        if (templateKeys == null || templateKeys.size() == 0) {
            Logging.sendLogWithLevelV3(Level.Error,
                    "Remove template key list is null or empty",
                    ErrorCode.ERROR_INVALID_PARAMETER.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return new HashMap<>();
        }
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            Logging.sendLogWithLevelV3(Level.Error,
                    "Printer status is not ready",
                    getResult().errorCode.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            return new HashMap<>();
        }
        Map<Integer, RemoveTemplate.ErrorCode> result = JNIWrapper.removeTemplate(templateKeys, new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return result;
    }

    /**
     * Runs on another thread than the operation, as the watchdog does: marks the shared status
     * ERROR_CANCEL, sets the flag that loops poll, aborts the held connection and tells the native
     * layer to stop. Always returns true.
     */
    public boolean cancel() {
        Level level = Level.Notice;
        int errorCode = ErrorCode.ERROR_CANCEL.getId();
        Logging.sendLogWithLevelV3(level, "Printer canceled.", errorCode, Logging.getCurrentFileName(), Logging.getCurrentLine());
        getResult().errorCode = ErrorCode.ERROR_CANCEL;
        setCancel(true);
        if (mConnect != null)
            mConnect.cancel();
        JNIWrapper.cancelJNI();
        return true;
    }

    /**
     * Closes a session begun by startCommunication: clearing the session flag lets finish close
     * the connection. Without a held connection it only clears the cancel flag.
     */
    public boolean endCommunication() {
        setCancel(false);
        if (mConnect == null) {
            return true;
        }
        mConnect.setMulti(false);
        finish();
        return true;
    }

    /**
     * Opens the connection once and marks it as a session, so later operations reuse it through
     * init and their finish keeps it open. End with endCommunication; any error also ends the
     * session.
     */
    public boolean startCommunication() {
        setCancel(false);
        if (init()) {
            mConnect.setMulti(true);
            return true;
        }
        return false;
    }

    /**
     * 一時ファイルを作成するフォルダパスを返す<br>
     * Get the folder path for temporary files<br>
     * 
     * Return Value: String<br>
     * 
     */
    private String getWorkPath() {
        // Returns "" when PrinterInfo.workPath is null or empty.
        String workPath = "";
        if (getUserPrinterInfo().workPath != null) {
            if (!getUserPrinterInfo().workPath.equals("")) {
                // The SDK always works in its own subdirectory, for example "dir" becomes
                // "dir/com.obvovan.ptouch.sdk.temporary.dir".
                workPath = new File(getUserPrinterInfo().workPath, "com.obvovan.ptouch.sdk.temporary.dir").getPath();
            }
        }
        return workPath;
    }

    /**
     * Writes the given setting values to the printer over a one-off connection.
     */
    public PrinterStatus updatePrinterSettings(Map<PrinterInfo.PrinterSettingItem, String> param) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        JNIWrapper.setSettings(param, new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return getResult();
    }

    /**
     * Reads the listed settings; the item list and the caller's resultMap are both handed to the
     * native call.
     */
    public PrinterStatus getPrinterSettings(List<PrinterInfo.PrinterSettingItem> itemList,
            Map<PrinterInfo.PrinterSettingItem, String> resultMap) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        JNIWrapper.getSettings(itemList, resultMap, new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return getResult();
    }

    /**
     * Resets the error code to ERROR_NONE first, which is why sendBinaryRaw saves its own error
     * before calling this.
     */
    public PrinterStatus waitForPingResponse() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        Logger.f_d(TAG, "getPrinterStatus");
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        JNIWrapper.waitForPingResponse(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return getResult();
    }

    /**
     * Takes effect for network connections built after this call; a connection already held keeps
     * its credential.
     */
    public void setCredential(ChannelCredential channelCredential) {
        mChannelCredential = channelCredential;
    }

    /**
     * プリンタのシリアルナンバーを取得する<br>
     * Get the serial number of Printer<br>
     * 
     * Return Value: String<br>
     * 
     */
    public String getSerialNumber() {
        // Like the other info getters, success is read from getResult() rather than from the
        // returned string.
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        String serialNo = JNIWrapper.getSerialNumberJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return serialNo;
    }

    /**
     * Starts a PTT job of the given type in the native layer without connecting; encode is the
     * charset name getBytes uses. Call order: startPTTPrint, any replace calls, then flushPTTPrint
     * to send.
     */
    public boolean startPTTPrint(int type, String encode) {
        charEncode = encode;
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        JNIWrapper.initPTTCommand(type);
        return (getResult().errorCode == ErrorCode.ERROR_NONE);
    }

    /**
     * Encodes with the charset from startPTTPrint; the result reflects any error the native call
     * writes into the shared status.
     */
    public boolean replaceText(String data) {
        byte[] msg = getBytes(data);
        getResult().errorCode = ErrorCode.ERROR_NONE;
        JNIWrapper.replaceText(msg);
        return (getResult().errorCode == ErrorCode.ERROR_NONE);
    }

    /**
     * Uses the given charset instead of the one from startPTTPrint; always returns true.
     */
    public boolean replaceTextIndex(String data, int number, Charset charset) {
        byte[] msg = data.getBytes(charset);
        getResult().errorCode = ErrorCode.ERROR_NONE;
        JNIWrapper.replaceTextIndex(msg, number);
        return true;
    }

    /**
     * Name and text are both encoded with the given charset.
     */
    public boolean replaceTextName(String name, String data, Charset charset) {
        byte[] bytes = data.getBytes(charset);
        byte[] nameBytes = name.getBytes(charset);
        getResult().errorCode = ErrorCode.ERROR_NONE;
        JNIWrapper.replaceTextName(bytes, nameBytes);
        return getResult().errorCode == ErrorCode.ERROR_NONE;
    }

    /**
     * Always returns true, whatever the native call does.
     */
    public boolean replaceTextIndex(String data, int number) {
        byte[] msg = getBytes(data);
        getResult().errorCode = ErrorCode.ERROR_NONE;
        JNIWrapper.replaceTextIndex(msg, number);
        return true;
    }

    public boolean replaceTextName(String name, String data) {
        byte[] bytes = getBytes(data);
        byte[] nameBytes = getBytes(name);
        getResult().errorCode = ErrorCode.ERROR_NONE;

        JNIWrapper.replaceTextName(bytes, nameBytes);
        return (getResult().errorCode == ErrorCode.ERROR_NONE);
    }

    /**
     * With no charset name the platform default is used. Otherwise the text goes through an
     * OutputStreamWriter, so that "é" in UTF-8 becomes the two bytes C3 A9; an unknown charset
     * name prints a stack trace and returns null, which the replace methods pass on.
     */
    private byte[] getBytes(String data) {
        byte[] msg;
        if (charEncode == null) {
            msg = data.getBytes();
        } else {
            ByteArrayOutputStream bout = null;
            OutputStreamWriter bw = null;
            PrintWriter pw = null;
            try {
                bout = new ByteArrayOutputStream();
                bw = new OutputStreamWriter(bout, charEncode);
                pw = new PrintWriter(bw);
                pw.write(data);
                pw.flush();
                msg = bout.toByteArray();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                msg = null;
            } finally {
                if (pw != null) {
                    pw.close();
                }
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bout != null) {
                    try {
                        bout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return msg;
    }

    /**
     * Sends the PTT job built by startPTTPrint and the replace calls: it opens a connection,
     * passes options built from the shared settings, and prints through the observer.
     */
    public PrinterStatus flushPTTPrint() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        ConnectionObserver observer = new ConnectionObserver(mConnect, getUserPrinterInfo());
        JNIWrapper.setTemplatePrintOption(new JNITemplatePrintOption(mPrinterInfo));
        JNIWrapper.printPTTCommand(observer);
        finish();
        return getResult();
    }

    /**
     * Sends one firmware file. Only USB, Bluetooth and network ports are accepted, checked before
     * the null-path check and before connecting. The path must resolve to exactly one file, so a
     * pdz with several entries is rejected with ERROR_FILE_NOT_SUPPORTED.
     */
    public PrinterStatus updateFirm(String filePath) {
        if (getUserPrinterInfo().port != Port.USB && getUserPrinterInfo().port != Port.BLUETOOTH && getUserPrinterInfo().port != Port.NET) {
            Logging.sendLogWithLevelV3(Level.Error, "Firm Update is not support in this connection interface", ErrorCode.ERROR_PORT_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_PORT_NOT_SUPPORTED;
            return getResult();
        }
        if (filePath == null) {
            Logging.sendLogWithLevelV3(Level.Error, "File path is null", ErrorCode.ERROR_INVALID_PARAMETER.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        getByteFilePath();
        String oFileDirPath = getWorkPath();
        if (!createWorkPath(oFileDirPath)) {
            Logging.sendLogWithLevelV3(Level.Error, String.format("Fail to create work directory \"%s\".", oFileDirPath), ErrorCode.ERROR_INTERNAL_ERROR.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
            finish();
            return getResult();
        }

        File oFile = new File(filePath);
        if (!oFile.exists()) {
            Logging.sendLogWithLevelV3(Level.Error, String.format("Firm file \"%s\" is not found.", filePath), ErrorCode.ERROR_FILE_NOT_FOUND.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
            finish();
            return getResult();
        }

        String[] transFiles = transferFileCheck(filePath);
        if (transFiles == null || transFiles.length != 1) {
            Logging.sendLogWithLevelV3(Level.Error, String.format("File \"%s\" is not support for firm update.", filePath), ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            finish();
            return getResult();
        }
        ConnectionObserver observer = new ConnectionObserver(mConnect, getUserPrinterInfo());
        JNIWrapper.updateFirm(transFiles[0], observer);

        // The status is the shared object, so it still holds the update result after finish.
        PrinterStatus status = getResult();
        finish();
        return status;
    }

    /**
     * Scans synchronously until the timeout and lists each found device's scan record name in the
     * order the searcher returns them; no connection is made.
     */
    @SuppressLint("MissingPermission")
    @TargetApi(21)
    public List<BLEPrinter> getBLEPrinters(BluetoothAdapter adapter, long timeoutMilliSeconds) {

        // display names of devices that are found matched Brother devices, until Discovery process timedout.
        List<BLEPrinter> resultList = new ArrayList<>();

        BLEDeviceSearcher searcher = new BLEDeviceSearcher(adapter);

        for (BLEDeviceSearcherResult device : searcher.scanSync(timeoutMilliSeconds)) {
            BLEPrinter bleprinter = new BLEPrinter(device.scanRecord.getDeviceName());
            resultList.add(bleprinter);
        }

        return resultList;
    }

    /**
     * Finds network printers whose trimmed model name ends with any of the given endings. Each
     * discovered address is asked for its model name once, then every ending is tested against
     * every address, so an address matching two endings appears twice. Each match gets four more
     * MIB reads for serial number, node name, MAC address and location.
     */
    public NetPrinter[] getNetPrinters(String[] modelNameLastParts) {
        List<NetPrinter> resultList = new ArrayList<>();

        Vector<DevSet> devSets = getUniqueDevSet();

        DeviceFinder finder = new DeviceFinder();

        //HashMap<IPAddress, ModelName>
        Map<String, String> ipList = new HashMap<>();
        for (int i = 0; i < devSets.size(); i++) {
            String addr = devSets.get(i).getIp();
            final String oid = "1.3.6.1.2.1.25.3.2.1.3.1";
            String mibValue = finder.getMibValue(addr, oid);
            ipList.put(addr, mibValue);
        }

        for (String targetModelName_lastPart : modelNameLastParts) {
            Set<Map.Entry<String, String>> set = ipList.entrySet();
            for (final Map.Entry<String, String> ipAddressModelName : set) {
                if (ipAddressModelName.getValue().trim().endsWith(targetModelName_lastPart)) {
                    NetPrinter info = new NetPrinter();
                    String modelName = ipAddressModelName.getValue();
                    info.modelName = modelName;
                    info.ipAddress = ipAddressModelName.getKey();

                    String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0";
                    String mibValue = finder.getMibValue(info.ipAddress, oid);
                    info.serNo = mibValue;

                    oid = "1.3.6.1.4.1.1240.2.3.4.1.1.0";
                    mibValue = finder.getMibValue(info.ipAddress, oid);
                    info.nodeName = mibValue;

                    oid = "1.3.6.1.2.1.2.2.1.6.1";
                    mibValue = finder.getMibValue(info.ipAddress, oid);
                    info.macAddress = mibValue;

                    oid = "1.3.6.1.2.1.1.6.0";
                    mibValue = finder.getMibValue(info.ipAddress, oid);
                    info.location = mibValue;

                    resultList.add(info);
                }
            }

        }
        return resultList.toArray(new NetPrinter[0]);
    }

    /**
     * プリンタの情報を取得する<br>
     * Get the information of Printer<br>
     * <p>
     * 指定したIPアドレスのプリンタ情報をSNMP通信により取得します。
     * </p>
     * <p>
     * Parameter: ipAddress<br>
     * </p>
     *
     * <p>
     * Return Value: NetPrinter<br>
     * </p>
     */
    public NetPrinter getNetPrinterInfo(String ipAddress) {
        // Reads model name, serial number, node name, MAC address and location in that order,
        // stopping at the first empty value; an empty serial number, for example, returns a
        // NetPrinter with only address and model name filled.
        DeviceFinder finder = new DeviceFinder();

        NetPrinter info = new NetPrinter();

        info.ipAddress = ipAddress;
        String oid = "1.3.6.1.2.1.25.3.2.1.3.1";
        String mibValue = finder.getMibValue(info.ipAddress, oid);
        info.modelName = mibValue;
        if ("".equals(info.modelName)) {
            return info;
        }

        oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0";
        mibValue = finder.getMibValue(info.ipAddress, oid);
        info.serNo = mibValue;
        if ("".equals(info.serNo)) {
            return info;
        }

        oid = "1.3.6.1.4.1.1240.2.3.4.1.1.0";
        mibValue = finder.getMibValue(info.ipAddress, oid);
        info.nodeName = mibValue;
        if ("".equals(info.nodeName)) {
            return info;
        }

        oid = "1.3.6.1.2.1.2.2.1.6.1";
        mibValue = finder.getMibValue(info.ipAddress, oid);
        info.macAddress = mibValue;
        if ("".equals(info.macAddress)) {
            return info;
        }

        oid = "1.3.6.1.2.1.1.6.0";
        mibValue = finder.getMibValue(info.ipAddress, oid);
        info.location = mibValue;

        return info;
    }

    /**
     * ModelNameの末尾が一致するNetPrinterを全て取得する<br>
     * Receive all NetPrinters whose model name ends with the given text<br>
     * <p>
     * Parameter: targetModelName_lastPart<br>
     * ModelNameの末尾<br>
     * End of ModelName<br>
     * </p>
     *
     * <p>
     * Return Value: NetPrinter[]<br>
     * </p>
     */
    public NetPrinter[] getNetPrinters(String targetModelName_lastPart) {
        // Single-ending form of getNetPrinters: the model name is read per address and the other
        // four values only for matches, so each address appears at most once.
        List<NetPrinter> resultList = new ArrayList<>();

        Vector<DevSet> devSets = getUniqueDevSet();

        DeviceFinder finder = new DeviceFinder();

        for (int i = 0; i < devSets.size(); i++) {
            String addr = devSets.get(i).getIp();
            String oid = "1.3.6.1.2.1.25.3.2.1.3.1";
            String mibValue = finder.getMibValue(addr, oid);
            if (mibValue.trim().endsWith(targetModelName_lastPart)) {
                NetPrinter info = new NetPrinter();
                info.modelName = mibValue;
                info.ipAddress = addr;

                oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0";
                info.serNo = finder.getMibValue(addr, oid);

                oid = "1.3.6.1.4.1.1240.2.3.4.1.1.0";
                info.nodeName = finder.getMibValue(addr, oid);

                oid = "1.3.6.1.2.1.2.2.1.6.1";
                info.macAddress = finder.getMibValue(addr, oid);

                oid = "1.3.6.1.2.1.1.6.0";
                info.location = finder.getMibValue(addr, oid);

                resultList.add(info);
            }
        }
        return resultList.toArray(new NetPrinter[resultList.size()]);
    }

    /**
     * Runs network discovery, passing the tethering flag when settings exist, and keeps the first
     * entry for each IP; replies A, B, A give A, B. The check is a nested scan, quadratic in the
     * number of replies.
     */
    private Vector<DevSet> getUniqueDevSet() {
        DeviceFinder oDeviceFinder = new DeviceFinder();
        Vector<DevSet> preDev;
        if (getUserPrinterInfo() == null) {
            preDev = oDeviceFinder.discoverDevice(false);
        } else {
            preDev = oDeviceFinder.discoverDevice(getUserPrinterInfo().enabledTethering);
        }
        Vector<DevSet> devSets = new Vector<>();

        for (int i = 0; i < preDev.size(); i++) {
            DevSet devSet = preDev.get(i);
            boolean finded = false;
            for (int j = 0; j < devSets.size(); j++) {
                if (devSets.get(j).getIp().equals(devSet.getIp())) {
                    finded = true;
                    break;
                }
            }
            if (!finded) {
                devSets.add(devSet);
            }
        }

        return devSets;
    }

    /**
     * Reads enableSsp and powerMode into the caller's object for the five listed models only;
     * others fail before connecting. A status request runs first and an error there stops before
     * the read, and the caller's fields change only when the read leaves no error.
     */
    public PrinterStatus getBluetoothPreference(BluetoothPreference bluetoothPreference) {
        if (getUserPrinterInfo() == null) {
            Logging.sendLogWithLevelV3(Level.Error, "User printer info is null.", ErrorCode.ERROR_INVALID_PARAMETER.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }
        if (!(getUserPrinterInfo().printerModel == Model.MW_145BT || getUserPrinterInfo().printerModel == Model.MW_145MFi ||
        		getUserPrinterInfo().printerModel == Model.MW_260 || getUserPrinterInfo().printerModel == Model.MW_260MFi || 
        		getUserPrinterInfo().printerModel == Model.MW_170)) {
            Logging.sendLogWithLevelV3(Level.Error, "Printer is not support to get bluetooth preference.", ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
            return getResult();
        }

        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
        JNIWrapper.getStatus(connectionObserver);
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            finish();
            return getResult();
        }

        // Bluetooth_21 works on the connection already opened by init and the shared settings.
        Bluetooth_21 bluetooth = new Bluetooth_21(mConnect, getUserPrinterInfo());
        BluetoothPreference printerPreference = bluetooth.getBluetoothSettingFromPrinter();

        if (getResult().errorCode == ErrorCode.ERROR_NONE) {
            bluetoothPreference.enableSsp = printerPreference.enableSsp;
            bluetoothPreference.powerMode = printerPreference.powerMode;
        }

        finish();
        return getResult();
    }

    /**
     * Same model list and status check as getBluetoothPreference, then writes the caller's
     * preference to the printer.
     */
    public PrinterStatus updateBluetoothPreference(BluetoothPreference bluetoothPreference) {
        if (getUserPrinterInfo() == null) {
            Logging.sendLogWithLevelV3(Level.Error, "User printer info is null.", ErrorCode.ERROR_INVALID_PARAMETER.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }
        if (!(getUserPrinterInfo().printerModel == Model.MW_145BT || getUserPrinterInfo().printerModel == Model.MW_145MFi ||
        		getUserPrinterInfo().printerModel == Model.MW_260 || getUserPrinterInfo().printerModel == Model.MW_260MFi ||
        		getUserPrinterInfo().printerModel == Model.MW_170)) {
            Logging.sendLogWithLevelV3(Level.Error, "Printer is not support to update bluetooth preference.", ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
            return getResult();
        }

        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
        JNIWrapper.getStatus(connectionObserver);
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            finish();
            return getResult();
        }

        Bluetooth_21 bluetooth = new Bluetooth_21(mConnect, getUserPrinterInfo());
        bluetooth.updatePrinterBluetoothSetting(bluetoothPreference);

        finish();
        return getResult();
    }

    /**
     * Multi-file form of updateFirm: every path must exist and resolve to exactly one file,
     * checked in order before anything is sent, and all resolved files go in one native call. The
     * port is not checked in this form.
     */
    public PrinterStatus updateFirm(ArrayList<String> filePathList) {
        if (filePathList == null) {
            Logging.sendLogWithLevelV3(Level.Error, "Array of file path is null", ErrorCode.ERROR_INVALID_PARAMETER.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        getByteFilePath();
        String oFileDirPath = getWorkPath();
        if (!createWorkPath(oFileDirPath)) {
            Logging.sendLogWithLevelV3(Level.Error, String.format("Fail to create work directory \"%s\".", oFileDirPath), ErrorCode.ERROR_INTERNAL_ERROR.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
            finish();
            return getResult();
        }

        ArrayList<String> transferedFilePathList = new ArrayList<>();
        for (String filePath : filePathList) {
            File oFile = new File(filePath);
            if (!oFile.exists()) {
                Logging.sendLogWithLevelV3(Level.Error, String.format("Firm file \"%s\" is not found.", filePath), ErrorCode.ERROR_FILE_NOT_FOUND.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
                getResult().errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
                finish();
                return getResult();
            }

            String[] transFiles = transferFileCheck(filePath);

            if (transFiles == null || transFiles.length != 1) {
                Logging.sendLogWithLevelV3(Level.Error, String.format("File \"%s\" is not support for firm update.", filePath), ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
                getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
                finish();
                return getResult();
            }
            transferedFilePathList.add(transFiles[0]);
        }

        ConnectionObserver observer = new ConnectionObserver(mConnect, getUserPrinterInfo());
        JNIWrapper.updateFirms(transferedFilePathList.toArray(new String[transferedFilePathList.size()]), observer);

        PrinterStatus status = getResult();
        finish();
        return status;
    }

    /**
     * Tries one bonded device: opens it without a stored address, re-inits the native layer and
     * asks for status. Only a device that answers without error becomes mConnect; otherwise the
     * trial connection is marked disconnected and closed.
     */
    private boolean checkBluetooth(BluetoothDevice device) {
        BluetoothConnectionSetting oBluetoothSetting = new BluetoothConnectionSetting();
        BluetoothConnection bcon = new BluetoothConnection(oBluetoothSetting, getResult(), getUserPrinterInfo().timeout);
        if (bcon.openNoMacAddress(device)) {
            JNIWrapper.init(mJniRasterParam);
            getPrinterSpec();
            ConnectionObserver observer = new ConnectionObserver(bcon, getUserPrinterInfo());
            JNIWrapper.getStatus(observer);

            if (getResult().errorCode != ErrorCode.ERROR_NONE) {
                bcon.setIsConnected(false);
                bcon.close();
            } else {
                mConnect = bcon;
                return true;
            }
        } else {
            bcon.setIsConnected(false);
            bcon.close();
        }
        return false;
    }

    /**
     * プリンタ名を指定せずにブラザー製品に接続する<br>
     * connect to Brother printer which no select its name<br>
     * 
     * Return Value: boolean<br>
     * 
     */
    @SuppressLint("NewApi")
    @RequiresPermission
    public boolean openNoMacAddress () throws SecurityException {
    	// Tries each bonded device in the adapter's order and keeps the first that answers a
    	// status request through checkBluetooth. Each round returns false at once when cancel was
    	// requested, and resets the error code unless it is ERROR_CANCEL, so one device's failure
    	// does not block the next. No bonded devices, or none that answer, set the
    	// printer-not-found error.
    	Set<BluetoothDevice> deviceSet = BluetoothConnectionSetting.getBluetoothAdapter().getBondedDevices();
        if (deviceSet.size() > 0) {
            BluetoothConnectionSetting oBluetoothSetting = new BluetoothConnectionSetting();
            for (BluetoothDevice device : deviceSet) {
                String address = device.getAddress();
                oBluetoothSetting.macAddress = address;
                mConnect = new BluetoothConnection(oBluetoothSetting, getResult(), getUserPrinterInfo().timeout);
                if (isCancel()) {
                    mConnect = null;
                    return false;
                }

                if (getResult().errorCode != ErrorCode.ERROR_CANCEL) {
                    getResult().errorCode = ErrorCode.ERROR_NONE;
                }
                if (checkBluetooth(device)) {
                    return true;
                }
            }
        } else{
            Logging.sendLogWithLevelV3(Level.Error, "Printer is not found.", ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
            return false;
        }

        Logging.sendLogWithLevelV3(Level.Error, "Brother printer is not found.", ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
        getResult().errorCode = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
        mConnect = null;
        return false;
    }

    /**
     * 作業フォルダ内のファイルとフォルダを削除する<br>
     * Delete the files and the work folder<br>
     * 
     * Return Value: void<br>
     * 
     */
    private void tempFileDelete() {
        // Deletes the plain files in the work directory, then the directory; the directory delete
        // fails quietly when subdirectories remain.
        String oFileDirPath = getWorkPath();

        File oDir = new File(oFileDirPath);
        if (oDir.exists()) {
            File[] target = new File(oFileDirPath).listFiles();
            if (target == null)
                return;
            for (File fs : target) {
                if (fs.isFile())
                    fs.delete();
            }
            oDir.delete();
        }
    }

    /**
     * 印刷データに変換した結果をBitmapに書き戻す<br>
     * Write the converted print data back into the bitmap<br>
     * 
     * Return Value: Bitmap<br>
     * 
     * Parameter: <br>
     * Bitmap: curBitmap<br>
     * int: x, y, option<br>
     * 
     */
    public Bitmap saveBitmap(Bitmap curBitmap, int x, int y, int option) {
        // Runs the bitmap through the native conversion and writes the outcome back into the same
        // bitmap, which must be mutable for setPixel. Its RGB pixels go to temp.dat at bytePath,
        // the native side writes one byte per pixel to print.data, and each byte sets its pixel to
        // 0xFFFFFF when nonzero and 0 when zero. The work directory is emptied afterwards.
        BitmapData data = new BitmapData();
        data.bitmapHeight = curBitmap.getHeight();
        data.bitmapWidth = curBitmap.getWidth();
        data.bitmapFile = bytePath;

        String oFileDirPath = getWorkPath();
        if (!createWorkPath(oFileDirPath)) {
            return null;
        }
        String saveFile = oFileDirPath + "/print.data";
        JNIWrapper.byteFileWriteRGB(curBitmap, bytePath);
        JNIWrapper.saveBitmapJNI(data, saveFile, x, y, option);
        byte[] saveFileBytes = readBinaryDataFromFile(saveFile);
        int h = curBitmap.getHeight();
        int w = curBitmap.getWidth();
        // Bytes are row-major: in a 4-pixel-wide bitmap, pixel (1, 2) reads index 2 * 4 + 1 = 9.
        for (int y_ = 0; y_ < h; y_++) {
            for (int x_ = 0; x_ < w; x_++) {
                if (saveFileBytes[y_ * w + x_] != 0) {
                    curBitmap.setPixel(x_, y_, 0xFFFFFF);
                } else {
                    curBitmap.setPixel(x_, y_, 0);
                }
            }
        }

        tempFileDelete();
        return curBitmap;
    }

    /**
     * On SUCCESS the JSON string under "value" is deserialized into BatteryInfo, with the namer
     * map pairing the native key names and the BatteryInfo field names; a parse failure of that
     * inner string gives a default BatteryInfo.
     */
    public Pair<RequestPrinterInfoResult, BatteryInfo> requestBatteryInfo() {
        return runRequestPrinterInfo(
                connectionObserver -> JNIWrapper.requestBatteryInfoJNI(connectionObserver),
                jsonObject -> {
                    try {
                        String batteryInfoJSONString = jsonObject.getString(RunRequestPrinterInfoDeserializeValueKey);
                        Map<String, String> namer = new HashMap<>();
                        namer.put("batteryChargeLevel", "chargeLevel");
                        namer.put("batteryHealthLevel", "healthLevel");
                        namer.put("batteryHealthStatus", "healthStatus");
                        BatteryInfo batteryInfo = JNIUtil.JSONObjectDeserialize(BatteryInfo.class, batteryInfoJSONString, namer);
                        return batteryInfo;
                    } catch (JSONException e) {
                        Logging.sendLogWithLevelV3(Level.Error, "Fail to parse json.", ErrorCode.ERROR_SYSTEM_ERROR.getId(),Logging.getCurrentFileName(), Logging.getCurrentLine());
                        return new BatteryInfo();
                    }
                }
        );
    }

    /**
     * String reply: the value on SUCCESS, null for any other result, "" when a SUCCESS reply lacks
     * a string value.
     */
    public Pair<RequestPrinterInfoResult, String> requestBluetoothFirmVersion() {
        return runRequestPrinterInfoOfAnyString(connectionObserver -> JNIWrapper.getBluetoothFirmVerJNI(connectionObserver));
    }

    /**
     * Integer reply: the value on SUCCESS, null for any other result, -1 when a SUCCESS reply
     * lacks an int value.
     */
    public Pair<RequestPrinterInfoResult, Integer> requestInternalModelFlag() {
        return runRequestPrinterInfoOfAnyInteger(connectionObserver -> JNIWrapper.requestInternalModelFlagJNI(connectionObserver));
    }

    public Pair<RequestPrinterInfoResult, Integer> requestIsBootMode() {
        return runRequestPrinterInfoOfAnyInteger(connectionObserver -> JNIWrapper.requestIsBootModeJNI(connectionObserver));
    }

    public Pair<RequestPrinterInfoResult, String> requestMainFirmVersion() {
        return runRequestPrinterInfoOfAnyString(connectionObserver -> JNIWrapper.getMainFirmVerJNI(connectionObserver));
    }

    public Pair<RequestPrinterInfoResult, String> requestMediaVersion() {
        return runRequestPrinterInfoOfAnyString(connectionObserver -> JNIWrapper.requestMediaVersionJNI(connectionObserver));
    }

    /**
     * The value string is a JSON array of raw template headers, converted to PtouchTemplateInfo; a
     * parse error gives an empty list.
     */
    public Pair<RequestPrinterInfoResult, ArrayList<PtouchTemplateInfo>> requestTemplateInfoList() {
        return runRequestPrinterInfo(
                connectionObserver -> JNIWrapper.requestTemplateInfoListJNI(connectionObserver),
                jsonObject -> {
                    try {
                        String templateListJSONStrings = jsonObject.getString(RunRequestPrinterInfoDeserializeValueKey);
                        ArrayList<TemplateHeaderRaw> templateHeaderRawList = JNIUtil.JSONArrayDeserialize(TemplateHeaderRaw.class, templateListJSONStrings, new HashMap<>());
                        ArrayList<PtouchTemplateInfo> templateInfoList = TemplateHeaderRawKt.toTemplateInfoList(templateHeaderRawList);
                        return templateInfoList;
                    } catch (JSONException e) {
                        Logging.sendLogWithLevelV3(Level.Error, "Fail to parse json.", ErrorCode.ERROR_SYSTEM_ERROR.getId(),Logging.getCurrentFileName(), Logging.getCurrentLine());
                        return new ArrayList<>();
                    }
                }
        );
    }

    public Pair<RequestPrinterInfoResult, String> requestSerialNumber() {
        return runRequestPrinterInfoOfAnyString(connectionObserver -> JNIWrapper.requestSerialNumberJNI(connectionObserver));
    }

    public Pair<RequestPrinterInfoResult, String> requestSystemReport() {
        return runRequestPrinterInfoOfAnyString(connectionObserver -> JNIWrapper.requestSystemReportJNI(connectionObserver));
    }

    /**
     * The namer map pairs the modifiedDate key with the modifiedDateByTimeT field; a parse error
     * gives an empty list.
     */
    public Pair<RequestPrinterInfoResult, ArrayList<PtouchDeviceDependedDataHeader>> requestPtouchDeviceDependedDataHeaderList() {
        return runRequestPrinterInfo(
                connectionObserver -> JNIWrapper.requestPtouchDeviceDependedDataHeaderListJNI(connectionObserver),
                jsonObject -> {
                    try {
                        String ptouchDeviceDependedDataHeaderListJSONString = jsonObject.getString(RunRequestPrinterInfoDeserializeValueKey);
                        Map<String, String> namer = new HashMap<>();
                        namer.put("modifiedDate", "modifiedDateByTimeT");
                        ArrayList<PtouchDeviceDependedDataHeader> ptouchDeviceDependedDataHeaderList = JNIUtil.JSONArrayDeserialize(PtouchDeviceDependedDataHeader.class, ptouchDeviceDependedDataHeaderListJSONString, namer);
                        return ptouchDeviceDependedDataHeaderList;
                    } catch (JSONException e) {
                        Logging.sendLogWithLevelV3(Level.Error, "Fail to parse json.", ErrorCode.ERROR_SYSTEM_ERROR.getId(),Logging.getCurrentFileName(), Logging.getCurrentLine());
                        return new ArrayList<>();
                    }
                }
        );
    }

    /**
     * PDZ paths are only logged by pdzCheckAndSendLog, not removed; the native call receives the
     * array as given and the result maps each path to its transfer error code.
     */
    public Map<String, Transfer.ErrorCode> transferFirmwareFiles(String[] filePathList, ProgressTask.Callback progressCallback) {
        pdzCheckAndSendLog(filePathList);
        return runTransferFiles(
                connectionObserver -> JNIWrapper.transferFirmwareFilesJNI(filePathList, connectionObserver),
                progressCallback,
                String.class
        );
    }

    public Map<String, Transfer.ErrorCode> transferTemplateFiles(String[] filePathList, ProgressTask.Callback progressCallback) {
        pdzCheckAndSendLog(filePathList);
        return runTransferFiles(
                connectionObserver -> JNIWrapper.transferTemplateFilesJNI(filePathList, connectionObserver),
                progressCallback,
                String.class
        );
    }

    /**
     * Heap buffers are copied into direct buffers first; the result map has Integer keys.
     */
    public Map<Integer, Transfer.ErrorCode> transferBinaryData(ByteBuffer[] bufferList, ProgressTask.Callback progressCallback) {
        return runTransferFiles(connectionObserver -> JNIWrapper.transferBinaryDataJNI(convertToDirectByteBuffers(bufferList), connectionObserver), progressCallback, Integer.class);
    }

    public Map<String, Transfer.ErrorCode> transferBinaryFiles(String[] filePathList, ProgressTask.Callback progressCallback) {
        pdzCheckAndSendLog(filePathList);
        return runTransferFiles(
                connectionObserver -> JNIWrapper.transferBinaryFilesJNI(filePathList, connectionObserver),
                progressCallback,
                String.class
        );
    }

    /**
     * The one file transfer without the PDZ log check.
     */
    public Map<String, Transfer.ErrorCode> transferDatabaseFiles(String[] pathList, ProgressTask.Callback progressCallback) {
        return runTransferFiles(
                connectionObserver -> JNIWrapper.transferDatabaseFilesJNI(pathList, connectionObserver),
                progressCallback,
                String.class
        );
    }

    public Map<String, Transfer.ErrorCode> transferPrinterConfigurationFiles(String[] filePathList, ProgressTask.Callback progressCallback) {
        pdzCheckAndSendLog(filePathList);
        return runTransferFiles(
                connectionObserver -> JNIWrapper.transferPrinterConfigurationFilesJNI(filePathList, connectionObserver),
                progressCallback,
                String.class
        );
    }

    /**
     * Direct buffers pass through; each heap buffer's remaining bytes are copied into a new direct
     * buffer, flipped for reading. The copy advances the source: a heap buffer at position 2 with
     * limit 10 yields an 8-byte direct buffer at position 0 and leaves the source at position 10.
     */
    private ByteBuffer[] convertToDirectByteBuffers(ByteBuffer[] nonDirectByteBufferList) {
        ByteBuffer[] directBufferList = new ByteBuffer[nonDirectByteBufferList.length];
        for (int index = 0; index < nonDirectByteBufferList.length; index++) {
            if (nonDirectByteBufferList[index].isDirect()) {
                directBufferList[index] = nonDirectByteBufferList[index];
            } else {
                ByteBuffer directByteBuffer = ByteBuffer.allocateDirect(nonDirectByteBufferList[index].remaining());
                directByteBuffer.put(nonDirectByteBufferList[index]);
                ((Buffer) directByteBuffer).flip();
                directBufferList[index] = directByteBuffer;
            }
        }
        return directBufferList;
    }

    /**
     * Shared transfer runner: opens the connection, attaches the progress callback to the
     * observer, runs the native transfer, closes, and decodes the returned JSON object into a map
     * with keyElementType keys and Transfer.ErrorCode values. A parse failure returns null, not an
     * empty map.
     */
    private <T> Map<T, Transfer.ErrorCode> runTransferFiles(
            Function<ConnectionObserver, String> updateFunction,
            ProgressTask.Callback progressCallback,
            Class<T> keyElementType
    ) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
        connectionObserver.addProgressCallback(progressCallback);
        String resultJSONString = updateFunction.apply(connectionObserver);
        finish();
        try {
            Class[] classes = new Class[]{
                    keyElementType,
                    Transfer.ErrorCode.class
            };
            // classes lists the key type, then the value type, for the generic map.
            Map<T, Transfer.ErrorCode> resultMap = JNIUtil.JSONObjectDeserialize(Map.class, classes, resultJSONString, null);
            return resultMap;
        } catch (JSONException e) {
            Logging.sendLogWithLevelV3(Level.Error, "Fail to parse json.", ErrorCode.ERROR_SYSTEM_ERROR.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            return null;
        }
    }

    /**
     * Sends a file's bytes unchanged. The connection is opened before the file is read, so a
     * missing file still goes through finish, with ERROR_FILE_NOT_FOUND set by the read.
     */
    public PrinterStatus sendBinaryFile(String binFilePath) {
        if (binFilePath == null) {
            Logging.sendLogWithLevelV3(Level.Error, "File path is null", ErrorCode.ERROR_INVALID_PARAMETER.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }

        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        if (!init() || getResult().errorCode != ErrorCode.ERROR_NONE) {
            finish();
            return getResult();
        }

        byte sendData[] = readBinaryDataFromFile(binFilePath);
        if(sendData == null) {
            finish();
            return getResult();
        }

        return sendBinaryRaw(sendData);
    }

    /**
     * Sends the caller's bytes unchanged; the array length is the byte count.
     */
    public PrinterStatus sendBinary(byte[] binary) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        if (!init() || getResult().errorCode != ErrorCode.ERROR_NONE) {
            finish();
            return getResult();
        }

        return sendBinaryRaw(binary);
    }

    /**
     * Sends raw bytes with the send timeout in milliseconds, then optionally asks for status and
     * always waits for a ping reply before closing. getPrinterStatus and waitForPingResponse each
     * run their own init and finish, so outside a session the connection is closed and reopened
     * between steps.
     */
    private PrinterStatus sendBinaryRaw(byte[] binary) {
        mConnect.send(binary, binary.length, getUserPrinterInfo().timeout.sendTimeoutSec * 1000);

        PrinterStatus result =  getResult();

        // ERROR_WORKPATH_NOT_SET is not treated as a failure of a raw send.
        if(getResult().errorCode == ErrorCode.ERROR_WORKPATH_NOT_SET) {
            getResult().errorCode = ErrorCode.ERROR_NONE;
        }

        // result is the shared status object in both branches, so it holds whatever the last step
        // wrote.
        if(mPrinterInfo.waitCompletionOfSendingDataAndFile && getResult().errorCode == ErrorCode.ERROR_NONE) {
            result = getPrinterStatus();
        }

        // waitForPingResponse starts by resetting the error code, so the send error is saved and
        // put back afterwards; after a clean send a ping failure stays as the result.
        ErrorCode sendError = getResult().errorCode;
        waitForPingResponse();
        if (sendError != ErrorCode.ERROR_NONE) {
            getResult().errorCode = sendError;
        }

        finish();
        return result;
    }

    /**
     * Reads the whole file into an array sized from available(); a missing file sets
     * ERROR_FILE_NOT_FOUND and any other I/O error ERROR_FILE_NOT_SUPPORTED, both returning null.
     */
    private byte[] readBinaryDataFromFile(String binFilePath) {
        try {
            FileInputStream infile = new FileInputStream(binFilePath);
            try {
                byte[] sendData = new byte[infile.available()];

                infile.read(sendData);
                return sendData;
            } finally {
                infile.close();
            }
        } catch (FileNotFoundException e) {
            Logging.sendLogWithLevelV3(Level.Error, String.format("File \"%s\" is not found.", binFilePath), ErrorCode.ERROR_FILE_NOT_FOUND.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
            return null;
        } catch (IOException ex) {
            Logging.sendLogWithLevelV3(Level.Error, String.format("File \"%s\" is not supported.", binFilePath), ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            return null;
        }
    }

    /**
     * Decoder for string replies: the "value" field as a string, or "" when it is missing.
     */
    private Pair<RequestPrinterInfoResult, String> runRequestPrinterInfoOfAnyString(Function<ConnectionObserver, String> getRequestResult) {
        return runRequestPrinterInfo(
                getRequestResult,
                jsonObject -> {
                    try {
                        String value = jsonObject.getString(RunRequestPrinterInfoDeserializeValueKey);
                        return value;
                    } catch (JSONException e) {
                        Logging.sendLogWithLevelV3(Level.Error, "Fail to parse json.", ErrorCode.ERROR_SYSTEM_ERROR.getId(),Logging.getCurrentFileName(), Logging.getCurrentLine());
                        return "";
                    }
                }
        );
    }

    /**
     * Decoder for integer replies: the "value" field as an int, or -1 when it is missing or not a
     * number.
     */
    private Pair<RequestPrinterInfoResult, Integer> runRequestPrinterInfoOfAnyInteger(Function<ConnectionObserver, String> getRequestResult) {
        return runRequestPrinterInfo(
                getRequestResult,
                jsonObject -> {
                    try {
                        return jsonObject.getInt(RunRequestPrinterInfoDeserializeValueKey);
                    } catch (JSONException e) {
                        Logging.sendLogWithLevelV3(Level.Error, "Fail to parse json.", ErrorCode.ERROR_SYSTEM_ERROR.getId(),Logging.getCurrentFileName(), Logging.getCurrentLine());
                        return -1;
                    }
                }
        );
    }

    /**
     * @param getRequestResult connectionObserver => String of JSONObject.
     * @param deserializeResult JSONObject => Value
     * @param <T>               Value
     *
     * @return (Result, Value)
     * */
    private <T> Pair<RequestPrinterInfoResult, T> runRequestPrinterInfo(
            Function<ConnectionObserver, String> getRequestResult,
            Function<JSONObject, T> deserializeResult
    ) {
        // Opens the connection, runs one native request, closes, and decodes its JSON reply. The
        // integer "result" picks the RequestPrinterInfoResult and the value is decoded only on
        // SUCCESS: {"result":0,"value":"1.2"} with the string decoder gives (SUCCESS, "1.2"),
        // while {"result":1} gives (CONNECTIONERROR, null). Unparseable JSON gives (UNKNOWN,
        // null).
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        RequestPrinterInfoResult requestResult =  RequestPrinterInfoResult.SUCCESS;

        String dataReceivedJSONString = getRequestResult.apply(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        // finish runs before decoding, so the connection is released even when the JSON is bad.
        finish();

        try {
            JSONObject jsonObject = new JSONObject(dataReceivedJSONString);
            requestResult = RequestPrinterInfoResult.valueFromID(jsonObject.getInt("result"));


            // SUCCESSの場合のみ値をデコードする
            T ret = null;
            if(requestResult == RequestPrinterInfoResult.SUCCESS) {
                ret = deserializeResult.apply(jsonObject);
            }
            return Pair.create(requestResult,ret);
        } catch (JSONException e) {
            Logging.sendLogWithLevelV3(Level.Error, "Fail to parse json.", ErrorCode.ERROR_SYSTEM_ERROR.getId(),Logging.getCurrentFileName(), Logging.getCurrentLine());
            return Pair.create(RequestPrinterInfoResult.UNKNOWN, null);
        }
    }

    /**
     * JSON key under which each request reply carries its value.
     */
    private static String RunRequestPrinterInfoDeserializeValueKey = "value";

    /**
     * Unpacks each zip entry into the work directory and returns the written paths in entry order.
     * Each entry's canonical path must lie inside the work directory; an entry such as "../x"
     * throws, which is caught and logged as ERROR_FILE_NOT_SUPPORTED, and the paths written before
     * it are still returned. Bytes are copied one at a time through a buffered stream.
     */
    public ArrayList<String> unzipFile(String filePath) {
        final ArrayList<String> fileList = new ArrayList<String>();
        BufferedOutputStream dest = null;
        ZipInputStream zis = null;
        try {
            ZipEntry entry;
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
            while ((entry = zis.getNextEntry()) != null) {
                final String basePath = new File(getWorkPath()).getCanonicalPath();
                final String destFile = new File(getWorkPath(), entry.getName()).getCanonicalPath();
                if (!destFile.startsWith(basePath + File.separator)) {
                    throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", destFile));
                }
                int currentByte;
                String destination = getWorkPath() + "/" + entry.getName();

                // write the current file to disk
                FileOutputStream fos = new FileOutputStream(destination);
                dest = new BufferedOutputStream(fos);
                // read and write until last byte is encountered
                while ((currentByte = zis.read()) != -1) {
                    dest.write(currentByte);
                }
                zis.closeEntry();
                dest.close();

                fileList.add(destination);
            }
            zis.close();
        } catch (Exception e) {
            Logging.sendLogWithLevelV3(Level.Error, String.format("Fail to unzip file \"%s\".", filePath), ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
        } finally {
            if (dest != null) {
                try {
                    dest.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileList;
    }

    /**
     * Stores the manager statically for later USB connections, then looks the device up with it.
     */
    @TargetApi(12)
    public UsbDevice getUsbDevice(UsbManager manager) {
        UsbConnectionSetting.setUsbManager(manager);
        return UsbConnection.getUsbDevice(manager);
    }

    /**
     * Sets the adapter used by Bluetooth connections, including the bonded-device search in
     * openNoMacAddress.
     */
    @TargetApi(5)
    public void setBluetooth(BluetoothAdapter bluetooth) {
        BluetoothConnectionSetting.setBluetoothAdapter(bluetooth);
    }

    /**
     * Kept per instance and read by getCom when it resolves the BLE address; the timeout bounds
     * that resolve.
     */
    public void setBluetoothLowEnergy(Context applicationContext, BluetoothAdapter adapter, long bleResolveTimeoutMilliSeconds) {
        mContextForBLE = applicationContext;
        mBluetoothAdapterForBLE = adapter;
        mBLEResolveTimeoutMilliSeconds = bleResolveTimeoutMilliSeconds;
    }

    /**
     * Handler and message type go to the static MessageHandler, through which getCom posts
     * MESSAGE_START_COMMUNICATION.
     */
    public void setMessageHandle(Handler handler, int msgType) {
        MessageHandler.setHandler(handler);
        MessageHandler.setMsgType(msgType);
    }

    /**
     * Main setup call: stores the settings for all instances, copies them into the raster
     * parameters, re-inits the native layer, selects the paper and rereads the spec. Label and
     * custom-paper models use the paper id createRasterPrint derived, others the paperSize id. The
     * return value reports only the work-path step; a failed paper lookup is not reported and
     * leaves the previous paper selected.
     */
    public boolean setPrinterInfo(PrinterInfo printerInfo) {
        setUserPrinterInfo(printerInfo);
        boolean isCreated = createRasterPrint();
        JNIWrapper.init(mJniRasterParam);
        Logger.f_d(TAG, "setPrinterInfo start");
        if (!getUserPrinterInfo().printerModel.customPaperPrinter()
                && !getUserPrinterInfo().printerModel.labelPrinter()) {
            setPaper(getUserPrinterInfo().paperSize.getPaperId());
        } else {
            setPaper(mJniRasterParam.paperId);
        }
        getPrinterSpec();
        return isCreated;
    }

    /**
     * Re-inits the native layer with this instance's parameters so the list matches the current
     * model.
     */
    public Paper[] getPaperList() {
        JNIWrapper.init(mJniRasterParam);
        return JNIWrapper.getPaperList();
    }

}
