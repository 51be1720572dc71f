package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * Static native wrappers around the label engine library: the model and paper tables, the
 * conversion of page bitmaps into the printer's commands, and every exchange with the printer.
 * The engine talks to the printer through the ConnectionObserver it is given and puts the outcome
 * of each call in Printer.getResult(). init loads the settings every other call works with.
 */
public class JNIWrapper {

    static {
        System.loadLibrary("ptouchengine");
    }

    public static native void init(JNIRasterParam param);

    public static native Paper[] getPaperList();

    public static native PrinterSpec getPrinterSpec();

    /**
     * Paper id of the label or custom paper set by init, -1 when it describes no paper.
     */
    public static native int getLabelParamJNI();

    /**
     * Prints the bitmap as a whole job.
     */
    public static native void print(Bitmap bitmap, BitmapData data, ConnectionObserver observer);

    /**
     * Prints the bitmap as page pageIndex of a job of pageCount pages.
     */
    public static native void print(Bitmap bitmap, BitmapData data, ConnectionObserver observer, int pageIndex, int pageCount);

    public static native void sendPrn(ConnectionObserver observer, String filePath);

    public static native void getStatus(ConnectionObserver observer);

    public static native String getStatusV4JNI(ConnectionObserver observer);

    public static native void getLabelInfo(ConnectionObserver observer);

    public static native void cancelJNI();

    public static native String getSystemReportJNI(ConnectionObserver observer);

    public static native String getFirmVerJNI(ConnectionObserver observer);

    public static native String getMediaVerJNI(ConnectionObserver observer);

    public static native String getSerialNumberJNI(ConnectionObserver observer);

    public static native String getFirmFileVerJNI(String filePath);

    public static native String getMediaFileVerJNI(String filePath);

    public static native BatteryInfo getBatteryInfoJNI(ConnectionObserver observer);

    public static native int getBatteryWeakJNI(ConnectionObserver observer);

    public static native int getBootModeJNI(ConnectionObserver observer);

    public static native int getInternalModelFlagJNI(ConnectionObserver observer);

    public static native String requestPrinterConfigJNI(String name, ConnectionObserver observer);

    public static native String updatePrinterConfigJNI(String name, ConnectionObserver observer);

    public static native void templateFile(String[] filePaths, ConnectionObserver observer);

    public static native void sendDatabaseData(String name, String filePath, ConnectionObserver observer);

    public static native void getTemplateList(List<TemplateInfo> list, ConnectionObserver observer);

    public static native Map<Integer, RemoveTemplate.ErrorCode> removeTemplate(List<Integer> templateKeys, ConnectionObserver observer);

    public static native void setSettings(Map<PrinterInfo.PrinterSettingItem, String> settings, ConnectionObserver observer);

    public static native void getSettings(List<PrinterInfo.PrinterSettingItem> items,
            Map<PrinterInfo.PrinterSettingItem, String> result, ConnectionObserver observer);

    public static native void waitForPingResponse(ConnectionObserver observer);

    public static native void initPTTCommand(int type);

    public static native void replaceText(byte[] text);

    public static native void replaceTextIndex(byte[] text, int index);

    public static native void replaceTextName(byte[] text, byte[] name);

    public static native void setTemplatePrintOption(JNITemplatePrintOption option);

    public static native void printPTTCommand(ConnectionObserver observer);

    public static native void updateFirm(String filePath, ConnectionObserver observer);

    public static native void updateFirms(String[] filePaths, ConnectionObserver observer);

    public static native void byteFileWriteRGB(Bitmap bitmap, String filePath);

    public static native void saveBitmapJNI(BitmapData data, String filePath, int x, int y, int option);

    // Requests answered as JSON: {"result": RequestPrinterInfoResult id, "value": ...}

    public static native String requestBatteryInfoJNI(ConnectionObserver observer);

    public static native String getBluetoothFirmVerJNI(ConnectionObserver observer);

    public static native String requestInternalModelFlagJNI(ConnectionObserver observer);

    public static native String requestIsBootModeJNI(ConnectionObserver observer);

    public static native String getMainFirmVerJNI(ConnectionObserver observer);

    public static native String requestMediaVersionJNI(ConnectionObserver observer);

    public static native String requestTemplateInfoListJNI(ConnectionObserver observer);

    public static native String requestSerialNumberJNI(ConnectionObserver observer);

    public static native String requestSystemReportJNI(ConnectionObserver observer);

    public static native String requestPtouchDeviceDependedDataHeaderListJNI(ConnectionObserver observer);

    // Transfers answered as a JSON map of file path (or buffer index) to Transfer.ErrorCode id

    public static native String transferFirmwareFilesJNI(String[] filePaths, ConnectionObserver observer);

    public static native String transferTemplateFilesJNI(String[] filePaths, ConnectionObserver observer);

    public static native String transferBinaryDataJNI(ByteBuffer[] buffers, ConnectionObserver observer);

    public static native String transferBinaryFilesJNI(String[] filePaths, ConnectionObserver observer);

    public static native String transferDatabaseFilesJNI(String[] filePaths, ConnectionObserver observer);

    public static native String transferPrinterConfigurationFilesJNI(String[] filePaths, ConnectionObserver observer);

    // Progress of transfers (ProgressTask): negative results are ProgressTask.ErrorCode ids

    public static native int ProgressRegisterTaskJNI(String name);

    public static native int ProgressRemoveTaskJNI(int taskId);

    public static native int ProgressAddCallBackJNI(int taskId, ProgressTask.Callback callback);

    public static native int ProgressGetTotalJNI(int taskId);

    public static native int ProgressSetTotalJNI(int taskId, int total);

    public static native int ProgressUpdateProgressJNI(int taskId, int progress);
}
