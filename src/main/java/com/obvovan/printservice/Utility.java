package com.obvovan.printservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.obvovan.printservice.bflog.data.DiscoveredDeviceCapability;
import com.obvovan.printservice.bflog.error.ConvertPDFFailureError;
import com.obvovan.printservice.bflog.error.CreateInternalDirectoryFailed;
import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.sdk.bluetooth.MWSeriesConnector;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.bluetooth.QLSeriesConnector;
import com.obvovan.sdk.bluetooth.RJSeriesConnector;
import com.obvovan.sdk.bluetooth.TDSeriesConnector;
import com.obvovan.sdk.bluetooth.discovery.MWSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.PJSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.QLSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.RJSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.TDSeriesConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.presets.BrotherDeviceMasterSpec;
import com.obvovan.sdk.common.presets.BrotherDevicePresets;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.network.QLSeriesNetConnector;
import com.obvovan.sdk.network.RJSeriesNetConnector;
import com.obvovan.sdk.network.TDSeriesNetConnector;
import com.obvovan.sdk.network.discovery.PJSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.QLSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.RJSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.TDSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import com.obvovan.sdk.usb.UsbConnector;
import com.obvovan.sdk.usb.discovery.UsbConnectorDescriptor;
import com.obvovan.sdk.usb.discovery.UsbTDConnectorDescriptor;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

public class Utility {
    /**
     * Tag passed to logMessage by every trace in this class; a trace is written only when
     * Log.isLoggable allows its level for this tag.
     */
    private static final String LOG_TAG = "Utility";

    /**
     * Preference file and key for the Bluetooth rejection flag. The location flag below reuses the
     * key text "HasRejectKey" in a different file, so the two flags are stored and cleared
     * independently.
     */
    private static final String BLUETOOTH_SHARED_PREFERENCE_NAME = "BLUETOOTH_PERMISSION_SHARED_PREFERENCE";
    private static final String BLUETOOTH_SHARED_PREFERENCE_KEY  = "HasRejectKey";

    /**
     * File name of the location rejection flag; isRejectedLocation and setLocationRejected are the
     * only readers and writers here.
     */
    private static final String LOCATION_SHARED_PREFERENCE_NAME = "LocationPermissionSharedPre";
    private static final String LOCATION_SHARED_PREFERENCE_KEY = "HasRejectKey";

    /**
     * Aliases of the framework media sizes. getDuplex compares their asPortrait() forms, while
     * isPortraitOnlyMediaSize and isPhotoMediaId compare only their IDs.
     */
    public static final PrintAttributes.MediaSize letterMediaSize = PrintAttributes.MediaSize.NA_LETTER;
    public static final PrintAttributes.MediaSize a4MediaSize = PrintAttributes.MediaSize.ISO_A4;
    public static final PrintAttributes.MediaSize a3MediaSize = PrintAttributes.MediaSize.ISO_A3;
    public static final PrintAttributes.MediaSize b4MediaSize = PrintAttributes.MediaSize.JIS_B4;
    public static final PrintAttributes.MediaSize b5MediaSize = PrintAttributes.MediaSize.JIS_B5;
    public static final PrintAttributes.MediaSize index4x6MediaSize = PrintAttributes.MediaSize.NA_INDEX_4X6;
    public static final PrintAttributes.MediaSize hagakiMediaSize = PrintAttributes.MediaSize.JPN_HAGAKI;
    public static final PrintAttributes.MediaSize legalMediaSize = PrintAttributes.MediaSize.NA_LEGAL;
    public static final PrintAttributes.MediaSize ledgerMediaSize = PrintAttributes.MediaSize.NA_LEDGER;
    public static final PrintAttributes.MediaSize a5MediaSize = PrintAttributes.MediaSize.ISO_A5;
    public static final PrintAttributes.MediaSize b6MediaSize = PrintAttributes.MediaSize.JIS_B6;
    public static final PrintAttributes.MediaSize a6MediaSize = PrintAttributes.MediaSize.ISO_A6;

    /**
     * Checked exception declared by addDiscoveredPrinter and addPrinter; addPrinter catches it,
     * prints the stack trace and returns null instead of a PrinterId.
     */
    public static class NotCalledOnMainThreadException extends Exception { }

    //Country
    public static boolean isJapan(Context context){
        // Needs a non-null context, since the context is read with no null test. The result
        // compares the country of the configuration's single locale field with "JP"; a ja_JP
        // configuration gives true and ja alone gives false.
        logMessage(LOG_TAG, Log.DEBUG, "isJp()");
        return "JP".equals(context.getResources().getConfiguration().locale.getCountry());
    }

    public static boolean isTaiwan(Context context){
        logMessage(LOG_TAG, Log.DEBUG, "isTw()");
        // A null context returns false before resources are read. getCountry() gives an upper-case
        // region code or an empty string, so a configuration without a region never matches.
        if (context == null){
            return false;
        }
        return "TW".equals(context.getResources().getConfiguration().locale.getCountry());
    }

    public static boolean isKorea(Context context){
        logMessage(LOG_TAG, Log.DEBUG, "isKr()");
        if (context == null){
            return false;
        }
        return "KR".equals(context.getResources().getConfiguration().locale.getCountry());
    }

    public static boolean isChina(Context context){
        logMessage(LOG_TAG, Log.DEBUG, "isCn()");
        if (context == null){
            return false;
        }
        return "CN".equals(context.getResources().getConfiguration().locale.getCountry());
    }

    public static boolean isUnitedStates(Context context){
        // Needs a non-null context, like isJapan; isNorthAmerica relies on its own null test to
        // avoid calling this with null.
        logMessage(LOG_TAG, Log.DEBUG, "isUs()");
        return "US".equals(context.getResources().getConfiguration().locale.getCountry());
    }

    public static boolean isCanada(Context context){
        logMessage(LOG_TAG, Log.DEBUG, "isCa()");
        if (context == null){
            return false;
        }
        return "CA".equals(context.getResources().getConfiguration().locale.getCountry());
    }

    //Region
    public static boolean isNorthAmerica(Context context){
        logMessage(LOG_TAG, Log.DEBUG, "isNa()");
        // This null test keeps a null context away from isUnitedStates, which would otherwise
        // dereference it.
        if (context == null){
            return false;
        }
        return isUnitedStates(context) || isCanada(context);
    }

    public static boolean isAsiaRegion(Context context){
        logMessage(LOG_TAG, Log.DEBUG, "isAsia()");
        // The null test also shields isJapan, which has no null check; the four country checks are
        // joined by ||, so the first true one ends the evaluation.
        if (context == null){
            return false;
        }
        return isJapan(context) || isChina(context) || isKorea(context) || isTaiwan(context);
    }

    public static boolean isUsEnglishLocale(Context context){
        if (context == null){
            return false;
        }

        // Reads the first entry of the configuration's locale list, not the single locale field
        // the country checks use, so a device with several languages is judged by its top one.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // The language must be "en" and the country either "US" or "840". Example: en_US gives
        // true, en_GB gives false, and es_US gives false because the language test fails first.
        return (language.equals(new Locale("en").getLanguage()) && (country.equals("US") || country.equals("840")));
    }

    //Model name (Prefix: PJ-)
    public static boolean isPjModelDescriptor(ConnectorDescriptor desc){
        // Matches bare model names by prefix, so trailing text after a listed name still matches,
        // while a name with a vendor word in front does not. A null descriptor or model name gives
        // false before any prefix is tested.
        return (desc != null) && (desc.getModelName() != null) &&
                (desc.getModelName().startsWith("PJ-662") ||
                        desc.getModelName().startsWith("PJ-663") ||
                        desc.getModelName().startsWith("PJ-762") ||
                        desc.getModelName().startsWith("PJ-763") ||
                        desc.getModelName().startsWith("PJ-763MFi") ||
                        desc.getModelName().startsWith("PJ-862") ||
                        desc.getModelName().startsWith("PJ-863") ||
                        desc.getModelName().startsWith("PJ-883"));
    }

    public static boolean isPjModelConnector(IConnector connector){
        // Same prefix list as isPjModelDescriptor, read from connector.getDevice().modelName.
        // getDevice() and modelName must be non-null; the callers isPjBluetoothConnector and
        // isPjConnector wrap this in try/catch, which turns such an exception into false.
        return (connector != null) &&
                (connector.getDevice().modelName.startsWith("PJ-662") ||
                        connector.getDevice().modelName.startsWith("PJ-663") ||
                        connector.getDevice().modelName.startsWith("PJ-762") ||
                        connector.getDevice().modelName.startsWith("PJ-763") ||
                        connector.getDevice().modelName.startsWith("PJ-763MFi") ||
                        connector.getDevice().modelName.startsWith("PJ-862") ||
                        connector.getDevice().modelName.startsWith("PJ-863") ||
                        connector.getDevice().modelName.startsWith("PJ-883"));
    }

    public static boolean isPjNetModel(ConnectorDescriptor desc){
        // Network descriptors are matched on the vendor-prefixed form of the name: the vendor
        // word, a space, then the model. A bare model name fails here even when it is a listed
        // model.
        return (desc != null) && (desc.getModelName() != null) &&
                (desc.getModelName().startsWith("Brother PJ-773") ||
                        desc.getModelName().startsWith("Brother PJ-883"));
    }

    public static boolean isPjWifiModel(IConnector connector){
        // Connector form of isPjNetModel; isPjWifiConnector pairs it with the PJSeriesNetConnector
        // class test, so both class and name must agree.
        return (connector != null) &&
                (connector.getDevice().modelName.startsWith("Brother PJ-773") ||
                        connector.getDevice().modelName.startsWith("Brother PJ-883"));
    }

    public static boolean isUsbPjModel(ConnectorDescriptor desc){
        // USB descriptors report bare names. This prefix list differs from isPjModelDescriptor's,
        // so a model can be accepted over one interface and not the other.
        return (desc != null) && (desc.getModelName() != null) &&
                (desc.getModelName().startsWith("PJ-822") ||
                        desc.getModelName().startsWith("PJ-823") ||
                        desc.getModelName().startsWith("PJ-862") ||
                        desc.getModelName().startsWith("PJ-863") ||
                        desc.getModelName().startsWith("PJ-883"));
    }

    public static boolean isUsbPjConnectorModel(IConnector connector){
        // Connector form of isUsbPjModel, used by isUsbPjConnector together with the UsbConnector
        // class test.
        return (connector != null) &&
                (connector.getDevice().modelName.startsWith("PJ-822") ||
                        connector.getDevice().modelName.startsWith("PJ-823") ||
                        connector.getDevice().modelName.startsWith("PJ-862") ||
                        connector.getDevice().modelName.startsWith("PJ-863") ||
                        connector.getDevice().modelName.startsWith("PJ-883"));
    }

    public static boolean isPjUsbDevice(UsbDevice usbDevice){
        // The platform's UsbDevice.getProductName() can return null, and that case gives false
        // before any prefix is tested.
        return (usbDevice != null) && (usbDevice.getProductName() != null) &&
                (usbDevice.getProductName().startsWith("PJ-822") ||
                        usbDevice.getProductName().startsWith("PJ-823") ||
                        usbDevice.getProductName().startsWith("PJ-862") ||
                        usbDevice.getProductName().startsWith("PJ-863") ||
                        usbDevice.getProductName().startsWith("PJ-883"));
    }

    //Model name (Prefix: MW-)
    public static boolean isMw170Descriptor(ConnectorDescriptor desc){
        // Both listed prefixes count as this family, though the method name mentions only one of
        // them; isMwDescriptor adds the descriptor class test.
        return (desc != null) && (desc.getModelName() != null) &&
                (desc.getModelName().startsWith("MW-170") ||
                        desc.getModelName().startsWith("MW-270"));
    }

    public static boolean isMw170Connector(IConnector connector){
        // Connector form used by isMwBluetooth; getDevice() and modelName are read without null
        // tests and rely on that caller's try/catch.
        return (connector != null) &&
                (connector.getDevice().modelName.startsWith("MW-170") ||
                        connector.getDevice().modelName.startsWith("MW-270"));
    }

    //Model name (Prefix: TD-)
    public static boolean isTdModelName(ConnectorDescriptor desc){
        // A null descriptor, null model name and empty model name each return false before the
        // list is searched.
        if ((desc == null) || (desc.getModelName() == null)){
            return false;
        }

        if (desc.getModelName().isEmpty()){
            return false;
        }

        // Unlike most checks here, each entry is searched anywhere in the name through
        // descriptorModelContains, so both bare and vendor-prefixed names match.
        String[] modelNames = {
                "TD-4415D", "TD-4425DN", "TD-4525DN", "TD-4455DNWB", "TD-4555DNWB",
                "TD-4425DNF", "TD-4555DNWBF"
        };
        return Stream.of(modelNames).anyMatch(item -> descriptorModelContains(desc, item));
    }

    public static boolean hasUsbTdModel(UsbDevice usbDevice){
        // Null device or null product name returns false before the list is searched.
        if ((usbDevice == null) || (usbDevice.getProductName() == null))
        {
            return false;
        }

        String[] modelNames = {
                "TD-4415D", "TD-4425DN", "TD-4525DN", "TD-4455DNWB", "TD-4555DNWB",
                "TD-4425DNF", "TD-4555DNWBF"
        };
        // Unlike isTdModelName, this tests only name prefixes, so a product name with text before
        // the model does not match.
        return Stream.of(modelNames).anyMatch(item -> productNameStartsWith(usbDevice, item));
    }

    public static boolean isUsbTdModel(IConnector connector){
        // Only the connector is null-checked. A missing device or modelName throws from
        // connectorModelContains, and isUsbTdConnector's try/catch turns that into false.
        if (connector == null)
        {
            return false;
        }

        String[] modelNames = {
                "TD-4415D", "TD-4425DN", "TD-4525DN", "TD-4455DNWB", "TD-4555DNWB",
                "TD-4425DNF", "TD-4555DNWBF"
        };
        // Matches each listed name anywhere in the model name, the same rule isTdModelName applies
        // to descriptors.
        return Stream.of(modelNames).anyMatch(item -> connectorModelContains(connector, item));
    }

    public static boolean descriptorModelContains(ConnectorDescriptor desc, String modelName){
        // The descriptor and its model name must be non-null; isTdModelName checks both before
        // streaming its list into this call.
        return desc.getModelName().contains(modelName);
    }

    public static boolean connectorModelContains(IConnector connector, String modelName){
        // The device and modelName must be non-null; callers check only the connector itself.
        return connector.getDevice().modelName.contains(modelName);
    }

    public static boolean productNameStartsWith(UsbDevice usbDevice, String modelName){
        // The product name must be non-null; hasUsbTdModel checks it before calling this.
        return usbDevice.getProductName().startsWith(modelName);
    }

    //Model name (Prefix: RJ-)
    public static boolean isRjModelDescriptor(ConnectorDescriptor desc){
        // Bare RJ names as Bluetooth descriptors report them; a null descriptor or name gives
        // false.
        return (desc != null) && (desc.getModelName() != null) &&
                (desc.getModelName().startsWith("RJ-2030") ||
                        desc.getModelName().startsWith("RJ-2050") ||
                        desc.getModelName().startsWith("RJ-2150") ||
                        desc.getModelName().startsWith("RJ-3230B") ||
                        desc.getModelName().startsWith("RJ-3250WB") ||
                        desc.getModelName().startsWith("RJ-4230B") ||
                        desc.getModelName().startsWith("RJ-4250WB") ||
                        desc.getModelName().startsWith("RJ-3235B") ||
                        desc.getModelName().startsWith("RJ-3255WB") ||
                        desc.getModelName().startsWith("RJ-4235B") ||
                        desc.getModelName().startsWith("RJ-4255WB"));
    }

    public static boolean isRjNetModelBrother(ConnectorDescriptor desc){
        // Vendor-prefixed RJ names as network descriptors report them. This list differs from the
        // Bluetooth list, so a model may be accepted on one interface and not the other.
        return (desc != null) && (desc.getModelName() != null) &&
                (desc.getModelName().startsWith("Brother RJ-2050") ||
                        desc.getModelName().startsWith("Brother RJ-2140") ||
                        desc.getModelName().startsWith("Brother RJ-2150") ||
                        desc.getModelName().startsWith("Brother RJ-3250WB") ||
                        desc.getModelName().startsWith("Brother RJ-4250WB") ||
                        desc.getModelName().startsWith("Brother RJ-3255WB") ||
                        desc.getModelName().startsWith("Brother RJ-4255WB") ||
                        desc.getModelName().startsWith("Brother RJ-3235B"));
    }

    public static boolean isRjWifiModel(IConnector connector){
        // Connector form of isRjNetModelBrother, used by isRjWifiConnector with the
        // RJSeriesNetConnector class test.
        return (connector != null) &&
                (connector.getDevice().modelName.startsWith("Brother RJ-2050") ||
                        connector.getDevice().modelName.startsWith("Brother RJ-2140") ||
                        connector.getDevice().modelName.startsWith("Brother RJ-2150") ||
                        connector.getDevice().modelName.startsWith("Brother RJ-3250WB") ||
                        connector.getDevice().modelName.startsWith("Brother RJ-4250WB") ||
                        connector.getDevice().modelName.startsWith("Brother RJ-3235B") ||
                        connector.getDevice().modelName.startsWith("Brother RJ-3255WB") ||
                        connector.getDevice().modelName.startsWith("Brother RJ-4255WB"));
    }

    public static boolean isRjBluetoothModel(IConnector connector){
        // Connector form of isRjModelDescriptor, used by isRjBluetoothConnector with the
        // RJSeriesConnector class test.
        return (connector != null) &&
                (connector.getDevice().modelName.startsWith("RJ-2030") ||
                        connector.getDevice().modelName.startsWith("RJ-2050") ||
                        connector.getDevice().modelName.startsWith("RJ-2150") ||
                        connector.getDevice().modelName.startsWith("RJ-3230B") ||
                        connector.getDevice().modelName.startsWith("RJ-3250WB") ||
                        connector.getDevice().modelName.startsWith("RJ-4230B") ||
                        connector.getDevice().modelName.startsWith("RJ-4250WB") ||
                        connector.getDevice().modelName.startsWith("RJ-3235B") ||
                        connector.getDevice().modelName.startsWith("RJ-3255WB") ||
                        connector.getDevice().modelName.startsWith("RJ-4235B") ||
                        connector.getDevice().modelName.startsWith("RJ-4255WB"));
    }

    public static boolean isRj2Model(IConnector connector){
        // Unlike the prefix checks above, these RJ sub-family tests null-check the device and name
        // and use contains, so both the bare and the vendor-prefixed form of a listed name give
        // true.
        boolean result = false;
        if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().modelName != null)){
            String modelName = connector.getDevice().modelName;
            if (modelName.contains("RJ-2030") || modelName.contains("RJ-2050") ||
                    modelName.contains("RJ-2140") || modelName.contains("RJ-2150")){
                result = true;
            }
        }
        return result;
    }

    public static boolean isRj3Model(IConnector connector){
        // Sub-family test; isRj3235Or3255Model checks a two-name subset of this list.
        boolean result = false;
        if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().modelName != null)){
            String modelName = connector.getDevice().modelName;
            if (modelName.contains("RJ-3230B") || modelName.contains("RJ-3250WB") ||
                    modelName.contains("RJ-3235B") || modelName.contains("RJ-3255WB")){
                result = true;
            }
        }
        return result;
    }

    public static boolean isRj3235Or3255Model(IConnector connector){
        boolean result = false;
        // Every name it accepts is also accepted by isRj3Model, so a true result here implies true
        // there.
        if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().modelName != null)){
            String modelName = connector.getDevice().modelName;
            if (modelName.contains("RJ-3235B") || modelName.contains("RJ-3255WB")){
                result = true;
            }
        }
        return result;
    }

    public static boolean isRj4Model(IConnector connector){
        boolean result = false;
        // Sub-family test; isRj4235Or4255Model checks a two-name subset of this list.
        if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().modelName != null)){
            String modelName = connector.getDevice().modelName;
            if (modelName.contains("RJ-4230B") || modelName.contains("RJ-4250WB") ||
                    modelName.contains("RJ-4235B") || modelName.contains("RJ-4255WB")){
                result = true;
            }
        }
        return result;
    }

    public static boolean isRj4235Or4255Model(IConnector connector){
        boolean result = false;
        // Every name it accepts is also accepted by isRj4Model.
        if ((connector != null) && (connector.getDevice() != null) && (connector.getDevice().modelName != null)){
            String modelName = connector.getDevice().modelName;
            if (modelName.contains("RJ-4235B") || modelName.contains("RJ-4255WB")){
                result = true;
            }
        }
        return result;
    }

    //Model name (Prefix: QL-)
    public static boolean isQlNetModel(ConnectorDescriptor desc){
        // Bare QL names; isQlDescriptor pairs this list with the Bluetooth
        // QLSeriesConnectorDescriptor class.
        return (desc != null) && (desc.getModelName() != null) &&
                (desc.getModelName().startsWith("QL-1110NWB") ||
                        desc.getModelName().startsWith("QL-820NWB"));
    }

    public static boolean isQlNetModelBrother(ConnectorDescriptor desc){
        // Vendor-prefixed QL names for network descriptors. This list has one more model than
        // isQlNetModel.
        return (desc != null) && (desc.getModelName() != null) &&
                (desc.getModelName().startsWith("Brother QL-1110NWB") ||
                        desc.getModelName().startsWith("Brother QL-820NWB") ||
                        desc.getModelName().startsWith("Brother QL-810W"));
    }

    public static boolean isQlWifiModel(IConnector connector){
        // Connector form of isQlNetModelBrother with full null checks, used by isQlWifiConnector.
        return (connector != null) && (connector.getDevice() != null) && (connector.getDevice().modelName != null) &&
                (connector.getDevice().modelName.startsWith("Brother QL-1110NWB") ||
                        connector.getDevice().modelName.startsWith("Brother QL-820NWB") ||
                        connector.getDevice().modelName.startsWith("Brother QL-810W"));
    }

    public static boolean isQlBluetoothModel(IConnector connector){
        // Bare-name connector test used by isQlBluetoothConnector; a missing device or name gives
        // false without an exception.
        return (connector != null) && (connector.getDevice() != null) && (connector.getDevice().modelName != null) &&
                (connector.getDevice().modelName.startsWith("QL-1110NWB") ||
                        connector.getDevice().modelName.startsWith("QL-820NWB") ||
                        connector.getDevice().modelName.startsWith("QL-810W"));
    }

    //Model name (Prefix: TD-)
    public static boolean isTd2350Descriptor(ConnectorDescriptor desc){
        // Mixes names from two TD lines; isTdDescriptor pairs it with the Bluetooth
        // TDSeriesConnectorDescriptor class.
        return (desc != null) && (desc.getModelName() != null) &&
                (desc.getModelName().startsWith("TD-2350D") ||
                        desc.getModelName().startsWith("TD-2350DF") ||
                        desc.getModelName().startsWith("TD-2350DSA") ||
                        desc.getModelName().startsWith("TD-2350DFSA") ||
                        desc.getModelName().startsWith("TD-4455DNWB") ||
                        desc.getModelName().startsWith("TD-4555DNWB") ||
                        desc.getModelName().startsWith("TD-4555DNWBF"));
    }

    public static boolean isTd2350Or4455Model(IConnector connector){
        // Connector form of isTd2350Descriptor, used by isTdBluetoothConnector.
        return (connector != null) && (connector.getDevice() != null) && (connector.getDevice().modelName != null) &&
                (connector.getDevice().modelName.startsWith("TD-2350D") ||
                        connector.getDevice().modelName.startsWith("TD-2350DF") ||
                        connector.getDevice().modelName.startsWith("TD-2350DSA") ||
                        connector.getDevice().modelName.startsWith("TD-2350DFSA") ||
                        connector.getDevice().modelName.startsWith("TD-4455DNWB") ||
                        connector.getDevice().modelName.startsWith("TD-4555DNWB") ||
                        connector.getDevice().modelName.startsWith("TD-4555DNWBF"));
    }

    public static boolean isBrotherTdNetModel(ConnectorDescriptor desc){
        // Vendor-prefixed TD names for network descriptors; isTdNetDescriptorBrother pairs it with
        // the TDSeriesNetConnectorDescriptor class.
        return (desc != null) && (desc.getModelName() != null) &&
                (desc.getModelName().startsWith("Brother TD-2320D") ||
                        desc.getModelName().startsWith("Brother TD-2320DF") ||
                        desc.getModelName().startsWith("Brother TD-2320DSA") ||
                        desc.getModelName().startsWith("Brother TD-2350D") ||
                        desc.getModelName().startsWith("Brother TD-2350DF") ||
                        desc.getModelName().startsWith("Brother TD-2350DSA") ||
                        desc.getModelName().startsWith("Brother TD-2350DFSA") ||
                        desc.getModelName().startsWith("Brother TD-4425DN") ||
                        desc.getModelName().startsWith("Brother TD-4525DN") ||
                        desc.getModelName().startsWith("Brother TD-4455DNWB") ||
                        desc.getModelName().startsWith("Brother TD-4555DNWB") ||
                        desc.getModelName().startsWith("Brother TD-4425DNF") ||
                        desc.getModelName().startsWith("Brother TD-4555DNWBF"));
    }

    public static boolean isTdWifiModelName(IConnector connector){
        // Connector form of isBrotherTdNetModel, used by isTdWifiConnector together with the
        // TDSeriesNetConnector class test.
        return (connector != null) && (connector.getDevice() != null) && (connector.getDevice().modelName != null) &&
                (connector.getDevice().modelName.startsWith("Brother TD-2320D") ||
                        connector.getDevice().modelName.startsWith("Brother TD-2320DF") ||
                        connector.getDevice().modelName.startsWith("Brother TD-2320DSA") ||
                        connector.getDevice().modelName.startsWith("Brother TD-2350D") ||
                        connector.getDevice().modelName.startsWith("Brother TD-2350DF") ||
                        connector.getDevice().modelName.startsWith("Brother TD-2350DSA") ||
                        connector.getDevice().modelName.startsWith("Brother TD-2350DFSA") ||
                        connector.getDevice().modelName.startsWith("Brother TD-4425DN") ||
                        connector.getDevice().modelName.startsWith("Brother TD-4525DN") ||
                        connector.getDevice().modelName.startsWith("Brother TD-4455DNWB") ||
                        connector.getDevice().modelName.startsWith("Brother TD-4555DNWB") ||
                        connector.getDevice().modelName.startsWith("Brother TD-4425DNF") ||
                        connector.getDevice().modelName.startsWith("Brother TD-4555DNWBF"));
    }

    public static boolean isLinerlessTdWifi(IConnector connector){
        // True only for a TDSeriesNetConnector whose vendor-prefixed name starts with one of three
        // listed names. Any exception thrown while reading the device is caught, and the method
        // then falls through to false.
        logMessage(LOG_TAG, Log.DEBUG, "isLinerlessTDWifi()");
        if (connector == null){
            return false;
        }

        try{
            if (connector instanceof TDSeriesNetConnector){
                if ((connector.getDevice() != null) && (connector.getDevice().modelName != null) &&
                        (connector.getDevice().modelName.startsWith("Brother TD-2320DF") ||
                                connector.getDevice().modelName.startsWith("Brother TD-2350DF") ||
                                connector.getDevice().modelName.startsWith("Brother TD-2350DFSA"))){
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isLinerlessTdBluetooth(IConnector connector){
        // Bluetooth counterpart: requires a TDSeriesConnector and bare names, and shares the
        // catch-and-return-false pattern.
        logMessage(LOG_TAG, Log.DEBUG, "isLinerlessTDBluetooth()");
        if (connector == null){
            return false;
        }

        try{
            if (connector instanceof TDSeriesConnector){
                if ((connector.getDevice() != null) && (connector.getDevice().modelName != null) &&
                        (connector.getDevice().modelName.startsWith("TD-2350DF") ||
                                connector.getDevice().modelName.startsWith("TD-2350DFSA"))){
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isLinerlessTd4DUsb(IConnector connector){
        // USB counterpart: requires a UsbConnector and bare names; getDevice() or modelName being
        // null simply fails the test.
        logMessage(LOG_TAG, Log.DEBUG, "isLinerlessTD4DUSB()");
        if (connector == null){
            return false;
        }

        try{
            if (connector instanceof UsbConnector){
                if ((connector.getDevice() != null) && (connector.getDevice().modelName != null) &&
                        (connector.getDevice().modelName.startsWith("TD-4425DNF") ||
                                connector.getDevice().modelName.startsWith("TD-4555DNWBF"))){
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isLinerlessTd4DWifi(IConnector connector){
        // Wi-Fi form for the 4-series: a TDSeriesNetConnector with a vendor-prefixed name.
        logMessage(LOG_TAG, Log.DEBUG, "isLinerlessTD4DWifi()");
        if (connector == null){
            return false;
        }

        try {
            if (connector instanceof TDSeriesNetConnector) {
                if ((connector.getDevice() != null) && (connector.getDevice().modelName != null) &&
                        (connector.getDevice().modelName.startsWith("Brother TD-4425DNF") ||
                                connector.getDevice().modelName.startsWith("Brother TD-4555DNWBF"))){
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isLinerlessTd4DBluetooth(IConnector connector){
        // Bluetooth form for the 4-series: a TDSeriesConnector with a bare name.
        logMessage(LOG_TAG, Log.DEBUG, "isLinerlessTD4DBluetooth()");
        if (connector == null){
            return false;
        }

        try{
            if (connector instanceof TDSeriesConnector){
                if ((connector.getDevice() != null) && (connector.getDevice().modelName != null) &&
                        (connector.getDevice().modelName.startsWith("TD-4425DNF") ||
                                connector.getDevice().modelName.startsWith("TD-4555DNWBF"))){
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isLinerlessTdAny(IConnector connector){
        // Combines only the Bluetooth and Wi-Fi checks; no USB variant exists for this group.
        return (connector != null) && (isLinerlessTdBluetooth(connector) || isLinerlessTdWifi(connector));
    }

    public static boolean isLinerlessTd4DAny(IConnector connector){
        // Because && binds tighter than ||, this evaluates as (non-null and (Bluetooth or Wi-Fi))
        // or USB. A null connector still gives false, since isLinerlessTd4DUsb returns false for
        // null.
        return (connector != null) && (isLinerlessTd4DBluetooth(connector) || isLinerlessTd4DWifi(connector))
                || isLinerlessTd4DUsb(connector);
    }

    //Model type
    public static boolean isPs(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isPs()");
        // PJ, RJ, QL and TD connectors are ruled out before the PDL is read, so these families
        // never count as PostScript whatever their device info says.
        if (isPjRjQlConnector(connector) || isTdConnector(connector)){
            return false;
        }

        if (connector != null){
            try{
                // Both branches return from inside the try, so only an exception reaches the final
                // false.
                if ((connector.getDevice() != null) && (connector.getDevice().printer != null) &&
                        (PrinterPDL.PostScript.equals(connector.getDevice().printer.printerPDL))){
                    return true;
                }else{
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean isColorLaser(IConnector connector){
        // A colour laser needs both a laser or LED model type and FullColor in colorTypes.
        logMessage(LOG_TAG, Log.DEBUG, "isColorLaser()");
        if (connector == null){
            return false;
        }

        return (isLaserPrinter(connector) && isColorPrinter(connector));
    }

    public static boolean isMonochromeLaser(IConnector connector){
        // A monochrome laser needs a laser or LED model type and a non-null colorTypes list
        // without FullColor.
        logMessage(LOG_TAG, Log.DEBUG, "isMonochromeLaser()");
        if (connector == null){
            return false;
        }

        return (isLaserPrinter(connector) && isMonochrome(connector));
    }

    public static boolean isInkjet(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isInkJet()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            // A null device or printer throws inside the try and gives false; a null modelType
            // makes equals false.
            result = (PrinterModelType.PRINT_INKJET.equals(connector.getDevice().printer.modelType));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isColorPrinter(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isColor()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            // Needs FullColor in a non-null colorTypes list; any missing level in the chain gives
            // false.
            if ((connector.getDevice() != null) && (connector.getDevice().printer != null) &&
                    (connector.getDevice().printer.capabilities != null) &&
                    (connector.getDevice().printer.capabilities.colorTypes != null) &&
                    (connector.getDevice().printer.capabilities.colorTypes.contains(ColorProcessing.FullColor))){
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isMonochrome(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isMonochrome()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try {
            // A null colorTypes list gives false here as well as in isColorPrinter, so a connector
            // without colour info is neither colour nor monochrome.
            if ((connector.getDevice() != null) && (connector.getDevice().printer != null) &&
                    (connector.getDevice().printer.capabilities != null) &&
                    (connector.getDevice().printer.capabilities.colorTypes != null) &&
                    !(connector.getDevice().printer.capabilities.colorTypes.contains(ColorProcessing.FullColor))) {
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isLaserPrinter(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isLaser()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            // LED printers count as laser. Example: PRINT_LED gives true, PRINT_INKJET gives
            // false, and a null device throws and is caught as false.
            PrinterModelType type = connector.getDevice().printer.modelType;
            result = (PrinterModelType.PRINT_LASER.equals(type)) || (PrinterModelType.PRINT_LED.equals(type));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isLaserNetworkV3(IConnector connector){
        if (connector == null){
            return false;
        }

        // Only network connectors qualify; a Bluetooth or USB laser returns false here.
        if (!(connector instanceof NetworkConnector)){
            return false;
        }

        // The device must be non-null; a null phoenix object returns false before its version is
        // read.
        if (connector.getDevice().phoenix == null){
            return false;
        }

        int version = connector.getDevice().phoenix.version;
        if (connector.getDevice().printer.modelType == null){
            return false;
        }

        PrinterModelType type = connector.getDevice().printer.modelType;
        // Example: version 3 with PRINT_LED gives true; version 2 gives false whatever the type,
        // and so does a null model type, which was rejected above.
        return ((3 <= version) && ((PrinterModelType.PRINT_LASER.equals(type)) || (PrinterModelType.PRINT_LED.equals(type))));
    }

    public static boolean isJpegPrinter(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isJpeg()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            if ((connector.getDevice() != null) && (connector.getDevice().printer != null)){
                PrinterPDL pdl = connector.getDevice().printer.printerPDL;
                // Any of the six listed PDLs makes the printer a JPEG printer. getResolution,
                // getMediaPrintMode, isPortraitOnlyMediaSize and loadAdvancedOptions use this to
                // choose photo and quality handling.
                result = (PrinterPDL.BrotherCommonPDL_AutoPageFlip.equals(pdl)) ||
                        (PrinterPDL.BrotherCommonPDL_ManualPageFlip.equals(pdl)) ||
                        (PrinterPDL.Jpeg_BH9.equals(pdl)) ||
                        (PrinterPDL.Jpeg_BHmini11.equals(pdl)) ||
                        (PrinterPDL.Jpeg_BH11.equals(pdl)) ||
                        (PrinterPDL.Jpeg_BHS13.equals(pdl));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isPclConnector(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isPcl()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            if ((connector.getDevice() != null) && (connector.getDevice().printer != null) &&
                    (PrinterPDL.PCL_BrotherMonochrome.equals(connector.getDevice().printer.printerPDL))){
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean hasLandscapeSizes(IConnector connector){
       // When any level of capability info is missing the answer is true, so
       // isPortraitOnlyMediaSize then returns false rather than forcing portrait.
       if (connector != null && connector.getDevice() != null &&
               connector.getDevice().printer != null &&
               connector.getDevice().printer.capabilities != null){
           return connector.getDevice().printer.capabilities.haveLandscapePaperSizes;
       }else{
           return true;
       }
    }

    //Connection type (IConnector)
    public static boolean isPjBluetoothConnector(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isPJBluetooth()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            // The connector class and the model list must both match. The try/catch turns an
            // exception from isPjModelConnector's unchecked getDevice() into false.
            result = ((connector instanceof PJSeriesConnector) &&
                    (isPjModelConnector(connector)));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isPjWifiConnector(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isPJWifi()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            // Wi-Fi form: a PJSeriesNetConnector whose vendor-prefixed name is in isPjWifiModel's
            // list.
            result = ((connector instanceof PJSeriesNetConnector) &&
                    (isPjWifiModel(connector)));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isUsbPjConnector(IConnector connector){
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            // USB form: a UsbConnector whose bare name is in the USB PJ list; a TD model on USB
            // fails here and passes isUsbTdConnector instead.
            result = ((connector instanceof UsbConnector) &&
                    (isUsbPjConnectorModel(connector)));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isRjWifiConnector(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isRJWifi()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            // A network RJ connector needs the vendor-prefixed name; a bare name on the network
            // class gives false.
            result = ((connector instanceof RJSeriesNetConnector) &&
                    (isRjWifiModel(connector)));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isRjBluetoothConnector(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isRJBluetooth()");
        if (connector == null) {
            return false;
        }

        boolean result = false;
        try {
            // A Bluetooth RJ connector needs a bare name from the Bluetooth list.
            result = ((connector instanceof RJSeriesConnector) &&
                    (isRjBluetoothModel(connector)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isQlWifiConnector(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isQLWifi()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            // Both the class and the vendor-prefixed name must match; the name check itself
            // handles a missing device.
            result = ((connector instanceof QLSeriesNetConnector) &&
                    (isQlWifiModel(connector)));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isQlBluetoothConnector(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isQLBluetooth()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            // Both the QLSeriesConnector class and a bare QL name must match.
            result = ((connector instanceof QLSeriesConnector) &&
                    (isQlBluetoothModel(connector)));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isTdWifiConnector(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isTDWifi()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            // A TDSeriesNetConnector with a vendor-prefixed TD name from isTdWifiModelName's list.
            result = ((connector instanceof TDSeriesNetConnector) &&
                    (isTdWifiModelName(connector)));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isTdBluetoothConnector(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isTDBluetooth()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            // Bluetooth TD uses isTd2350Or4455Model's list, which is narrower than the Wi-Fi list.
            result = ((connector instanceof TDSeriesConnector) &&
                    (isTd2350Or4455Model(connector)));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isMwBluetooth(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isMWBluetooth()");
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            // Only the Bluetooth MW connector class exists for this family; isMwConnector just
            // delegates here.
            result = ((connector instanceof MWSeriesConnector) &&
                    (isMw170Connector(connector)));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isUsbTdConnector(IConnector connector){
        if (connector == null){
            return false;
        }

        boolean result = false;
        try{
            // A UsbConnector whose model name contains one of the USB TD names.
            result = ((connector instanceof UsbConnector) &&
                    (isUsbTdModel(connector)));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isPjConnector(IConnector connector){
        // PJ over Bluetooth, Wi-Fi or USB; the three tests are tried in that order, and the first
        // true one ends the evaluation.
        return (connector != null) &&
                (isPjBluetoothConnector(connector) ||
                        isPjWifiConnector(connector) ||
                        isUsbPjConnector(connector));
    }

    public static boolean isPjRjQlConnector(IConnector connector){
        // Union used by isPs to exclude label and mobile families before the PDL is read; TD is
        // excluded there through a separate isTdConnector call.
        return (connector != null) &&
                (isPjBluetoothConnector(connector) ||
                        isPjWifiConnector(connector) ||
                        isUsbPjConnector(connector) ||
                        isRjBluetoothConnector(connector) ||
                        isRjWifiConnector(connector) ||
                        isQlConnector(connector));
    }

    public static boolean isQlConnector(IConnector connector){
        // QL over either interface; QL has no USB check here.
        return (connector != null) && (isQlBluetoothConnector(connector) || isQlWifiConnector(connector));
    }

    public static boolean isRjConnector(IConnector connector){
        // RJ over Bluetooth or Wi-Fi only.
        return (connector != null) && (isRjBluetoothConnector(connector) || isRjWifiConnector(connector));
    }

    public static boolean isTdConnector(IConnector connector){
        // TD over Bluetooth, Wi-Fi or USB, in that order.
        return (connector != null) &&
                (isTdBluetoothConnector(connector) ||
                        isTdWifiConnector(connector) ||
                        isUsbTdConnector(connector));
    }

    public static boolean isMwConnector(IConnector connector){
        return (connector != null) && (isMwBluetooth(connector));
    }

    //Connection type (ConnectorDescriptor)
    public static boolean isPjDescriptor(ConnectorDescriptor desc){
        // Each descriptor check pairs a class test with a model list. Here the
        // PJSeriesConnectorDescriptor class, which getPrinterIdString labels InterfaceType
        // Bluetooth, is paired with the bare PJ list.
        if (desc == null){
            return false;
        }

        boolean result = false;
        try{
            result =  (desc instanceof PJSeriesConnectorDescriptor) && (isPjModelDescriptor(desc));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isPjNetDescriptor(ConnectorDescriptor desc){
        if (desc == null){
            return false;
        }

        boolean result = false;
        try{
            // Network PJ descriptors need the vendor-prefixed name from isPjNetModel.
            result = (desc instanceof PJSeriesNetConnectorDescriptor) && (isPjNetModel(desc));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isUsbPjDescriptor(ConnectorDescriptor desc){
        if (desc == null){
            return false;
        }

        boolean result = false;
        try{
            // A UsbConnectorDescriptor with a USB PJ name; getPrinterIdString gives every
            // UsbConnectorDescriptor the ModelType PJ.
            result = (desc instanceof UsbConnectorDescriptor) && (isUsbPjModel(desc));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isRjDescriptor(ConnectorDescriptor desc){
        if (desc == null){
            return false;
        }

        boolean result = false;
        try{
            // Bluetooth RJ descriptors with bare names.
            result = (desc instanceof RJSeriesConnectorDescriptor) && (isRjModelDescriptor(desc));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isRjNetDescriptor(ConnectorDescriptor desc){
        if (desc == null){
            return false;
        }

        boolean result = false;
        try{
            // Network RJ descriptors with vendor-prefixed names.
            result = (desc instanceof RJSeriesNetConnectorDescriptor) && (isRjNetModelBrother(desc));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isQlNetDescriptor(ConnectorDescriptor desc){
        if (desc == null){
            return false;
        }

        boolean result = false;
        try{
            // Network QL descriptors use the vendor-prefixed list, which includes one model more
            // than the bare list.
            result = (desc instanceof QLSeriesNetConnectorDescriptor) && (isQlNetModelBrother(desc));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isQlDescriptor(ConnectorDescriptor desc){
        if (desc == null){
            return false;
        }

        boolean result = false;
        try{
            // The Bluetooth QL descriptor class is paired with isQlNetModel's bare-name list.
            result = (desc instanceof QLSeriesConnectorDescriptor) && (isQlNetModel(desc));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isMwDescriptor(ConnectorDescriptor desc){
        if (desc == null){
            return false;
        }

        boolean result = false;
        try{
            // The Bluetooth MW descriptor class with the two-prefix MW list.
            result = (desc instanceof MWSeriesConnectorDescriptor) && (isMw170Descriptor(desc));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isTdDescriptor(ConnectorDescriptor desc){
        if (desc == null){
            return false;
        }

        boolean result = false;
        try{
            // The Bluetooth TD descriptor class with isTd2350Descriptor's list.
            result = (desc instanceof TDSeriesConnectorDescriptor) && (isTd2350Descriptor(desc));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isTdNetDescriptorBrother(ConnectorDescriptor desc){
        if (desc == null){
            return false;
        }

        boolean result = false;
        try{
            // The network TD descriptor class with the vendor-prefixed TD list.
            result = (desc instanceof TDSeriesNetConnectorDescriptor) && (isBrotherTdNetModel(desc));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isUsbTdDescriptor(ConnectorDescriptor desc){
        if (desc == null){
            return false;
        }

        boolean result = false;
        try{
            // The USB TD descriptor class with isTdModelName, which searches each name anywhere in
            // the model name.
            result = (desc instanceof UsbTDConnectorDescriptor) && (isTdModelName(desc));
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isUsbOrUsbTd(ConnectorDescriptor desc){
        if (desc == null){
            return false;
        }

        // True for a USB descriptor of either family; network and Bluetooth descriptors give
        // false.
        return (isUsbPjDescriptor(desc) || isUsbTdDescriptor(desc));
    }

    public static boolean isSpModel(ConnectorDescriptor descriptor){
        // Upper-casing with Locale.US makes the test case-insensitive without depending on the
        // device locale, and "SP-" may appear anywhere. Example: "Model sp-10" gives true.
        return (descriptor != null) && (descriptor.getModelName() != null) &&
                (descriptor.getModelName().toUpperCase(Locale.US).contains("SP-"));
    }

    public static boolean hasEsModelName(ConnectorDescriptor desc){
        logMessage(LOG_TAG, Log.DEBUG, "hasEsModelName()");
        // Removes every occurrence of the vendor name plus a space, then tests seven family
        // prefixes. Example: vendor V and model "V TD-x" become "TD-x", which gives true. A null
        // vendor makes the removed text "null ".
        return (desc != null) && (desc.getModelName() != null) &&
                (desc.getModelName().replace(desc.getVendorName() + " ", "").startsWith("PT-") ||
                        desc.getModelName().replace(desc.getVendorName() + " ", "").startsWith("QL-") ||
                        desc.getModelName().replace(desc.getVendorName() + " ", "").startsWith("MW-") ||
                        desc.getModelName().replace(desc.getVendorName() + " ", "").startsWith("PJ-") ||
                        desc.getModelName().replace(desc.getVendorName() + " ", "").startsWith("TP-") ||
                        desc.getModelName().replace(desc.getVendorName() + " ", "").startsWith("TD-") ||
                        desc.getModelName().replace(desc.getVendorName() + " ", "").startsWith("RJ-"));
    }

    public static boolean isNonBrotherVendor(ConnectorDescriptor desc){
        // The descriptor must be non-null. Concatenating with "" turns a null vendor into the text
        // "null", which is neither blank nor the one vendor name compared here, so it returns
        // true. Only a blank vendor, or that name in any letter case, gives false.
        String vendor = "" + desc.getVendorName();
        vendor = vendor.trim();
        return ("Brother".equalsIgnoreCase(vendor) || vendor.isEmpty()) == false;
    }

    //Capabilities
    public static boolean isDuplexCapable(IConnector connector, PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isDuplexCapable()");
        // duplices must equal the preset list exactly, not merely contain duplex modes. After
        // that, the model type and the size must form an allowed pair: inkjet with A4, Letter, B5
        // or A5, or laser of either colour kind with A4, Legal or Letter. mediaSize must be
        // non-null.
        return (connector != null) && (connector.getDevice() != null) && (connector.getDevice().printer != null) &&
                (connector.getDevice().printer.capabilities != null) && (BrotherDevicePresets.Duplices.DUPLEX_MODELS.equals(connector.getDevice().printer.capabilities.duplices)) &&
                (
                        (isInkjet(connector) && isA4(mediaSize)) ||
                                (isInkjet(connector) && isLetter(mediaSize)) ||
                                (isInkjet(connector) && isB5(mediaSize)) ||
                                (isInkjet(connector) && isA5(mediaSize)) ||
                                (isMonochromeLaser(connector) && isA4(mediaSize)) ||
                                (isMonochromeLaser(connector) && isLegal(mediaSize)) ||
                                (isMonochromeLaser(connector) && isLetter(mediaSize)) ||
                                (isColorLaser(connector) && isA4(mediaSize)) ||
                                (isColorLaser(connector) && isLegal(mediaSize)) ||
                                (isColorLaser(connector) && isLetter(mediaSize))
                );
    }

    public static boolean isA3Capable(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isA3Capable()");
        // Only the connector is null-checked; the device, printer, capabilities and paperSizes
        // must all be present, or this throws. The same holds for the five capability checks
        // below.
        return (connector != null) && connector.getDevice().printer.capabilities.paperSizes.contains(MediaSize.A3);
    }

    public static boolean isA5Capable(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isA5Capable()");
        return (connector != null) && connector.getDevice().printer.capabilities.paperSizes.contains(MediaSize.A5);
    }

    public static boolean isA6Capable(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isA6Capable()");
        return (connector != null) && connector.getDevice().printer.capabilities.paperSizes.contains(MediaSize.A6);
    }

    public static boolean isB4Capable(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isB4Capable()");
        return (connector != null) && connector.getDevice().printer.capabilities.paperSizes.contains(MediaSize.JISB4);
    }

    public static boolean isB5Capable(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isB5Capable()");
        return (connector != null) && connector.getDevice().printer.capabilities.paperSizes.contains(MediaSize.JISB5);
    }

    public static boolean isLedgerCapable(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "isLedgerCapable()");
        return (connector != null) && connector.getDevice().printer.capabilities.paperSizes.contains(MediaSize.Ledger);
    }

    //Paper size
    public static boolean isA4(PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isA4()");
        // Compares IDs only, so a landscape copy made by asLandscape(), which keeps the ID, still
        // matches. mediaSize must be non-null, and the same holds for the size checks below.
        return PrintAttributes.MediaSize.ISO_A4.getId().equals(mediaSize.getId());
    }

    public static boolean isA5(PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isA5()");
        return PrintAttributes.MediaSize.ISO_A5.getId().equals(mediaSize.getId());
    }

    public static boolean isA6(PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isA6()");
        return PrintAttributes.MediaSize.ISO_A6.getId().equals(mediaSize.getId());
    }

    public static boolean isB5(PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isB5()");
        return PrintAttributes.MediaSize.JIS_B5.getId().equals(mediaSize.getId());
    }

    public static boolean isHagaki(PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isHagaki()");
        // Hagaki counts as a photo media ID and as borderless-capable, but isPhotoSize does not
        // include it.
        return PrintAttributes.MediaSize.JPN_HAGAKI.getId().equals(mediaSize.getId());
    }

    public static boolean isLegal(PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isLegal()");
        return PrintAttributes.MediaSize.NA_LEGAL.getId().equals(mediaSize.getId());
    }

    public static boolean isLetter(PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isLetter()");
        return PrintAttributes.MediaSize.NA_LETTER.getId().equals(mediaSize.getId());
    }

    public static boolean isIndex46(PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isIndex46()");
        return PrintAttributes.MediaSize.NA_INDEX_4X6.getId().equals(mediaSize.getId());
    }

    public static boolean isPhotoL(Context context, PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isPhotoL()");
        // Built on every call only for its ID. The resource label and the 3500 x 5000 mil size
        // (3.5 x 5 in) do not take part in the comparison, but the resource lookup needs a
        // non-null context.
        PrintAttributes.MediaSize photoL = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_PHOTO_L",
                context.getResources().getString(R.string.print_attributes_media_size_photo_L),
                3500,
                5000);

        return photoL.getId().equals(mediaSize.getId());
    }

    public static boolean isPhoto2L(Context context, PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isPhoto2L()");
        // The same pattern with the 2L ID; the 5000 x 7000 mils are 5 x 7 in.
        PrintAttributes.MediaSize photo2L = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_PHOTO_2L",
                context.getResources().getString(R.string.print_attributes_media_size_photo_2L),
                5000,
                7000);

        return photo2L.getId().equals(mediaSize.getId());
    }

    public static boolean isPhotoSize(Context context, PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isPhotoSize()");
        // Index 4x6, L and 2L only; hagaki is left out here although isPhotoMediaId includes it.
        return isIndex46(mediaSize) || isPhotoL(context, mediaSize) || isPhoto2L(context, mediaSize);
    }

    public static boolean isBorderlessCapable(Context context, PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isBorderlessCapable()");
        // Eight sizes allow borderless printing; getMargin honours the saved borderless option
        // only for these, or when the media ID matches the size.
        return (isPhoto2L(context, mediaSize) || isA4(mediaSize) ||
                isPhotoL(context, mediaSize) || isIndex46(mediaSize) ||
                isLetter(mediaSize) || isHagaki(mediaSize) ||
                isB5(mediaSize) || isA6(mediaSize));
    }

    // True for sizes that JPEG/PostScript printers without landscape paper sizes only accept in portrait
    public static boolean isPortraitOnlyMediaSize(IConnector connector, String mediaId){
        // The checks run in order: empty input, then printer language, then landscape support.
        // Example: an A4 ID on a JPEG printer whose capabilities report no landscape sizes gives
        // true; the same ID on a printer with landscape sizes gives false.
        if ((connector == null) || TextUtils.isEmpty(mediaId)){
            return false;
        }

        if (!isJpegPrinter(connector) && !isPs(connector)){
            return false;
        }

        if (hasLandscapeSizes(connector)){
            return false;
        }

        return mediaId.equals(a4MediaSize.getId()) || mediaId.equals(letterMediaSize.getId()) ||
                mediaId.equals(a5MediaSize.getId()) || mediaId.equals(a6MediaSize.getId()) ||
                mediaId.equals(b5MediaSize.getId());
    }

    // True where best quality (option 2) can be printed: getResolution resolves quality 2 only for
    // JPEG and PostScript printers, and photo media fall back to getMediaPrintMode's photo mode
    public static boolean isPaperSizeSupported(IConnector connector, String mediaId){
        // Example: an A4 ID on a PostScript printer gives true, while a hagaki ID gives false
        // because it is a photo media ID.
        return (connector != null) && !TextUtils.isEmpty(mediaId) && (isJpegPrinter(connector) || isPs(connector))
                && !isPhotoMediaId(mediaId);
    }

    //Media ID
    public static boolean isPhotoMediaId(String mediaId){
        // Two framework IDs plus the two custom IDs that isPhotoL, isPhoto2L and getMediaSize
        // create. An empty or null ID gives false.
        return !TextUtils.isEmpty(mediaId) &&
                (
                    index4x6MediaSize.getId().equals(mediaId) ||
                    hagakiMediaSize.getId().equals(mediaId) ||
                    "MEDIA_SIZE_PHOTO_L".equals(mediaId) ||
                    "MEDIA_SIZE_PHOTO_2L".equals(mediaId)
                );
    }

    public static boolean isHighQualityAsDefault(MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "isHighQualityAsDefault()");
        if (mediaSize == null){
            return false;
        }

        // Works on SDK media sizes rather than framework ones; getResolution uses it to raise JPEG
        // resolution for these four photo sizes.
        return MediaSize.Index4x6.equals(mediaSize) || MediaSize.PhotoL.equals(mediaSize)
                || MediaSize.Photo2L.equals(mediaSize) || MediaSize.Hagaki.equals(mediaSize);
    }

    public static int getMediaPrintMode(IConnector connector, String mediaId){
        // Returns 0 only for a photo media ID on a JPEG printer and 1 in every other case.
        // Example: index 4x6 on a JPEG printer gives 0; the same size on a PostScript printer
        // gives 1.
        return (connector != null && !TextUtils.isEmpty(mediaId) &&
                isJpegPrinter(connector) &&
                isPhotoMediaId(mediaId))
                ? 0
                : 1;
    }

    public static boolean isEnabled(int option){
        // Any non-zero value, negatives included, counts as enabled; isOn applies the same rule.
        return option != 0;
    }

    public static boolean isOn(int option){
        return option != 0;
    }

    //Hex string processing
    public static String stripHexPrefix(String hexAddress){
        if (hexAddress != null){
            // Removes every "0x", not only a leading one. Example: "0x1A" becomes "1A". A null
            // input gives "".
            return hexAddress.replace("0x", "");
        }else{
            return "";
        }
    }

    //Printer ID string
    public static String getLocalIdWithoutScheme(PrinterId printerId){
        // Reverses the prefix that getPrinterId adds, leaving the key=value string from
        // getPrinterIdString; a null ID gives "".
        return (printerId != null) ? printerId.getLocalId().replace("com.obvovan.printservice://", "") : "";
    }

    public static String getMacAddress(PrinterId printerId){
        String value = "";
        if (printerId != null){
            // Splits on "&", and for an item beginning with the key splits on the key itself.
            // "InterfaceMacAddress=ABC" gives ["", "ABC"], length 2, so ABC is taken. An empty
            // value gives [""], because split drops trailing empty strings, and leaves value as it
            // was. A later matching item overrides an earlier one.
            for (String item : getLocalIdWithoutScheme(printerId).split("&")){
                if (item.startsWith("InterfaceMacAddress=")){
                    String[] parts = item.split("InterfaceMacAddress=");
                    if (parts.length == 2){
                        value = parts[1];
                    }else{
                        value = String.valueOf(value);
                    }
                }
            }
        }
        return value;
    }

    public static String getMacAddressFromString(String printerIdString){
        String value = "";
        if (printerIdString != null){
            // Same parser applied to a raw ID string without the scheme, as getPrinterIdString
            // returns it; a null string gives "".
            for (String item : printerIdString.split("&")){
                if (item.startsWith("InterfaceMacAddress=")){
                    String[] parts = item.split("InterfaceMacAddress=");
                    if (parts.length == 2){
                        value = parts[1];
                    }else{
                        value = String.valueOf(value);
                    }
                }
            }
        }
        return value;
    }

    /**
     * Reads the InterfaceType field, which getPrinterIdString sets to Network, WiFi_Direct,
     * Bluetooth or Usb; the isSame* methods branch on these exact texts.
     */
    public static String getInterfaceType(PrinterId printerId){
        String value = "";
        if (printerId != null){
            for (String item : getLocalIdWithoutScheme(printerId).split("&")){
                if (item.startsWith("InterfaceType=")){
                    String[] parts = item.split("InterfaceType=");
                    if (parts.length == 2){
                        value = parts[1];
                    }else{
                        value = String.valueOf(value);
                    }
                }
            }
        }
        return value;
    }

    public static String getInterfaceTypeFromString(String printerIdString){
        String value = "";
        if (printerIdString != null){
            // Raw-string form of getInterfaceType, used when comparing descriptors before any
            // PrinterId exists.
            for (String item : printerIdString.split("&")){
                if (item.startsWith("InterfaceType=")){
                    String[] parts = item.split("InterfaceType=");
                    if (parts.length == 2){
                        value = parts[1];
                    }else{
                        value = String.valueOf(value);
                    }
                }
            }
        }
        return value;
    }

    public static String getModelType(PrinterId printerId){
        String value = "";
        if (printerId != null){
            // Reads ModelType: MFC, PJ, RJ, QL, TD or MW as written by getPrinterIdString, or the
            // text null for an unknown descriptor class.
            for (String item : getLocalIdWithoutScheme(printerId).split("&")){
                if (item.startsWith("ModelType=")){
                    String[] parts = item.split("ModelType=");
                    if (parts.length == 2){
                        value = parts[1];
                    }else{
                        value = String.valueOf(value);
                    }
                }
            }
        }
        return value;
    }

    public static String getModelTypeFromString(String printerIdString){
        String value = "";
        if (printerIdString != null){
            // Raw-string form of getModelType.
            for (String item : printerIdString.split("&")){
                if (item.startsWith("ModelType=")){
                    String[] parts = item.split("ModelType=");
                    if (parts.length == 2){
                        value = parts[1];
                    }else{
                        value = String.valueOf(value);
                    }
                }
            }
        }
        return value;
    }

    public static String getWifiDirectMac(PrinterId printerId){
        String value = "";
        if (printerId != null){
            // Reads WifiDirectMacAddress, the field the cross-interface branches of isSamePrinter
            // compare after converting one side with calculateWifiDirectMac.
            for (String item : getLocalIdWithoutScheme(printerId).split("&")){
                if (item.startsWith("WifiDirectMacAddress=")){
                    String[] parts = item.split("WifiDirectMacAddress=");
                    if (parts.length == 2){
                        value = parts[1];
                    }else{
                        value = String.valueOf(value);
                    }
                }
            }
        }
        return value;
    }

    public static String getWifiDirectMacFromString(String printerIdString){
        String value = "";
        if (printerIdString != null){
            // Raw-string form of getWifiDirectMac, used by the descriptor comparisons.
            for (String item : printerIdString.split("&")){
                if (item.startsWith("WifiDirectMacAddress=")){
                    String[] parts = item.split("WifiDirectMacAddress=");
                    if (parts.length == 2){
                        value = parts[1];
                    }else{
                        value = String.valueOf(value);
                    }
                }
            }
        }
        return value;
    }

    public static String getAccessPoint(PrinterId printerId){
        String value = "";
        if (printerId != null){
            // Reads AccessPoint, which getPrinterIdString fills with the descriptor identifier.
            for (String item : getLocalIdWithoutScheme(printerId).split("&")){
                if (item.startsWith("AccessPoint=")){
                    String[] parts = item.split("AccessPoint=");
                    if (parts.length == 2){
                        value = parts[1];
                    }else{
                        value = String.valueOf(value);
                    }
                }
            }
        }
        return value;
    }

    public static String getAccessPointFromString(String printerIdString){
        String value = "";
        if (printerIdString != null){
            // Raw-string form of getAccessPoint; compareNetworkDescriptors uses it to tell apart
            // entries that share a MAC.
            for (String item : printerIdString.split("&")){
                if (item.startsWith("AccessPoint=")){
                    String[] parts = item.split("AccessPoint=");
                    if (parts.length == 2){
                        value = parts[1];
                    }else{
                        value = String.valueOf(value);
                    }
                }
            }
        }
        return value;
    }

    // The Wi-Fi Direct MAC differs from the network MAC by bit 7 of the fifth octet
    public static String calculateWifiDirectMac(String macAddress){
        logMessage(LOG_TAG, Log.DEBUG, "calculateWifiDirectMacAddress()");
        if (macAddress != null){
            // Anything that does not split into exactly six colon-separated parts, such as "",
            // null or the text "null", returns "". A non-hex fifth part throws
            // NumberFormatException from parseInt.
            String[] parts = macAddress.split(":");
            if (parts.length == 6){
                // Example: a fifth part of "1A" is 0x1A, and 0x1A ^ 0x80 = 0x9A, formatted as
                // "9a"; the whole result is then upper-cased, so the part reads "9A". Applying the
                // method twice restores the original.
                parts[4] = String.format("%02x", ((Integer.parseInt(parts[4], 16) & 0xff) ^ 0x80) & 0xff);
                return (parts[0] + ":" + parts[1] + ":" + parts[2] + ":" + parts[3] + ":" + parts[4] + ":" + parts[5]).toUpperCase();
            }
        }
        return "";
    }

    //Printer comparison
    public static boolean isSamePrinter(PrinterId previousPort, PrinterId currentPort){
        // Entries of the same interface type match on InterfaceMacAddress. A Network and a
        // WiFi_Direct entry match through the Wi-Fi Direct addresses, and any other mix, such as
        // Bluetooth with Usb, gives false.
        String previousType = getInterfaceType(previousPort);
        String currentType = getInterfaceType(currentPort);
        if ((previousType != null) && previousType.equals(currentType)){
            String previousMac = getMacAddress(previousPort);
            String currentMac = getMacAddress(currentPort);
            return (previousMac != null) && previousMac.equals(currentMac);
        }else if ("Network".equals(previousType) && "WiFi_Direct".equals(currentType)){
            // The Wi-Fi Direct side's stored address is converted with calculateWifiDirectMac, and
            // the result must equal the network side's stored Wi-Fi Direct address.
            String previousWifiMac = getWifiDirectMac(previousPort);
            String currentWifiMac = calculateWifiDirectMac(getWifiDirectMac(currentPort));
            return (previousWifiMac != null) && previousWifiMac.equals(currentWifiMac);
        }else if ("WiFi_Direct".equals(previousType) && "Network".equals(currentType)){
            // Mirror of the branch above, with the roles reversed, so the comparison does not
            // depend on argument order.
            String currentWifiMac = getWifiDirectMac(currentPort);
            String previousWifiMac = calculateWifiDirectMac(getWifiDirectMac(previousPort));
            return (currentWifiMac != null) && currentWifiMac.equals(previousWifiMac);
        }
        return false;
    }

    public static boolean isSamePrinterId(PrinterId previousPort, PrinterId currentPort) {
        // Stricter than isSamePrinter: only the same interface type with the same
        // InterfaceMacAddress matches, and a network entry never matches its Wi-Fi Direct
        // counterpart.
        boolean isSame = false;
        String previousType = getInterfaceType(previousPort);
        String currentType = getInterfaceType(currentPort);
        if ((previousType != null) && previousType.equals(currentType)) {
            String previousMac = getMacAddress(previousPort);
            String currentMac = getMacAddress(currentPort);
            if ((previousMac != null) && previousMac.equals(currentMac)) {
                isSame = true;
            }
        }
        return isSame;
    }

    public static boolean isSamePrinterAsDescriptor(PrinterId previousPort, ConnectorDescriptor desc){
        // Same rules as isSamePrinter, with the second side built from the descriptor through
        // getPrinterIdString.
        String previousType = getInterfaceType(previousPort);
        String desIdStr = getPrinterIdString(desc);
        String descType = getInterfaceTypeFromString(desIdStr);
        if ((previousType != null) && previousType.equals(descType)){
            String previousMac = getMacAddress(previousPort);
            String desMac = getMacAddressFromString(desIdStr);
            return (previousMac != null) && previousMac.equals(desMac);
        }else if ("Network".equals(previousType) &&
                "WiFi_Direct".equals(descType)){
            // The descriptor's Wi-Fi Direct address is converted before it is compared with the
            // stored network entry's address.
            String previousWifiMac = getWifiDirectMac(previousPort);
            String desWifiMac = getWifiDirectMacFromString(desIdStr);
            desWifiMac = calculateWifiDirectMac(desWifiMac);
            return (previousWifiMac != null) && previousWifiMac.equals(desWifiMac);
        }else if ("WiFi_Direct".equals(previousType) &&
                "Network".equals(descType)){
            // The stored Wi-Fi Direct entry is converted here, and the descriptor's own Wi-Fi
            // Direct field is compared with it.
            String desWifiMac = getWifiDirectMacFromString(desIdStr);
            String previousWifiMac = calculateWifiDirectMac(getWifiDirectMac(previousPort));
            return (desWifiMac != null) && desWifiMac.equals(previousWifiMac);
        }
        return false;
    }

    public static boolean isSamePrinterWithoutWifi(PrinterId previousPort, ConnectorDescriptor desc){

        // Only the same-type, same-MAC rule applies here; there is no cross-interface branch.
        boolean isSame = false;

        String previousType = getInterfaceType(previousPort);
        String desIdStr = getPrinterIdString(desc);
        String desType = getInterfaceTypeFromString(desIdStr);

        if ((previousType != null) && previousType.equals(desType)) {
            String mac1 = getMacAddress(previousPort);
            String mac2 = getMacAddressFromString(desIdStr);
            if ((mac1 != null) && mac1.equals(mac2)) {
                isSame = true;
            }
        }

        return isSame;
    }

    public static boolean isSameDescriptor(ConnectorDescriptor desc1, ConnectorDescriptor desc2){
        // Descriptor-to-descriptor form of isSamePrinter; both ID strings are built on every call.
        String desIdStr1 = getPrinterIdString(desc1);
        String desType1 = getInterfaceTypeFromString(desIdStr1);
        String desIdStr2 = getPrinterIdString(desc2);
        String desType2 = getInterfaceTypeFromString(desIdStr2);

        if ((desType1 != null) && desType1.equals(desType2)){
            String mac1 = getMacAddressFromString(desIdStr1);
            String mac2 = getMacAddressFromString(desIdStr2);
            return (mac1 != null) && mac1.equals(mac2);
        }else if ("Network".equals(desType1) &&
            "WiFi_Direct".equals(desType2)){
            // desc1 is the network side, so desc2's Wi-Fi Direct address is converted before the
            // comparison.
            String wifiMac1 = getWifiDirectMacFromString(desIdStr1);
            String wifiMac2 = getWifiDirectMacFromString(desIdStr2);
            wifiMac2 = calculateWifiDirectMac(wifiMac2);
            return (wifiMac1 != null) && wifiMac1.equals(wifiMac2);
        }else if ("WiFi_Direct".equals(desType1) &&
            "Network".equals(desType2)){
            // desc2 is the network side here, so desc1's address is converted, which keeps the
            // result the same when the arguments are swapped.
            String wifiMac1 = getWifiDirectMacFromString(desIdStr2);
            String wifiMac2 = getWifiDirectMacFromString(desIdStr1);
            wifiMac2 = calculateWifiDirectMac(wifiMac2);
            return (wifiMac1 != null) && wifiMac1.equals(wifiMac2);
        }
        return false;
    }

    public static boolean isSameDescriptorWithMac(ConnectorDescriptor desc1, ConnectorDescriptor desc2){

        // MAC-only comparison for descriptors of the same interface type;
        // containsSameDescriptorWithMac uses it.
        boolean isSame = false;

        String desIdStr1 = getPrinterIdString(desc1);
        String desType1 = getInterfaceTypeFromString(desIdStr1);

        String desIdStr2 = getPrinterIdString(desc2);
        String desType2 = getInterfaceTypeFromString(desIdStr2);

        if ((desType1 != null) && desType1.equals(desType2)) {
            String mac1 = getMacAddressFromString(desIdStr1);
            String mac2 = getMacAddressFromString(desIdStr2);
            if ((mac1 != null) && mac1.equals(mac2)) {
                isSame = true;
            }
        }

        return isSame;
    }

    /**
     * Compares two network descriptors.
     * first: both are network printers with the same MAC address.
     * second: the access point is also the same.
     */
    public static Pair<Boolean, Boolean> compareNetworkDescriptors(ConnectorDescriptor desc1, ConnectorDescriptor desc2){
        String desIdStr1 = getPrinterIdString(desc1);
        String desType1 = getInterfaceTypeFromString(desIdStr1);
        String desIdStr2 = getPrinterIdString(desc2);
        String desType2 = getInterfaceTypeFromString(desIdStr2);

        boolean sameMac = false;
        boolean sameAccessPoint = false;
        // getInterfaceTypeFromString returns "" rather than null, so this call never meets a null,
        // even for a null descriptor. Both descriptors must be of type Network.
        if (desType1.equals("Network") && desType2.equals(desType1)){
            String mac1 = getMacAddressFromString(desIdStr1);
            String mac2 = getMacAddressFromString(desIdStr2);
            // An empty first MAC never matches. The access points are read only after the MACs
            // agree, and they count as equal only when the first one is non-empty. Example: the
            // same MAC with access points "a" and "b" gives (true, false).
            if (!mac1.isEmpty() && mac2.equals(mac1)){
                sameMac = true;
                String accessPoint1 = getAccessPointFromString(desIdStr1);
                String accessPoint2 = getAccessPointFromString(desIdStr2);
                sameAccessPoint = !accessPoint1.isEmpty() && accessPoint1.equals(accessPoint2);
            }
        }
        return new Pair<>(sameMac, sameAccessPoint);
    }

    public static ConnectorDescriptor findSameMacDifferentAccessPoint(ConnectorDescriptor ref, List<ConnectorDescriptor> lst){
        // Locks on the list object itself, so writers that synchronize on the same list cannot
        // change it during the loop. Returns the first entry with the same MAC and a different or
        // empty access point.
        synchronized (lst){
            Iterator<ConnectorDescriptor> iterator = lst.iterator();
            while (iterator.hasNext()){
                ConnectorDescriptor desc = iterator.next();
                Pair<Boolean, Boolean> pair = compareNetworkDescriptors(ref, desc);
                if (pair.first && !pair.second && desc != null){
                    return desc;
                }
            }
        }
        return null;
    }

    public static Pair<Boolean, Boolean> findNetworkMatch(ConnectorDescriptor ref, List<ConnectorDescriptor> lst){
        // Returns the first pair whose MAC matches, so the caller also learns whether that entry's
        // access point matched; (false, false) means no network entry shares the MAC.
        synchronized (lst){
            for (ConnectorDescriptor desc : lst){
                Pair<Boolean, Boolean> pair = compareNetworkDescriptors(ref, desc);
                if (pair.first){
                    return pair;
                }
            }
        }
        return new Pair<>(Boolean.FALSE, Boolean.FALSE);
    }

    public static boolean containsSameDescriptor(ConnectorDescriptor ref, List<ConnectorDescriptor> lst){
        // Uses isSameDescriptor, so a network descriptor also matches its Wi-Fi Direct entry; null
        // ref or list gives false.
        if (ref != null && lst != null){
            for (ConnectorDescriptor desc : lst){
                if (isSameDescriptor(ref, desc)){
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean containsSameDescriptorWithMac(ConnectorDescriptor ref, List<ConnectorDescriptor> lst){
        // Same-type, same-MAC matching only, done while holding the list's lock.
        if (ref != null && lst != null){
            synchronized (lst){
                for (ConnectorDescriptor desc : lst){
                    if (isSameDescriptorWithMac(ref, desc)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static BrPrintMFC.WifiDirectConnectorDescriptor findWifiDirectDescriptor(BrotherMFCNetworkConnectorDescriptor ref, List<ConnectorDescriptor> lst){
        // Finds the Wi-Fi Direct entry for a network MFC descriptor. isSameDescriptor's
        // Network-to-WiFi_Direct branch matches it on the converted address, and the instanceof
        // test drops same-type matches.
        synchronized (lst){
            for (ConnectorDescriptor desc : lst){
                if (isSameDescriptor(ref, desc) && (desc instanceof BrPrintMFC.WifiDirectConnectorDescriptor)){
                    return (BrPrintMFC.WifiDirectConnectorDescriptor)desc;
                }
            }
        }

        return null;
    }

    //Discovery session
    public static boolean hasCapabilitiesForId(PrinterId id, PrinterDiscoverySession session){
        // The first session printer that isSamePrinter accepts decides the answer: true only if
        // that entry already has capabilities.
        for (PrinterInfo info : session.getPrinters()){
            if (isSamePrinter(id, info.getId())){
                return info.getCapabilities() != null;
            }
        }
        return false;
    }

    public static boolean updatePrinterInfo(PrintService printService, LockClass lockClass, PrinterInfo printerInfo,
                                            PrinterDiscoverySession session){
        // The single-element list is what gets passed to session.addPrinters, which updates an
        // entry that has the same ID.
        List<PrinterInfo> printers = new ArrayList<>();
        printers.add(printerInfo);
        PrinterCapabilitiesInfo capabilities = null;
        for (PrinterInfo discovered : session.getPrinters()){
            if ((printerInfo == null) || !isSamePrinter(printerInfo.getId(), discovered.getId())){
                continue;
            }

            // TD and RJ names skip the capability test. A matched entry is re-added at once with
            // printerInfo and marked, even if it already has capabilities.
            if (printerInfo.getName().startsWith("TD") || printerInfo.getName().startsWith("RJ")){
                synchronized (lockClass.lock){
                    markDiscoveredDevice(printService, printerInfo.getId());
                    session.addPrinters(printers);
                }
                return true;
            }
            // For other families, remember the matched entry's capabilities; the loop stops at the
            // first match.
            capabilities = discovered.getCapabilities();
            break;
        }

        // Adds the printer when nothing matched, or when the match has no capabilities, so an
        // entry that already has capabilities is kept. A null lockClass gives false without
        // adding.
        if ((capabilities == null) && (lockClass != null)){
            synchronized (lockClass.lock){
                if ((printerInfo != null) && (printerInfo.getId() != null)){
                    // markDiscoveredDevice changes only an entry that updateDiscoveredDevice
                    // created earlier, so an ID never recorded is not marked.
                    markDiscoveredDevice(printService, printerInfo.getId());
                }
                session.addPrinters(printers);
            }
            return true;
        }
        return false;
    }

    /**
     * Adds the descriptor and/or its printer unless the session already holds this ID with
     * capabilities, so a configured entry is not overwritten by this bare one. The PrinterInfo has
     * status PrinterInfo.STATUS_IDLE and no capabilities. Returns true whenever the locked
     * branch runs, even if the session was destroyed and the descriptor was skipped.
     */
    public static boolean addDiscoveredPrinter(PrintService printService, LockClass lockClass, ConnectorDescriptor descriptor,
                                               List<ConnectorDescriptor> descriptors, PrinterDiscoverySession session,
                                               boolean addDescriptor, boolean addPrinter) throws NotCalledOnMainThreadException{
        List<PrinterInfo> printers = new ArrayList<>();
        // The ID and display name come from the descriptor, so the same descriptor always produces
        // the same PrinterId.
        PrinterId printerId = getPrinterId(printService, getPrinterIdString(descriptor));
        String displayName = getDisplayName(descriptor);
        printers.add(new PrinterInfo.Builder(printerId, displayName, PrinterInfo.STATUS_IDLE).build());
        PrinterCapabilitiesInfo capabilities = null;
        // isSamePrinterId ignores Wi-Fi Direct pairing, so a network printer and its Wi-Fi Direct
        // entry are checked separately.
        for (PrinterInfo discovered : session.getPrinters()){
            if (isSamePrinterId(printerId, discovered.getId())){
                capabilities = discovered.getCapabilities();
                break;
            }
        }

        if ((capabilities == null) && (lockClass != null)){
            synchronized (lockClass.lock){
                if (addDescriptor){
                    // Inside the lock, when a descriptor list is needed but missing, the method
                    // returns false without touching the session.
                    if (descriptors == null){
                        return false;
                    }
                    // A destroyed session skips only the list update; the printer branch below
                    // still runs when addPrinter is set.
                    if (!session.isDestroyed()){
                        descriptors.add(descriptor);
                    }
                }
                if (addPrinter){
                    session.addPrinters(printers);
                    // Replaces any earlier discovered-device entry for this MAC with a fresh one,
                    // with its time measured from the start of discovery.
                    updateDiscoveredDevice(printService, printerId);
                }
                return true;
            }
        }
        return false;
    }

    public static PrinterId addPrinter(PrintService printService, LockClass lockClass, ConnectorDescriptor descriptor,
                                       List<ConnectorDescriptor> descriptors, PrinterDiscoverySession session) throws NotCalledOnMainThreadException{
        try{
            if (false){
                throw new NotCalledOnMainThreadException();
            }
            // The boolean result is not used. The returned ID is rebuilt from the same descriptor
            // string, so it is returned even when nothing was added.
            addDiscoveredPrinter(printService, lockClass, descriptor, descriptors, session, true, true);
            return getPrinterId(printService, getPrinterIdString(descriptor));
        }catch (NotCalledOnMainThreadException e){
            e.printStackTrace();
            return null;
        }
    }

    public static List<PrinterId> getPrinterIds(PrintService printService, ArrayList<ConnectorDescriptor> descriptors){
        // One ID per descriptor, in list order; a null list or service gives an empty list.
        List<PrinterId> printerIds = new ArrayList<>();
        if ((descriptors != null) && (printService != null)){
            for (ConnectorDescriptor descriptor : descriptors){
                printerIds.add(getPrinterId(printService, getPrinterIdString(descriptor)));
            }
        }
        return printerIds;
    }

    public static PrinterCapabilitiesInfo.Builder addResolutions(PrinterCapabilitiesInfo.Builder builder, IConnector connector){
        // Only the first family that matches adds entries, and the boolean marks the default; for
        // example TD gets 300 x 300 as default and 203 x 203 as an extra. Other connectors get
        // nothing, and the caller must add a default resolution, which the framework builder
        // requires before build().
        if (isPjConnector(connector)){
            builder.addResolution(new PrintAttributes.Resolution("150 x 150", "150 x 150", 150, 150), false);
            builder.addResolution(new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300), true);
        }else if (isRjConnector(connector)){
            builder.addResolution(new PrintAttributes.Resolution("150 x 150", "150 x 150", 150, 150), false);
            builder.addResolution(new PrintAttributes.Resolution("203 x 203", "203 x 203", 203, 203), true);
        }else if (isQlConnector(connector)){
            builder.addResolution(new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300), true);
        }else if (isMwConnector(connector)){
            builder.addResolution(new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300), true);
        }else if (isTdConnector(connector)){
            builder.addResolution(new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300), true);
            builder.addResolution(new PrintAttributes.Resolution("203 x 203", "203 x 203", 203, 203), false);
        }
        return builder;
    }

    //Discovered device statistics
    public static void updateDiscoveredDevice(PrintService printService, PrinterId printerId){
        // Keys the service's map by the MAC from the printer ID, so a Bluetooth and a network
        // entry with the same address share one slot. Example: 2500 ms after discovery began is
        // stored as "2.500".
        if (printService instanceof BrPrintService){
            BrPrintService brPrintService = (BrPrintService)printService;
            brPrintService.getDiscoveredDevices().put(getMacAddress(printerId), new DiscoveredDeviceCapability(
                    formatSeconds(System.currentTimeMillis() - brPrintService.getDiscoveryStartTime()), "0", false
            ));
        }
    }

    public static void markDiscoveredDevice(PrintService printService, PrinterId printerId){
        // Changes only an existing entry; the previewed time is measured from the state-tracking
        // start, not from the discovery start used when the entry was made.
        if (printService instanceof BrPrintService){
            String macAddress = getMacAddress(printerId);
            BrPrintService brPrintService = (BrPrintService)printService;
            DiscoveredDeviceCapability deviceCapability =
                    brPrintService.getDiscoveredDevices().get(macAddress);
            if (deviceCapability != null){
                deviceCapability.setPreviewedResult(true);
                deviceCapability.setPreviewedTime(formatSeconds(System.currentTimeMillis() -
                        brPrintService.getStateTrackingStartTime()));
            }
        }
    }

    public static String formatSeconds(long millis){
        // Example: 1234 ms gives "1.234". Locale.US keeps a dot as the decimal separator whatever
        // the device locale.
        return String.format(Locale.US, "%.3f", millis / 1000.0F);
    }

    //Advanced option
    public static void loadAdvancedOptions(Context context, IConnector conn, PrintJob printJob,
                                           int mediaTypes[], int quality[], int layout[], int duplex[],
                                           int borderless[], int feedingTrays[], int ejectionTrays[],
                                           int standardOutputTray[], int halftones[], int feedModes[],
                                           int autoCut[], int cutAtEnd[], int redConcentration[]){
        logMessage(LOG_TAG, Log.DEBUG, "getAdvancedOptions()");

        // Results go into element 0 of each array, so every array needs at least one element.
        // Option 0 reads the preferences file named after the model, with per-family defaults; 1
        // copies every value from the job; any other value, or a null job, leaves the arrays
        // untouched. context and conn must be non-null when option 0 applies.
        if ((printJob != null) && (printJob.getAdvancedIntOption("EXTRA_OPTIONS_ON") == 0)){
            SharedPreferences sharedPrefs = context.getSharedPreferences(conn.getDevice().modelName, Context.MODE_PRIVATE);
            // Order matters: PCL is tested first, then PostScript, then JPEG, then the label
            // families by interface. Each branch writes only some arrays, and the others keep the
            // caller's values; for example RJ never writes ejectionTrays.
            if (isPclConnector(conn)){
                mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = sharedPrefs.getInt("QUALITY", 1);
                layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                ejectionTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                standardOutputTray[0] = sharedPrefs.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
            }else if (isPs(conn)){
                mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = sharedPrefs.getInt("QUALITY", 1);
                layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                ejectionTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                standardOutputTray[0] = sharedPrefs.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
            }else if (isJpegPrinter(conn)){
                // For JPEG printers the job's media size picks the defaults. Photo sizes default
                // to media type 0 (Photographic in getMediaType) and quality 0; other sizes
                // default to 2 (Plain) and 1.
                if (isPhotoSize(context, printJob.getInfo().getAttributes().getMediaSize())){
                    mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 0);
                    quality[0] = sharedPrefs.getInt("QUALITY", 0);
                    layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                    duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                    // Borderless defaults to 1, which getMargin turns into PrintMargin.Normal.
                    borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                    feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                    // Ejection tray 1 maps to Auto_Output in getPaperEjectionTray; 0 would map to
                    // Unknown.
                    ejectionTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                    standardOutputTray[0] = sharedPrefs.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
                }else{
                    mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                    quality[0] = sharedPrefs.getInt("QUALITY", 1);
                    layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                    duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                    borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                    feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                    ejectionTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                    standardOutputTray[0] = sharedPrefs.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
                }
            }else if (isMwBluetooth(conn)){
                mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = sharedPrefs.getInt("QUALITY", 1);
                layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                // Halftone 3 maps to ErrorDiffusion in getHalftone; the cut flags default to 1,
                // which isEnabled treats as on.
                halftones[0] = sharedPrefs.getInt("EXTRA_HALFTONE", 3);
                autoCut[0] = sharedPrefs.getInt("EXTRA_AUTO_CUT", 1);
                cutAtEnd[0] = sharedPrefs.getInt("EXTRA_CUT_AT_END", 1);
            }else if (isPjWifiConnector(conn)){
                mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = sharedPrefs.getInt("QUALITY", 1);
                layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                ejectionTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                standardOutputTray[0] = sharedPrefs.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
                halftones[0] = sharedPrefs.getInt("EXTRA_HALFTONE", 3);
                // Feed mode 2 maps to FixedPage in getFeedMode, which is also that method's
                // fallback.
                feedModes[0] = sharedPrefs.getInt("EXTRA_FEED_MODE", 2);
            }else if (isPjBluetoothConnector(conn)){
                mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = sharedPrefs.getInt("QUALITY", 1);
                layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                ejectionTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                standardOutputTray[0] = sharedPrefs.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
                halftones[0] = sharedPrefs.getInt("EXTRA_HALFTONE", 3);
                feedModes[0] = sharedPrefs.getInt("EXTRA_FEED_MODE", 2);
            }else if (isUsbPjConnector(conn)){
                mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = sharedPrefs.getInt("QUALITY", 1);
                layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                ejectionTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
                standardOutputTray[0] = sharedPrefs.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
                halftones[0] = sharedPrefs.getInt("EXTRA_HALFTONE", 3);
                feedModes[0] = sharedPrefs.getInt("EXTRA_FEED_MODE", 2);
            }else if (isRjWifiConnector(conn)){
                mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = sharedPrefs.getInt("QUALITY", 1);
                layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                halftones[0] = sharedPrefs.getInt("EXTRA_HALFTONE", 3);
            }else if (isRjBluetoothConnector(conn)) {
                mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = sharedPrefs.getInt("QUALITY", 1);
                layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                halftones[0] = sharedPrefs.getInt("EXTRA_HALFTONE", 3);
            }else if (isQlWifiConnector(conn)){
                mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = sharedPrefs.getInt("QUALITY", 1);
                layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                halftones[0] = sharedPrefs.getInt("EXTRA_HALFTONE", 3);
                autoCut[0] = sharedPrefs.getInt("EXTRA_AUTO_CUT", 1);
                cutAtEnd[0] = sharedPrefs.getInt("EXTRA_CUT_AT_END", 1);
                // QL branches also read the red concentration option, with a default of 0; no
                // other family writes it.
                redConcentration[0] = sharedPrefs.getInt("EXTRA_RED_CONCENTRATION", 0);
            }else if (isQlBluetoothConnector(conn)){
                mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = sharedPrefs.getInt("QUALITY", 1);
                layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                halftones[0] = sharedPrefs.getInt("EXTRA_HALFTONE", 3);
                autoCut[0] = sharedPrefs.getInt("EXTRA_AUTO_CUT", 1);
                cutAtEnd[0] = sharedPrefs.getInt("EXTRA_CUT_AT_END", 1);
                redConcentration[0] = sharedPrefs.getInt("EXTRA_RED_CONCENTRATION", 0);
            }else if (isTdWifiConnector(conn)){
                mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = sharedPrefs.getInt("QUALITY", 1);
                layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                halftones[0] = sharedPrefs.getInt("EXTRA_HALFTONE", 3);
                autoCut[0] = sharedPrefs.getInt("EXTRA_AUTO_CUT", 1);
                cutAtEnd[0] = sharedPrefs.getInt("EXTRA_CUT_AT_END", 1);
            }else if (isTdBluetoothConnector(conn)){
                mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = sharedPrefs.getInt("QUALITY", 1);
                layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                halftones[0] = sharedPrefs.getInt("EXTRA_HALFTONE", 3);
                autoCut[0] = sharedPrefs.getInt("EXTRA_AUTO_CUT", 1);
                cutAtEnd[0] = sharedPrefs.getInt("EXTRA_CUT_AT_END", 1);
            }else if (isUsbTdConnector(conn)){
                mediaTypes[0] = sharedPrefs.getInt("EXTRA_MEDIA_TYPE", 2);
                quality[0] = sharedPrefs.getInt("QUALITY", 1);
                layout[0] = sharedPrefs.getInt("EXTRA_LAYOUT", 0);
                duplex[0] = sharedPrefs.getInt("EXTRA_DUPLEX", 0);
                borderless[0] = sharedPrefs.getInt("EXTRA_BORDERLESS", 1);
                feedingTrays[0] = sharedPrefs.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
                halftones[0] = sharedPrefs.getInt("EXTRA_HALFTONE", 3);
                autoCut[0] = sharedPrefs.getInt("EXTRA_AUTO_CUT", 1);
                cutAtEnd[0] = sharedPrefs.getInt("EXTRA_CUT_AT_END", 1);
            }
        }else{
            // Only exactly 1 copies from the job, and then every option is read whatever the
            // printer family.
            if (printJob != null && (printJob.getAdvancedIntOption("EXTRA_OPTIONS_ON") == 1)){
                mediaTypes[0] = printJob.getAdvancedIntOption("EXTRA_MEDIA_TYPE");
                quality[0] = printJob.getAdvancedIntOption("QUALITY");
                layout[0] = printJob.getAdvancedIntOption("EXTRA_LAYOUT");
                duplex[0] = printJob.getAdvancedIntOption("EXTRA_DUPLEX");
                borderless[0] = printJob.getAdvancedIntOption("EXTRA_BORDERLESS");
                feedingTrays[0] = printJob.getAdvancedIntOption("EXTRA_PAPER_FEEDING_TRAY");
                ejectionTrays[0] = printJob.getAdvancedIntOption("EXTRA_PAPER_EJECTION_TRAY");
                standardOutputTray[0] = printJob.getAdvancedIntOption("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL");
                halftones[0] = printJob.getAdvancedIntOption("EXTRA_HALFTONE");
                feedModes[0] = printJob.getAdvancedIntOption("EXTRA_FEED_MODE");
                autoCut[0] = printJob.getAdvancedIntOption("EXTRA_AUTO_CUT");
                cutAtEnd[0] = printJob.getAdvancedIntOption("EXTRA_CUT_AT_END");
                redConcentration[0] = printJob.getAdvancedIntOption("EXTRA_RED_CONCENTRATION");
            }
        }
    }

    public static void saveQualityPref(Context context, String description, int quality){
        // Writes QUALITY into the preferences file named by description, the key that
        // loadAdvancedOptions and getQualityOption read when description is the model name.
        // apply() updates memory at once and writes the file in the background.
        if ((context == null) || (TextUtils.isEmpty(description))){
            return;
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences(description, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("QUALITY", quality);
        editor.apply();
    }

    public static void saveMediaTypePref(Context context, String description, int mediaType){
        // Same pattern for EXTRA_MEDIA_TYPE, which getMediaTypePref reads back.
        if ((context == null) || (TextUtils.isEmpty(description))){
            return;
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences(description, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("EXTRA_MEDIA_TYPE", mediaType);
        editor.apply();
    }

    public static int getQualityOption(Context context, PrintJob printJob, String description){
        // Missing input gives quality 1. Any non-zero EXTRA_OPTIONS_ON value takes the job's
        // QUALITY, whereas loadAdvancedOptions needs exactly 1.
        if ((context == null) || (printJob == null) || (TextUtils.isEmpty(description))){
            return 1;
        }

        if (printJob.getAdvancedIntOption("EXTRA_OPTIONS_ON") == 0){
            SharedPreferences sharedPreferences = context.getSharedPreferences(description, Context.MODE_PRIVATE);
            return sharedPreferences.getInt("QUALITY", 1);
        }else{
            return printJob.getAdvancedIntOption("QUALITY");
        }
    }

    public static int getMediaTypePref(Context context, String description){
        // The default 2 is returned both for missing input and for an absent key; getMediaType
        // maps 2 to Plain.
        if ((context != null) && !TextUtils.isEmpty(description)){
            SharedPreferences sharedPreferences = context.getSharedPreferences(description, Context.MODE_PRIVATE);
            return sharedPreferences.getInt("EXTRA_MEDIA_TYPE", 2);
        }

        return 2;
    }

    //Permissions
    public static boolean isRejectedBluetooth(Context context){
        // Absent context or key gives false, so the flag reads as set only after
        // setBluetoothRejected(context, true).
        if (context == null){
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences(BLUETOOTH_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(BLUETOOTH_SHARED_PREFERENCE_KEY, false);
    }

    public static void setBluetoothRejected(Context context, boolean isRejected){
        if (context == null){
            return;
        }

        // apply() writes in the background; a read right after this call already sees the new
        // value in memory.
        SharedPreferences.Editor editor = context.getSharedPreferences(BLUETOOTH_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(BLUETOOTH_SHARED_PREFERENCE_KEY, isRejected);
        editor.apply();
    }

    public static boolean isRejectedLocation(Context context){
        if (context == null){
            return false;
        }

        // Reads its own file, so clearing the Bluetooth flag does not affect this one.
        SharedPreferences sp = context.getSharedPreferences(LOCATION_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(LOCATION_SHARED_PREFERENCE_KEY, false);
    }

    public static void setLocationRejected(Context context, boolean isRejected){
        if (context == null){
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(LOCATION_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(LOCATION_SHARED_PREFERENCE_KEY, isRejected);
        editor.apply();
    }

    //Cache file action
    public static void maintainCacheFolder(Context context){
        // Works on the folder named cache inside the app's files directory, which is a different
        // folder from makeCacheFolder's folder inside the cache directory. mkdirs returns false
        // when the folder already exists, so this error line is also logged on ordinary calls.
        logMessage(LOG_TAG, Log.DEBUG, "maintenanceCacheFolder()");

        boolean check = false;
        String absolutePath = context.getFilesDir().getPath();
        File file = new File(absolutePath, "cache");
        check = file.mkdirs();  //Creates the folder if it does not exist.

        if (!check){
            logMessage(LOG_TAG, Log.DEBUG, "File mkdirs error");
        }

        try{
            // Retries creation only if the folder is still missing after the first mkdirs.
            if (!file.exists()){
                check = file.mkdirs();
                if (!check){
                    logMessage(LOG_TAG, Log.DEBUG, "File mkdirs error");
                }
            }

            // Deletes direct children only; File.delete fails on a non-empty subfolder, which is
            // then kept and logged. listFiles returns null when the path is not a readable
            // directory.
            File[] fileList = file.listFiles();
            if (fileList != null){
                for (File f : fileList){
                    check = f.delete();
                    if (!check){
                        logMessage(LOG_TAG, Log.DEBUG, "File delete error");
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static File makeCacheFolder(Context context){
        logMessage(LOG_TAG, Log.DEBUG, "makeCacheFolder()");
        // Empties an existing folder or creates a new one, and returns the File either way. A
        // failed mkdirs is reported through bfLogger, but the File is still returned without a
        // folder behind it.
        File cacheDir = context.getCacheDir();
        File newFile = new File(cacheDir, "cache");

        if (newFile.exists()){
            boolean check;
            File files[] = newFile.listFiles();
            if (files != null){
                for (File f : files){
                    if (f != null && f.exists()){
                        check = f.delete();
                        if (!check){
                            logMessage(LOG_TAG, Log.DEBUG, "File delete error");
                        }
                    }
                }
            }
        }else{
            boolean result = newFile.mkdirs();
            if (!result){
                GlobalApp.bfLogger.logError(new CreateInternalDirectoryFailed());
                logMessage(LOG_TAG, Log.DEBUG, "File mkdirs error");
            }
        }
        return newFile;
    }

    /**
     * Copies the job's document data into folder as the document name plus ".pdf". Returns null
     * when job or folder is null, on any exception, or when either stream fails to close.
     * Every null result is also reported through GlobalApp.bfLogger.
     */
    public static File savePdf(PrintJob job, File folder){
        logMessage(LOG_TAG, Log.DEBUG, "savePDF()");
        if ((job == null) || (folder == null)){
            return null;
        }

        // Characters : ; / , and ? in the document name become "_" before ".pdf" is added.
        // Example: "a/b:c" becomes "a_b_c.pdf" inside folder.
        File pdfFile = new File(folder, job.getDocument().getInfo().getName()
                .replace(":", "_").replace(";", "_").replace("/", "_").replace(",", "_").replace("?", "_") + ".pdf");

        ParcelFileDescriptor.AutoCloseInputStream inputStream = null;
        try{
            // AutoCloseInputStream also closes the job's ParcelFileDescriptor when the stream is
            // closed in the outer finally.
            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(job.getDocument().getData());
            BufferedOutputStream outputStream = null;
            try{
                outputStream = new BufferedOutputStream(new FileOutputStream(pdfFile));
                byte[] buffer = new byte[4096];
                while (true){
                    // read returns -1 at the end. Each chunk writes only the bytes read, so a
                    // short last chunk writes no stale bytes. Example: 10000 bytes arrive as 4096,
                    // 4096 and 1808, then -1.
                    int read = inputStream.read(buffer, 0, 4096);
                    if (read == -1){
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            }catch (RuntimeException e){
                e.printStackTrace();
                pdfFile = null;
            }catch (Exception e){
                e.printStackTrace();
                logMessage(LOG_TAG, Log.DEBUG, "FileOutputStream error.");
                pdfFile = null;
            }finally{
                // The output stream is closed before the input, and a failed close nulls the
                // result even after a full copy.
                if (!closeFileOutputStream(outputStream)){
                    pdfFile = null;
                }
            }
        }catch (RuntimeException e){
            e.printStackTrace();
            pdfFile = null;
        }catch (Exception e){
            e.printStackTrace();
            logMessage(LOG_TAG, Log.DEBUG, "FileInputStream error.");
            pdfFile = null;
        }finally{
            // Runs after the inner finally, so the input closes last; a failed close here also
            // nulls the result.
            if (!closeFileInputStream(inputStream)){
                pdfFile = null;
            }
        }

        // Each failure path has only nulled pdfFile, so the error is reported once here.
        if (pdfFile == null){
            GlobalApp.bfLogger.logError(new ConvertPDFFailureError());
        }
        return pdfFile;
    }

    /**
     * Catches any Exception, while closeFileOutputStream catches only IOException. Both return
     * true for a null stream, so a stream never opened does not count as a failure.
     */
    public static boolean closeFileInputStream(ParcelFileDescriptor.AutoCloseInputStream stream){
        logMessage(LOG_TAG, Log.DEBUG, "closeFileInputStream()");
        if (stream != null){
            try{
                stream.close();
            }catch (Exception e){
                e.printStackTrace();
                if (Log.isLoggable(LOG_TAG, Log.WARN)){
                    Log.w(LOG_TAG, "" + e.getMessage());
                }
                return false;
            }
        }
        return true;
    }

    public static boolean closeFileOutputStream(BufferedOutputStream stream){
        logMessage(LOG_TAG, Log.DEBUG, "closeFileOutputStream()");
        if (stream != null){
            try{
                // An IOException from close usually comes from the final flush, so false here
                // means the file may be incomplete.
                stream.close();
            }catch (IOException e){
                e.printStackTrace();
                if (Log.isLoggable(LOG_TAG, Log.WARN)){
                    Log.w(LOG_TAG, "" + e.getMessage());
                }
                return false;
            }
        }
        return true;
    }

    public static void saveWriteFileAsync(Context context, PrinterId printerId, WriteFile writeFile){
        // writeFile is serialized later on a pool thread, so changes made to it after this call
        // may or may not be saved. The file is named by the printer ID's MAC, and MODE_PRIVATE
        // replaces any earlier content.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                logMessage(LOG_TAG, Log.DEBUG, "        run()");

                FileOutputStream fileOutputStream = null;
                ObjectOutputStream objectOutputStream = null;

                try{
                    fileOutputStream = context.openFileOutput(
                            getMacAddress(printerId),
                            Context.MODE_PRIVATE);
                    // Java serialization, so WriteFile and every object it holds must be
                    // Serializable, or writeObject throws and the general catch only logs it.
                    objectOutputStream = new ObjectOutputStream(fileOutputStream);
                    objectOutputStream.writeObject(writeFile);
                }catch (RuntimeException e){
                    e.printStackTrace();
                }catch (Exception e){
                    logMessage(LOG_TAG, Log.DEBUG, "            Error");
                }finally {
                    // Both streams are closed quietly; a close failure is printed and never
                    // reaches the caller.
                    closeResource(fileOutputStream);
                    closeResource(objectOutputStream);
                }
            }
        };

        ThreadPoolManager.getFixedThreadPool().execute(runnable);
    }

    /**
     * Returns null for a null ID, a missing file, unreadable content or an object of another type.
     * Two IDs with the same MAC read the same file.
     */
    public static WriteFile loadWriteFile(Context context, PrinterId printerId){
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;

        try{
            if (printerId != null){
                try {
                    fileInputStream = context.openFileInput(getMacAddress(printerId));
                    objectInputStream = new ObjectInputStream(fileInputStream);
                    Object object = objectInputStream.readObject();
                    if (object instanceof WriteFile){
                        return (WriteFile) object;
                    }else{
                        // Throwing here reuses the catch below, so content of the wrong type
                        // yields null just like a read error.
                        throw new Exception();
                    }
                }catch (RuntimeException e){
                    e.printStackTrace();
                }catch (Exception e){
                    logMessage(LOG_TAG, Log.DEBUG, "            Error");
                }
            }
        }finally {
            closeQuietly(fileInputStream);
            closeQuietly(objectInputStream);
        }
        return null;
    }

    public static void closeResource(Closeable closeable){
        // Delegates to closeQuietly; saveWriteFileAsync closes through this name and loadWriteFile
        // calls closeQuietly directly.
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable){
        // A null argument is skipped, and an IOException is printed, not thrown.
        if (closeable != null){
            try{
                closeable.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    //Return MediaSize Object
    public static MediaSize getMediaSize(Context context, PrintJobSetting settings, IConnector connector){
        // Each call rebuilds the custom framework sizes only to compare their IDs; labels and
        // dimensions play no part in the mapping. IDs are tested in order and the first match
        // wins.
        logMessage(LOG_TAG, Log.DEBUG, "getMediaSize()");

        if (context == null){
            // A null context returns Undefined before any resource string is read.
            return MediaSize.Undefined;
        }

        // Sizes are in thousandths of an inch, so 3500 x 5000 is 3.5 x 5 in.
        PrintAttributes.MediaSize photoL = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_PHOTO_L",
                context.getResources().getString(R.string.print_attributes_media_size_photo_L),
                3500,
                5000);
        PrintAttributes.MediaSize photo2L = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_PHOTO_2L",
                context.getResources().getString(R.string.print_attributes_media_size_photo_2L),
                5000,
                7000);
        PrintAttributes.MediaSize rx2_2InBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_2IN_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_2in_by_1m),
                1850,
                39370);
        PrintAttributes.MediaSize rx2_2InA4 = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_2IN_A4",
                context.getResources().getString(R.string.print_attributes_media_size_2in_A4),
                1850,
                2617);
        PrintAttributes.MediaSize rx3_58MmBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_58MM_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_58mm_by_1m),
                2125,
                39370);
        PrintAttributes.MediaSize rx3_58MmA4 = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_58MM_A4",
                context.getResources().getString(R.string.print_attributes_media_size_58mm_A4),
                2125,
                3006);
        PrintAttributes.MediaSize rx6_17MmBy54Mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_17MM_BY_54MM",
                context.getResources().getString(R.string.print_attributes_media_size_17mm_by_54mm),
                669,
                6457);
        PrintAttributes.MediaSize rx6_29MmBy90mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_29MM_BY_90MM",
                context.getResources().getString(R.string.print_attributes_media_size_29mm_by_90mm),
                1141,
                3543);
        PrintAttributes.MediaSize rx6_29MmBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_29MM_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_29mm_by_1m),
                1141,
                39370);
        PrintAttributes.MediaSize rx6_38MmBy90Mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_38MM_BY_90MM",
                context.getResources().getString(R.string.print_attributes_media_size_38mm_by_90mm),
                1496,
                3543);
        PrintAttributes.MediaSize rx6_60MmBy86Mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_60MM_BY_86MM",
                context.getResources().getString(R.string.print_attributes_media_size_60mm_by_86mm),
                2362,
                3386);
        PrintAttributes.MediaSize rx6_62MmBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_62MM_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_62mm_by_1m),
                2441,
                39370);
        PrintAttributes.MediaSize rx6_62MmBy1mRd = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_62MM_BY_1M_RD",
                context.getResources().getString(R.string.print_attributes_media_size_62mm_by_1m_rd),
                2441,
                39370);
        PrintAttributes.MediaSize rx6_62MmBy29mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_62MM_BY_29MM",
                context.getResources().getString(R.string.print_attributes_media_size_62mm_by_29mm),
                2441,
                1141);
        PrintAttributes.MediaSize rx6_62MmBy100mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_62MM_BY_100MM",
                context.getResources().getString(R.string.print_attributes_media_size_62mm_by_100mm),
                2441,
                3937);
        PrintAttributes.MediaSize rx6_103MmBy164Mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_103MM_BY_164MM",
                context.getResources().getString(R.string.print_attributes_media_size_103mm_by_164mm),
                4055,
                6457);
        PrintAttributes.MediaSize rx6_101MmBy152Mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_101MM_BY_152MM",
                context.getResources().getString(R.string.print_attributes_media_size_101mm_by_152mm),
                3976,
                5984);
        PrintAttributes.MediaSize rx6_103MmBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_103MM_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_103mm_by_1m),
                4055,
                39370);
        PrintAttributes.MediaSize rx6_102MmByA4 = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_102MM_BY_A4",
                context.getResources().getString(R.string.print_attributes_media_size_102mm_by_A4),
                4000,
                5656);
        PrintAttributes.MediaSize rx6_102MmBy152mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_102MM_BY_152MM",
                context.getResources().getString(R.string.print_attributes_media_size_102mm_by_152mm),
                4000,
                6000);
        PrintAttributes.MediaSize rx6_102MmBy102mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_102MM_BY_102MM",
                context.getResources().getString(R.string.print_attributes_media_size_102mm_by_102mm),
                4000,
                4000);
        PrintAttributes.MediaSize rx6_102MmBy76mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_102MM_BY_76MM",
                context.getResources().getString(R.string.print_attributes_media_size_102mm_by_76mm),
                4000,
                3000);
        PrintAttributes.MediaSize rx6_102MmBy50mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_102MM_BY_50MM",
                context.getResources().getString(R.string.print_attributes_media_size_102mm_by_50mm),
                4000,
                1960);
        PrintAttributes.MediaSize rx6_102MmBy26mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_102MM_BY_26MM",
                context.getResources().getString(R.string.print_attributes_media_size_102mm_by_26mm),
                4000,
                1007);
        PrintAttributes.MediaSize rx6_102MmBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_102MM_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_102mm_by_1m),
                4000,
                39370);
        PrintAttributes.MediaSize rx6_50MmBy85mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_50MM_BY_85MM",
                context.getResources().getString(R.string.print_attributes_media_size_50mm_by_85mm),
                1960,
                3346);
        PrintAttributes.MediaSize rx6_55MmBy40mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_55MM_BY_40MM",
                context.getResources().getString(R.string.print_attributes_media_size_55mm_by_40mm),
                2165,
                1574);
        PrintAttributes.MediaSize rx6_76MmBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_76MM_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_76mm_by_1m),
                2992,
                39370);
        PrintAttributes.MediaSize rx6_80MmBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_80MM_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_80mm_by_1m),
                3149,
                39370);
        PrintAttributes.MediaSize rx6_51MmBy26mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_51MM_BY_26MM",
                context.getResources().getString(R.string.print_attributes_media_size_51mm_by_26mm),
                2007,
                1023);
        PrintAttributes.MediaSize rx6_60MmBy92mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_60MM_BY_92MM",
                context.getResources().getString(R.string.print_attributes_media_size_60mm_by_92mm),
                2362,
                3622);
        PrintAttributes.MediaSize rx6_76MmBy44mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_76MM_BY_44MM",
                context.getResources().getString(R.string.print_attributes_media_size_76mm_by_44mm),
                2992,
                1732);
        PrintAttributes.MediaSize rx6_30MmBy30mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_30MM_BY_30MM",
                context.getResources().getString(R.string.print_attributes_media_size_30mm_by_30mm),
                1181,
                1181);
        PrintAttributes.MediaSize rx6_40MmBy40mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_40MM_BY_40MM",
                context.getResources().getString(R.string.print_attributes_media_size_40mm_by_40mm),
                1574,
                1574);
        PrintAttributes.MediaSize rx6_40MmBy50mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_40MM_BY_50MM",
                context.getResources().getString(R.string.print_attributes_media_size_40mm_by_50mm),
                1574,
                1960);
        PrintAttributes.MediaSize rx6_40MmBy60mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_40MM_BY_60MM",
                context.getResources().getString(R.string.print_attributes_media_size_40mm_by_60mm),
                1574,
                2362);
        PrintAttributes.MediaSize rx6_50MmBy30mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_50MM_BY_30MM",
                context.getResources().getString(R.string.print_attributes_media_size_50mm_by_30mm),
                1960,
                1181);
        PrintAttributes.MediaSize rx6_60MmBy60mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_60MM_BY_60MM",
                context.getResources().getString(R.string.print_attributes_media_size_60mm_by_60mm),
                2362,
                2362);
        PrintAttributes.MediaSize rx7_106MmBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_LINERLESS_106MM_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_linerless_106mm_by_1m),
                4173,
                39370);
        PrintAttributes.MediaSize rx7_80MmBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_LINERLESS_80MM_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_linerless_80mm_by_1m),
                3149,
                39370);
        PrintAttributes.MediaSize rx7_58MmBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_LINERLESS_58MM_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_linerless_58mm_by_1m),
                2283,
                39370);
        PrintAttributes.MediaSize rx7_39MmBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_LINERLESS_39MM_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_linerless_39mm_by_1m),
                1535,
                39370);
        PrintAttributes.MediaSize rx6_76MmBy26mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_76MM_BY_26MM",
                context.getResources().getString(R.string.print_attributes_media_size_76mm_by_26mm),
                2992,
                1023);
        PrintAttributes.MediaSize rx6_60MmBy100mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_60MM_BY_100MM",
                context.getResources().getString(R.string.print_attributes_media_size_60mm_by_100mm),
                2992,
                1023);
        PrintAttributes.MediaSize rx6_60MmBy80mm = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_60MM_BY_80MM",
                context.getResources().getString(R.string.print_attributes_media_size_60mm_by_80mm),
                2992,
                1023);
        PrintAttributes.MediaSize rx6_90MmBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_90MM_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_90mm_by_1m),
                2992,
                1023);
        PrintAttributes.MediaSize rx6_60MmBy1m = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_60MM_BY_1M",
                context.getResources().getString(R.string.print_attributes_media_size_60mm_by_1m),
                2992,
                1023);

        // settings and its media size must be non-null here, because the ID is read before any
        // null test on them.
        String mediaId = settings.getMediaSize().getId();

        MediaSize mediaSize;

        // Framework sizes come first, then photo sizes, then the receipt and label sizes.
        if (PrintAttributes.MediaSize.NA_INDEX_4X6.getId().equals(mediaId)){
            mediaSize = MediaSize.Index4x6;
        }else if (PrintAttributes.MediaSize.NA_LETTER.getId().equals(mediaId)){
            mediaSize = MediaSize.Letter;
        }else if (PrintAttributes.MediaSize.ISO_A4.getId().equals(mediaId)){
            mediaSize = MediaSize.A4;
        }else if (PrintAttributes.MediaSize.NA_LEGAL.getId().equals(mediaId)){
            mediaSize = MediaSize.Legal;
        }else if (PrintAttributes.MediaSize.ISO_A3.getId().equals(mediaId)){
            mediaSize = MediaSize.A3;
        }else if (PrintAttributes.MediaSize.NA_LEDGER.getId().equals(mediaId)){
            mediaSize = MediaSize.Ledger;
        }else if (PrintAttributes.MediaSize.JIS_B4.getId().equals(mediaId)){
            mediaSize = MediaSize.JISB4;
        }else if (PrintAttributes.MediaSize.JPN_HAGAKI.getId().equals(mediaId)){
            mediaSize = MediaSize.Hagaki;
        }else if (PrintAttributes.MediaSize.JIS_B5.getId().equals(mediaId)){
            mediaSize = MediaSize.JISB5;
        }else if (PrintAttributes.MediaSize.ISO_A5.getId().equals(mediaId)){
            mediaSize = MediaSize.A5;
        }else if (PrintAttributes.MediaSize.ISO_A6.getId().equals(mediaId)){
            mediaSize = MediaSize.A6;
        }else if (PrintAttributes.MediaSize.ISO_A7.getId().equals(mediaId)){
            mediaSize = MediaSize.A7;
        }else if (photoL.getId().equals(mediaId)){
            mediaSize = MediaSize.PhotoL;
        }else if (photo2L.getId().equals(mediaId)){
            mediaSize = MediaSize.Photo2L;
        }else if (rx2_2InBy1m.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt2InBy1M;
        }else if (rx2_2InA4.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt2InA4;
        }else if (rx3_58MmBy1m.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt58MmBy1m;
        }else if (rx3_58MmA4.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt58MmA4;
        }else if (rx6_17MmBy54Mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt17MmBy54Mm;
        }else if (rx6_29MmBy90mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt29MmBy90mm;
        }else if (rx6_29MmBy1m.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt29MmBy1m;
        }else if (rx6_38MmBy90Mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt38MmBy90Mm;
        }else if (rx6_60MmBy86Mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt60MmBy86Mm;
        }else if (rx6_62MmBy1m.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt62MmBy1m;
        }else if (rx6_62MmBy1mRd.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt62MmBy1mRd;
        }else if (rx6_62MmBy29mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt62MmBy29mm;
        }else if (rx6_62MmBy100mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt62MmBy100Mm;
        }else if (rx6_103MmBy164Mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt103MmBy164Mm;
        }else if (rx6_101MmBy152Mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt101MmBy152Mm;
        }else if (rx6_103MmBy1m.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt103MmBy1m;
        }else if (rx6_102MmByA4.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt102MmByA4;
        }else if (rx6_102MmBy152mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt102MmBy152Mm;
        }else if (rx6_102MmBy102mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt102MmBy102Mm;
        }else if (rx6_102MmBy76mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt102MmBy76Mm;
        }else if (rx6_102MmBy50mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt102MmBy50Mm;
        }else if (rx6_102MmBy26mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt102MmBy26Mm;
        }else if (rx6_102MmBy1m.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt102MmBy1M;
        }else if (rx6_50MmBy85mm.getId().equals(mediaId)) {
            mediaSize = MediaSize.Receipt50MmBy85Mm;
        }else if (rx6_55MmBy40mm.getId().equals(mediaId)) {
            mediaSize = MediaSize.Receipt55MmBy40Mm;
        }else if (rx6_76MmBy1m.getId().equals(mediaId)) {
            mediaSize = MediaSize.Receipt76MmBy1M;
        }else if (rx6_80MmBy1m.getId().equals(mediaId)) {
            mediaSize = MediaSize.Receipt80MmBy1M;
        }else if (rx6_51MmBy26mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt51MmBy26Mm;
        }else if (rx6_60MmBy92mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt60MmBy92Mm;
        }else if (rx6_76MmBy44mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt76MmBy44Mm;
        }else if (rx6_30MmBy30mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt30MmBy30Mm;
        }else if (rx6_40MmBy40mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt40MmBy40Mm;
        }else if (rx6_40MmBy50mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt40MmBy50Mm;
        }else if (rx6_40MmBy60mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt40MmBy60Mm;
        }else if (rx6_50MmBy30mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt50MmBy30Mm;
        }else if (rx6_60MmBy60mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt60MmBy60Mm;
        }else if (rx7_106MmBy1m.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt106MmBy1M;
        }else if (rx7_80MmBy1m.getId().equals(mediaId)){
            // Both this linerless ID and the regular 80 mm ID map to Receipt80MmBy1M, so the SDK
            // value alone cannot tell them apart.
            mediaSize = MediaSize.Receipt80MmBy1M;
        }else if (rx7_58MmBy1m.getId().equals(mediaId)){
            // Likewise the linerless 58 mm ID and the regular 58 mm ID both map to
            // Receipt58MmBy1m.
            mediaSize = MediaSize.Receipt58MmBy1m;
        }else if (rx7_39MmBy1m.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt39MmBy1M;
        }else if (rx6_76MmBy26mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt76MmBy26Mm;
        }else if (rx6_60MmBy100mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt60MmBy100Mm;
        }else if (rx6_60MmBy80mm.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt60MmBy80Mm;
        }else if (rx6_90MmBy1m.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt90MmBy1M;
        }else if (rx6_60MmBy1m.getId().equals(mediaId)){
            mediaSize = MediaSize.Receipt60MmBy1M;
        }else if (!isTdConnector(connector) && !isRjConnector(connector)){
            // Unknown IDs on connectors other than TD and RJ become Undefined. Example: an unknown
            // ID on a PJ connector gives Undefined, while on a TD connector it gives a custom
            // size.
            mediaSize = MediaSize.Undefined;
        }else if (settings.getMediaSize() != null){
            // The custom size keeps the framework ID as its name and the width and height in mils
            // as floats. Example: 2000 x 3000 mils become 2000f x 3000f.
            mediaSize = MediaSize.createCustomMediaSize(
                    mediaId,
                    (float) settings.getMediaSize().getWidthMils(),
                    (float) settings.getMediaSize().getHeightMils());
        }else{
            mediaSize = MediaSize.Undefined;
        }

        return mediaSize;
    }

    //Print job setting
    public static Duplex getDuplex(Context context, PrintJobSetting settings, IConnector connector, int duplex,
                                   String mediaId, PrintAttributes.MediaSize mediaSize, PrintMargin margin,
                                   PrintMediaType mediaType){
        logMessage(LOG_TAG, Log.DEBUG, "getDuplex()");

        // Built only to compare their asPortrait() forms below, so a landscape size and its
        // portrait form are treated alike.
        final PrintAttributes.MediaSize photoL = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_PHOTO_L",
                context.getResources().getString(R.string.print_attributes_media_size_photo_L),
                3500,
                5000);
        final PrintAttributes.MediaSize photo2L = new PrintAttributes.MediaSize(
                "MEDIA_SIZE_PHOTO_2L",
                context.getResources().getString(R.string.print_attributes_media_size_photo_2L),
                5000,
                7000);

        // Mode 0 uses the saved duplex option; any other mode is the job's duplex mode.
        int duplexMode = settings.getDuplexMode();
        Duplex duplexAttr;
        if (duplexMode == 0){
            // Simplex is forced when mediaId is null or differs from the size's ID and the printer
            // cannot duplex this size. Otherwise the saved option maps 0 to Simplex, 1 to
            // FlipOnLongEdge, 2 to FlipOnShortEdge and any other value to null.
            if ((mediaId == null || !mediaId.equals(mediaSize.getId())) && !isDuplexCapable(connector, mediaSize)){
                duplexAttr = Duplex.Simplex;
            }else if (duplex == 0){
                duplexAttr = Duplex.Simplex;
            }else if (duplex == 1){
                duplexAttr = Duplex.FlipOnLongEdge;
            }else if (duplex == 2){
                duplexAttr = Duplex.FlipOnShortEdge;
            }else{
                duplexAttr = null;
            }
        }else if (!isDuplexCapable(connector, mediaSize)){
            // Outside mode 0, capability is checked first. Mode 1 or a borderless margin then
            // gives Simplex, 2 gives long edge, 4 gives short edge, and any other mode gives null.
            duplexAttr = Duplex.Simplex;
        }else if (duplexMode == 1 || margin == PrintMargin.Borderless){
            duplexAttr = Duplex.Simplex;
        }else if (duplexMode == 2){
            duplexAttr = Duplex.FlipOnLongEdge;
        }else if (duplexMode == 4){
            duplexAttr = Duplex.FlipOnShortEdge;
        }else{
            duplexAttr = null;
        }

        // Applied after the choice above, and it can only change that choice to Simplex. When
        // printer is set, capabilities and duplices must be too.
        if (connector != null && connector.getDevice().printer != null){
            if (PrinterModelType.PRINT_INKJET.equals(connector.getDevice().printer.modelType)){
                if (connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge) ||
                    connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge)){

                    // Inkjet printers with duplex support print these sizes single-sided. Example:
                    // mode 0 with duplex 1 on Legal first gives FlipOnLongEdge and is then changed
                    // to Simplex here.
                    if (a3MediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            b4MediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            index4x6MediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            legalMediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            ledgerMediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            b6MediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            photoL.asPortrait().equals(mediaSize.asPortrait()) ||
                            photo2L.asPortrait().equals(mediaSize.asPortrait()) ||
                            a6MediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            hagakiMediaSize.asPortrait().equals(mediaSize.asPortrait())){
                        duplexAttr = Duplex.Simplex;
                    }

                    // Media types 0 and 1 from getMediaType (Photographic and InkjetPaper) also
                    // force single-sided printing on inkjet printers.
                    if (mediaType == PrintMediaType.Photographic || mediaType == PrintMediaType.InkjetPaper){
                        duplexAttr = Duplex.Simplex;
                    }
                }
            }else if ((PrinterModelType.PRINT_LASER.equals(connector.getDevice().printer.modelType) ||
                            PrinterModelType.PRINT_LED.equals(connector.getDevice().printer.modelType)) &&
                    (connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge) ||
                            connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge)) &&
                    (
                            a3MediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            b4MediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            b5MediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            index4x6MediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            hagakiMediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            ledgerMediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            a5MediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            b6MediaSize.asPortrait().equals(mediaSize.asPortrait()) ||
                            photoL.asPortrait().equals(mediaSize.asPortrait()) ||
                            photo2L.asPortrait().equals(mediaSize.asPortrait()) ||
                            a6MediaSize.asPortrait().equals(mediaSize.asPortrait())
                    )){
                // Laser and LED printers with duplex support print the listed sizes single-sided;
                // A4, Letter and Legal are absent from the list, so they keep the choice made
                // above.
                duplexAttr = Duplex.Simplex;
            }
        }
        return duplexAttr;
    }

    public static PrintMargin getMargin(Context context, int borderless, String mediaId, PrintAttributes.MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "getMargin()");
        // Option 1 gives Normal and 0 gives Borderless, and any other value gives null; the saved
        // default of 1 therefore means Normal. Example: mediaId null and Legal, which is not
        // borderless-capable, gives Normal whatever the option.
        if ((mediaId != null && mediaId.equals(mediaSize.getId())) || isBorderlessCapable(context, mediaSize)){
            if (borderless == 1){
                return PrintMargin.Normal;
            }else if (borderless == 0){
                return PrintMargin.Borderless;
            }else{
                return null;
            }
        }
        return isPhotoSize(context, mediaSize) ? PrintMargin.Borderless : PrintMargin.Normal;
    }

    public static int toLabelInfoIndex(MediaSize mediaSize, boolean usesQL1100Index){
        // Returns the ordinal of a constant in one of the two nested LabelInfo enums, so the
        // result depends on their declaration order. The flag picks the table where both have the
        // size; a few cases use one table whatever the flag, and unlisted sizes get each table's
        // fixed default.
        switch (mediaSize){
            case Receipt17MmBy54Mm:
                return usesQL1100Index ? LabelInfo.QL1100.W17H54.ordinal() : LabelInfo.QL700.W17H54.ordinal();
            case Receipt29MmBy90mm:
                return usesQL1100Index ? LabelInfo.QL1100.W29H90.ordinal() : LabelInfo.QL700.W29H90.ordinal();
            case Receipt29MmBy1m:
                return usesQL1100Index ? LabelInfo.QL1100.W29.ordinal() : LabelInfo.QL700.W29.ordinal();
            case Receipt38MmBy90Mm:
                return usesQL1100Index ? LabelInfo.QL1100.W38H90.ordinal() : LabelInfo.QL700.W38H90.ordinal();
            case Receipt60MmBy86Mm:
                return usesQL1100Index ? LabelInfo.QL1100.W60H86.ordinal() : LabelInfo.QL700.W60H86.ordinal();
            case Receipt62MmBy29mm:
                return usesQL1100Index ? LabelInfo.QL1100.W62H29.ordinal() : LabelInfo.QL700.W62H29.ordinal();
            case Receipt62MmBy100Mm:
                return usesQL1100Index ? LabelInfo.QL1100.W62H100.ordinal() : LabelInfo.QL700.W62H100.ordinal();
            case Receipt62MmBy1mRd:
                return LabelInfo.QL700.W62RB.ordinal();
            case Receipt62MmBy1m:
                return usesQL1100Index ? LabelInfo.QL1100.W62.ordinal() : LabelInfo.QL700.W62.ordinal();
            case Receipt103MmBy1m:
                return LabelInfo.QL1100.W103.ordinal();
            case Receipt103MmBy164Mm:
                return LabelInfo.QL1100.W103H164.ordinal();
            case Receipt101MmBy152Mm:
                return LabelInfo.QL1100.W102H152.ordinal();
            case Receipt102MmBy1M:
                return LabelInfo.QL1100.W102.ordinal();
            default:
                return usesQL1100Index ? LabelInfo.QL1100.W103.ordinal() : LabelInfo.QL700.W62.ordinal();
        }
    }

    /**
     * Returns the resolution for a quality option, or null when no branch applies, for example
     * quality 2 on a PJ printer. Order matters: PCL, then PostScript, then JPEG, then the label
     * families by interface. JPEG printers that list output resolutions take the first branch. When
     * printer is set, capabilities must be non-null.
     */
    public static Resolution getResolution(int quality, IConnector connector, MediaSize mediaSize){
        logMessage(LOG_TAG, Log.DEBUG, "getResolution()");

        if (connector != null && connector.getDevice().printer != null){

            // Example: quality 0 with Photo L gives 600 x 600, while quality 0 with A4 gives 300 x
            // 300; in this branch the quality value changes the result only when it is 2.
            if ((connector.getDevice().printer.capabilities.outputResolutions != null) &&
                    (connector.getDevice().printer.capabilities.outputResolutions.size() != 0) && isJpegPrinter(connector)){
                if (isJpegPrinter(connector)){
                    if (quality == 2){
                        return new Resolution(600, 600);
                    }
                    return isHighQualityAsDefault(mediaSize) ? new Resolution(600, 600) : new Resolution(300, 300);
                }
            }else if (isPclConnector(connector)){
                // PCL maps only 0 and 1, to 300 and 600; quality 2 falls through to null.
                if (quality == 0){
                    return new Resolution(300, 300);
                }else if (quality == 1){
                    return new Resolution(600, 600);
                }
            }else if (isPs(connector)){
                // PostScript maps 0, 1 and 2 to 150, 300 and 600; other values give null.
                if (quality == 0){
                    return new Resolution(150, 150);
                }else if (quality == 1){
                    return new Resolution(300, 300);
                }else if (quality == 2){
                    return new Resolution(600, 600);
                }
            }else if (isJpegPrinter(connector)){
                // JPEG printers with no output resolution list: photo media move each step up one
                // level, so quality 0 gives 300 instead of 150 and quality 1 gives 600 instead of
                // 300.
                if (quality == 0){
                    if (isHighQualityAsDefault(mediaSize)){
                        return new Resolution(300, 300);
                    }

                    return new Resolution(150, 150);
                }else if (quality == 1){
                    if (isHighQualityAsDefault(mediaSize)){
                        return new Resolution(600, 600);
                    }

                    return new Resolution(300, 300);
                }else if (quality == 2){
                    return new Resolution(600, 600);
                }
            }else if (isMwBluetooth(connector)){
                // MW ignores quality and always uses 300 x 300; QL below does the same.
                return new Resolution(300, 300);
            }else if (isPjWifiConnector(connector)){
                // PJ maps 0 to 150 and 1 to 300, and quality 2 gives null; the other PJ and the TD
                // interfaces follow the same pattern.
                if (quality == 0){
                    return new Resolution(150, 150);
                }else if (quality == 1){
                    return new Resolution(300, 300);
                }
            }else if (isPjBluetoothConnector(connector)) {
                if (quality == 0) {
                    return new Resolution(150, 150);
                } else if (quality == 1) {
                    return new Resolution(300, 300);
                }
            }else if (isUsbPjConnector(connector)){
                if (quality == 0) {
                    return new Resolution(150, 150);
                } else if (quality == 1) {
                    return new Resolution(300, 300);
                }
            }else if (isRjWifiConnector(connector)) {
                // RJ's higher setting is 203 x 203, matching the default that addResolutions
                // offers for RJ.
                if (quality == 0) {
                    return new Resolution(150, 150);
                } else if (quality == 1) {
                    return new Resolution(203, 203);
                }
            }else if (isRjBluetoothConnector(connector)) {
                if (quality == 0) {
                    return new Resolution(150, 150);
                } else if (quality == 1) {
                    return new Resolution(203, 203);
                }
            }else if (isQlWifiConnector(connector)){
                return new Resolution(300, 300);
            }else if (isQlBluetoothConnector(connector)){
                return new Resolution(300, 300);
            }else if (isTdBluetoothConnector(connector)) {
                if (quality == 0) {
                    return new Resolution(150, 150);
                } else if (quality == 1) {
                    return new Resolution(300, 300);
                }
            }else if (isTdWifiConnector(connector)) {
                if (quality == 0) {
                    return new Resolution(150, 150);
                } else if (quality == 1) {
                    return new Resolution(300, 300);
                }
            }else if (isUsbTdConnector(connector)) {
                if (quality == 0) {
                    return new Resolution(150, 150);
                } else if (quality == 1) {
                    return new Resolution(300, 300);
                }
            }
        }else{
            // Without printer info only the label families are handled.
            if (isMwBluetooth(connector)){
                return  new Resolution(300, 300);
            }else if (isPjWifiConnector(connector)){
                if(quality == 0){
                    return new Resolution(150, 150);
                }else if (quality == 1){
                    return new Resolution(300, 300);
                }
            }else if (isPjBluetoothConnector(connector)){
                if(quality == 0){
                    return new Resolution(150, 150);
                }else if (quality == 1){
                    return new Resolution(300, 300);
                }
            }else if (isUsbPjConnector(connector)) {
                if (quality == 0) {
                    return new Resolution(150, 150);
                } else if (quality == 1) {
                    return new Resolution(300, 300);
                }
            }else if (isRjWifiConnector(connector)){
                if(quality == 0){
                    return new Resolution(150, 150);
                }else if (quality == 1){
                    return new Resolution(203, 203);
                }
            }else if (isRjBluetoothConnector(connector)){
                if(quality == 0){
                    return new Resolution(150, 150);
                }else if (quality == 1){
                    return new Resolution(203, 203);
                }
            }else if (isQlWifiConnector(connector)) {
                return new Resolution(300, 300);
            }else if (isQlBluetoothConnector(connector)){
                return new Resolution(300, 300);
            }else if (isTdBluetoothConnector(connector)){
                if(quality == 0){
                    return new Resolution(150, 150);
                }else if (quality == 1){
                    return new Resolution(300, 300);
                }
            }else if (isTdWifiConnector(connector) || isUsbTdConnector(connector)){
                if(quality == 0){
                    return new Resolution(150, 150);
                }else if (quality == 1){
                    return new Resolution(300, 300);
                }
            }
        }
        // A null connector reaches here through the else branch, because every family check
        // returns false for null.
        return null;
    }

    public static int getN(int paperNum){
        logMessage(LOG_TAG, Log.DEBUG, "getN()");

        // Maps 0 to 1, 1 to 2 and 2 to 4; any other value gives 0.
        switch (paperNum){
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 4;
            default:
                return 0;
        }
    }

    public static ColorProcessing getColorProcessing(PrintJobSetting settings){
        // Only monochrome means black and white; null settings give FullColor.
        logMessage(LOG_TAG, Log.DEBUG, "getColor()");
        return ((settings != null) && (settings.getColorMode() == PrintAttributes.COLOR_MODE_MONOCHROME)) ?
                ColorProcessing.BlackAndWhite : ColorProcessing.FullColor;
    }

    public static BrotherDeviceMasterSpec.ColorSupport getColorSupport(IConnector connector){
        logMessage(LOG_TAG, Log.DEBUG, "getColorSupport()");

        // Missing device, printer, capabilities or colorTypes leave the Monochrome default.
        BrotherDeviceMasterSpec.ColorSupport retColorSupport = BrotherDeviceMasterSpec.ColorSupport.Monochrome;

        if (connector != null &&
                connector.getDevice() != null &&
                connector.getDevice().printer != null &&
                connector.getDevice().printer.capabilities != null &&
                connector.getDevice().printer.capabilities.colorTypes != null){

            List<ColorProcessing> colorProcessings = connector.getDevice().printer.capabilities.colorTypes;

            // Example: [FullColor, BlackAndWhite] gives ColorMono, [FullColor] gives ColorOnly,
            // and [BlackAndWhite] or an empty list stays Monochrome.
            if (colorProcessings.contains(ColorProcessing.FullColor) &&
                colorProcessings.contains(ColorProcessing.BlackAndWhite)){
                retColorSupport = BrotherDeviceMasterSpec.ColorSupport.ColorMono;
            }else if (colorProcessings.contains(ColorProcessing.FullColor) &&
                        !colorProcessings.contains(ColorProcessing.BlackAndWhite)){
                retColorSupport = BrotherDeviceMasterSpec.ColorSupport.ColorOnly;
            }else if (!colorProcessings.contains(ColorProcessing.FullColor)){
                //Monochrome stays the result
                colorProcessings.contains(ColorProcessing.BlackAndWhite);
            }
        }

        return retColorSupport;
    }

    public static com.obvovan.ptouch.sdk.PrinterInfo.PrintQuality getPrintQuality(int quality, boolean isTotalInkDryModel){
        // The ink-dry flag overrides the option and always gives NORMAL.
        if (isTotalInkDryModel){
            return com.obvovan.ptouch.sdk.PrinterInfo.PrintQuality.NORMAL;
        }else{
            // Values other than 0 and 1 keep HIGH_RESOLUTION.
            com.obvovan.ptouch.sdk.PrinterInfo.PrintQuality printQuality = com.obvovan.ptouch.sdk.PrinterInfo.PrintQuality.HIGH_RESOLUTION;

            if (quality == 1){
                printQuality = com.obvovan.ptouch.sdk.PrinterInfo.PrintQuality.HIGH_RESOLUTION;
            }else if (quality == 0){
                printQuality = com.obvovan.ptouch.sdk.PrinterInfo.PrintQuality.NORMAL;
            }

            return printQuality;
        }
    }

    public static double getPdfHeightInInch(PrintJob job){
        logMessage(LOG_TAG, Log.DEBUG, "getPdfHeightInInch()");

        double retValue = 0.00; // (mils -> inch : 1.00 = 1000mils)

        if ((job != null) && (job.getInfo().getAttributes().getMediaSize() != null)){
            // Example: a media size 11000 mils high gives 11.0 in; a null job or a null media size
            // gives 0.0. The job's info and attributes must be non-null.
            retValue = (double)job.getInfo().getAttributes().getMediaSize().getHeightMils() * 0.001;
        }

        return retValue;
    }

    public static double getPdfWidthInInch(PrintJob job){
        logMessage(LOG_TAG, Log.DEBUG, "getPdfWidthInInch()");

        double retValue = 0.00;

        if ((job != null) && (job.getInfo().getAttributes().getMediaSize() != null)){
            // Same conversion for the width; 8500 mils give 8.5 in.
            retValue = (double)job.getInfo().getAttributes().getMediaSize().getWidthMils() * 0.001;
        }

        return retValue;
    }

    public static PrintHalftone getHalftone(int halftone){
        logMessage(LOG_TAG, Log.DEBUG, "getHalftone()");

        // 1 gives Threshold, 2 PatternDither and 3 ErrorDiffusion; any other value keeps
        // PatternDither.
        PrintHalftone printHalftone = PrintHalftone.PatternDither;

        if (halftone == 2){
            printHalftone = PrintHalftone.PatternDither;
        }else if ((halftone == 3)){
            printHalftone = PrintHalftone.ErrorDiffusion;
        }else if ((halftone == 1)){
            printHalftone = PrintHalftone.Threshold;
        }

        return  printHalftone;
    }

    public static PrintMediaType getMediaType(int mediaType){
        logMessage(LOG_TAG, Log.DEBUG, "getMediaType()");

        PrintMediaType printMediaType;

        // 0 gives Photographic, 1 InkjetPaper and 2 Plain; any other value gives null, which
        // getDuplex treats as neither photo type.
        if (mediaType == 0){
            printMediaType = PrintMediaType.Photographic;
        }else if (mediaType == 1){
            printMediaType = PrintMediaType.InkjetPaper;
        }else if (mediaType == 2){
            printMediaType = PrintMediaType.Plain;
        }else{
            printMediaType = null;
        }

        return printMediaType;
    }

    public static PrintFeedMode getFeedMode(int feedMode){
        logMessage(LOG_TAG, Log.DEBUG, "getFeedMode()");
        // 1 gives Free, 2 FixedPage, 3 EndOfPage and 4 EndOfPageRetract; any other value keeps
        // FixedPage.
        PrintFeedMode printFeedMode = PrintFeedMode.FixedPage;

        if (feedMode == 1){
            printFeedMode = PrintFeedMode.Free;
        }else if (feedMode == 2){
            printFeedMode = PrintFeedMode.FixedPage;
        }else if (feedMode == 3){
            printFeedMode = PrintFeedMode.EndOfPage;
        }else if (feedMode == 4){
            printFeedMode = PrintFeedMode.EndOfPageRetract;
        }

        return printFeedMode;
    }

    public static boolean getStandardOutputTrayWhenFull(int standardOutputTray){
        logMessage(LOG_TAG, Log.DEBUG, "getStandardOutputTrayWhenFull()");
        // Only the value 1 gives true; 0, 2 and negatives give false.
        return (standardOutputTray != 0) && (standardOutputTray == 1);
    }

    public static PaperFeedingTray getPaperFeedingTray(int feedingTray){
        logMessage(LOG_TAG, Log.DEBUG, "getPaperFeedingTray()");

        // 0 gives AutoTray, 1 MPTray and 2 to 6 give Tray1 to Tray5; any other value gives null.
        if (feedingTray == 0){
            return PaperFeedingTray.AutoTray;
        }else if (feedingTray == 1){
            return PaperFeedingTray.MPTray;
        }else if (feedingTray == 2){
            return PaperFeedingTray.Tray1;
        }else if (feedingTray == 3){
            return PaperFeedingTray.Tray2;
        }else if (feedingTray == 4){
            return PaperFeedingTray.Tray3;
        }else if (feedingTray == 5){
            return PaperFeedingTray.Tray4;
        }else if (feedingTray == 6){
            return PaperFeedingTray.Tray5;
        }else{
            return null;
        }
    }

    public static PaperEjectionTray getPaperEjectionTray(int ejectionTray){
        logMessage(LOG_TAG, Log.DEBUG, "getPaperEjectionTray()");
        // Values 1 to 9 are mapped; 0 and every other value give Unknown, so the saved default of
        // 1 yields Auto_Output.
        if (ejectionTray == 1){
            return PaperEjectionTray.Auto_Output;
        }else if (ejectionTray == 2){
            return PaperEjectionTray.Tray1_Output;
        }else if (ejectionTray == 3){
            return PaperEjectionTray.Mailbox1_Output;
        }else if (ejectionTray == 4){
            return PaperEjectionTray.Mailbox2_Output;
        }else if (ejectionTray == 5){
            return PaperEjectionTray.Mailbox3_Output;
        }else if (ejectionTray == 6){
            return PaperEjectionTray.Mailbox4_Output;
        }else if (ejectionTray == 7){
            return PaperEjectionTray.Mailbox5_Output;
        }else if (ejectionTray == 8){
            return PaperEjectionTray.Mx_Stacker;
        }else if (ejectionTray == 9){
            return PaperEjectionTray.Mx_Sorter;
        }else{
            return PaperEjectionTray.Unknown;
        }
    }

    //Printer ID
    public static PrinterId getPrinterId(PrintService printService, String printerIdString){
        logMessage(LOG_TAG, Log.DEBUG, "getPrinterId()");
        // generatePrinterId ties the local ID to this service; getLocalIdWithoutScheme strips the
        // same prefix back off.
        return printService.generatePrinterId("com.obvovan.printservice://" + printerIdString);
    }

    public static String getPrinterIdString(ConnectorDescriptor descriptor){
        logMessage(LOG_TAG, Log.DEBUG, "getPrinterIdString()");

        // A null descriptor gives "". A descriptor of an unrecognised class leaves all six fields
        // null, and each of them becomes the text null in the result.
        String brotherRoleID = "";

        if (descriptor != null){
            String modelName = null;
            String modelType = null;
            String interfaceType = null;
            String interfaceMacAddress = null;
            String wifiDirectMac = null;
            String accessPoint = null;

            if (descriptor instanceof BrotherMFCNetworkConnectorDescriptor){
                // Network classes take the MAC from the InterfaceMacAddress query key and the
                // Wi-Fi Direct MAC from WidiMac. Each value loses every "0x" and is upper-cased
                // with Locale.US, and a missing or empty value stays null.
                modelName = descriptor.getModelName();
                interfaceMacAddress = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress).replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMac = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                // The access point is the raw descriptor identifier, without the 0x removal and
                // upper-casing applied to the MACs.
                accessPoint = descriptor.getDescriptorIdentifier();
                modelType = "MFC";
                interfaceType = "Network";

            }else if (descriptor instanceof PJSeriesNetConnectorDescriptor){
                modelName = descriptor.getModelName();
                interfaceMacAddress = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress) != null
                        && !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress)) ?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress).replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMac = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac) != null
                        && !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac)) ?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = descriptor.getDescriptorIdentifier();
                modelType = "PJ";
                interfaceType = "Network";

            }else if (descriptor instanceof RJSeriesNetConnectorDescriptor){
                modelName = descriptor.getModelName();
                interfaceMacAddress = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress).replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMac = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = descriptor.getDescriptorIdentifier();
                modelType = "RJ";
                interfaceType = "Network";

            }else if (descriptor instanceof QLSeriesNetConnectorDescriptor){
                modelName = descriptor.getModelName();
                interfaceMacAddress = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress).replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMac = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = descriptor.getDescriptorIdentifier();
                modelType = "QL";
                interfaceType = "Network";

            }else if (descriptor instanceof TDSeriesNetConnectorDescriptor) {
                modelName = descriptor.getModelName();
                interfaceMacAddress = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress).replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMac = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = descriptor.getDescriptorIdentifier();
                modelType = "TD";
                interfaceType = "Network";

            }else if (descriptor instanceof BrPrintMFC.WifiDirectConnectorDescriptor){
                BrPrintMFC.WifiDirectConnectorDescriptor wifiDirectConnectorDescriptor = (BrPrintMFC.WifiDirectConnectorDescriptor)descriptor;
                // Both MAC fields come from the device's Wi-Fi Direct address, so the same-type
                // and cross-type branches of isSamePrinter read the same value for this entry.
                modelName = descriptor.getModelName();
                interfaceMacAddress = wifiDirectConnectorDescriptor.deviceInfo.getWifiDirectAddress() != null &&
                        !"".equals(wifiDirectConnectorDescriptor.deviceInfo.getWifiDirectAddress())?
                        wifiDirectConnectorDescriptor.deviceInfo.getWifiDirectAddress().replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMac =  wifiDirectConnectorDescriptor.deviceInfo.getWifiDirectAddress() != null &&
                        !"".equals(wifiDirectConnectorDescriptor.deviceInfo.getWifiDirectAddress())?
                        wifiDirectConnectorDescriptor.deviceInfo.getWifiDirectAddress().replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = descriptor.getDescriptorIdentifier();
                modelType = "MFC";
                interfaceType = "WiFi_Direct";

            }else if (descriptor instanceof MWSeriesConnectorDescriptor){
                // Bluetooth descriptors use their identifier as the MAC, with 0x removed and
                // upper-cased, and again raw as the access point.
                modelName = descriptor.getModelName();
                interfaceMacAddress = descriptor.getDescriptorIdentifier() != null &&
                        !"".equals(descriptor.getDescriptorIdentifier())?
                        descriptor.getDescriptorIdentifier().replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMac = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = descriptor.getDescriptorIdentifier();
                modelType = "MW";
                interfaceType = "Bluetooth";

            }else if (descriptor instanceof PJSeriesConnectorDescriptor) {
                modelName = descriptor.getModelName();
                interfaceMacAddress = descriptor.getDescriptorIdentifier() != null &&
                        !"".equals(descriptor.getDescriptorIdentifier())?
                        descriptor.getDescriptorIdentifier().replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMac = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = descriptor.getDescriptorIdentifier();
                modelType = "PJ";
                interfaceType = "Bluetooth";

            }else if (descriptor instanceof RJSeriesConnectorDescriptor) {
                modelName = descriptor.getModelName();
                interfaceMacAddress = descriptor.getDescriptorIdentifier() != null &&
                        !"".equals(descriptor.getDescriptorIdentifier())?
                        descriptor.getDescriptorIdentifier().replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMac = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = descriptor.getDescriptorIdentifier();
                modelType = "RJ";
                interfaceType = "Bluetooth";

            }else if (descriptor instanceof QLSeriesConnectorDescriptor){
                modelName = descriptor.getModelName();
                interfaceMacAddress = descriptor.getDescriptorIdentifier() != null &&
                        !"".equals(descriptor.getDescriptorIdentifier())?
                        descriptor.getDescriptorIdentifier().replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMac = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = descriptor.getDescriptorIdentifier();
                modelType = "QL";
                interfaceType = "Bluetooth";

            }else if (descriptor instanceof TDSeriesConnectorDescriptor){
                modelName = descriptor.getModelName();
                interfaceMacAddress = descriptor.getDescriptorIdentifier() != null &&
                        !"".equals(descriptor.getDescriptorIdentifier())?
                        descriptor.getDescriptorIdentifier().replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMac = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = descriptor.getDescriptorIdentifier();
                modelType = "TD";
                interfaceType = "Bluetooth";

            }else if (descriptor instanceof UsbConnectorDescriptor) {
                // Every UsbConnectorDescriptor is labelled ModelType PJ here, whatever model it
                // holds.
                modelName = descriptor.getModelName();
                interfaceMacAddress = descriptor.getDescriptorIdentifier() != null &&
                        !"".equals(descriptor.getDescriptorIdentifier())?
                        descriptor.getDescriptorIdentifier().replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMac = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = descriptor.getDescriptorIdentifier();
                modelType = "PJ";
                interfaceType = "Usb";

            }else if (descriptor instanceof UsbTDConnectorDescriptor) {
                // USB TD descriptors are labelled ModelType TD with InterfaceType Usb.
                modelName = descriptor.getModelName();
                interfaceMacAddress = descriptor.getDescriptorIdentifier() != null &&
                        !"".equals(descriptor.getDescriptorIdentifier())?
                        descriptor.getDescriptorIdentifier().replace("0x", "").toUpperCase(Locale.US) : null;
                wifiDirectMac = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac) != null &&
                        !"".equals(descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac))?
                        descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "").toUpperCase(Locale.US) : null;
                accessPoint = descriptor.getDescriptorIdentifier();
                modelType = "TD";
                interfaceType = "Usb";
            }

            // Example: identifier "0xab" on a Bluetooth TD descriptor named M with no WidiMac
            // gives
            // "ModelName=M&ModelType=TD&InterfaceType=Bluetooth&InterfaceMacAddress=AB&WifiDirectMacAddress=null&AccessPoint=0xab".
            brotherRoleID = "ModelName=" + modelName +
                    "&ModelType=" + modelType +
                    "&InterfaceType=" + interfaceType +
                    "&InterfaceMacAddress=" + interfaceMacAddress +
                    "&WifiDirectMacAddress=" + wifiDirectMac +
                    "&AccessPoint=" + accessPoint;
        }

        return brotherRoleID;
    }

    public static String getDisplayName(ConnectorDescriptor descriptor){
        logMessage(LOG_TAG, Log.DEBUG, "getDisplayName()");

        String displayName = "";
        if (descriptor != null){
            // Network names drop the vendor word and its space, then add the location in
            // parentheses, or the identifier when there is no location. Example: vendor V, model
            // "V M1" and location L give "M1 (L)".
            if ((descriptor instanceof BrotherMFCNetworkConnectorDescriptor) ||
                    (descriptor instanceof PJSeriesNetConnectorDescriptor) ||
                    (descriptor instanceof RJSeriesNetConnectorDescriptor) ||
                    (descriptor instanceof QLSeriesNetConnectorDescriptor) ||
                    (descriptor instanceof TDSeriesNetConnectorDescriptor)){
                String location = descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.Location);
                displayName = (location != null && !"".equals(location))
                        ? descriptor.getModelName().replace(descriptor.getVendorName() + " ", "") + " ("
                                + descriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.Location) + ")"
                        : descriptor.getModelName().replace(descriptor.getVendorName() + " ", "") + " ("
                                + descriptor.getDescriptorIdentifier() + ")";
            }else if (descriptor instanceof BrPrintMFC.WifiDirectConnectorDescriptor){
                // Wi-Fi Direct entries show the device's Wi-Fi Direct name in parentheses after
                // the model.
                displayName = descriptor.getModelName().replace(descriptor.getVendorName() + " ", "") + " ("
                        + ((BrPrintMFC.WifiDirectConnectorDescriptor) descriptor).deviceInfo.getWifiDirectName() + ")";
            }else if ((descriptor instanceof MWSeriesConnectorDescriptor) ||
                    (descriptor instanceof PJSeriesConnectorDescriptor) ||
                    (descriptor instanceof RJSeriesConnectorDescriptor) ||
                    (descriptor instanceof QLSeriesConnectorDescriptor) ||
                    (descriptor instanceof TDSeriesConnectorDescriptor)){
                // A null or empty model name leaves "", so such a Bluetooth entry has no display
                // name.
                if (descriptor.getModelName() != null && !"".equals(descriptor.getModelName())){
                    displayName = descriptor.getModelName().replace(descriptor.getVendorName() + " ", "") + " (Bluetooth)";
                }
            }else if (((descriptor instanceof UsbConnectorDescriptor) || (descriptor instanceof UsbTDConnectorDescriptor)) &&
                    descriptor.getModelName() != null && !"".equals(descriptor.getModelName())){
                // USB entries get a " (USB)" suffix; a null or empty model name skips this branch
                // and leaves "".
                displayName = descriptor.getModelName().replace(descriptor.getVendorName() + " ", "") + " (USB)";
            }
        }
        return displayName;
    }

    public static void logMessage(String loggerTag, int logLevel, String logMessage){
        // isLoggable is checked first, and by default a tag logs only INFO and above, so the DEBUG
        // traces in this class appear only after the tag's level is lowered. A level value not
        // listed is written at INFO.
        if (Log.isLoggable(loggerTag, logLevel)){
            switch (logLevel){
                case Log.VERBOSE:
                    Log.v(loggerTag, logMessage);
                    break;
                case Log.DEBUG:
                    Log.d(loggerTag, logMessage);
                    break;
                case Log.INFO:
                    Log.i(loggerTag, logMessage);
                    break;
                case Log.WARN:
                    Log.w(loggerTag, logMessage);
                    break;
                case Log.ERROR:
                    Log.e(loggerTag, logMessage);
                    break;
                case Log.ASSERT:
                    Log.println(Log.ASSERT, loggerTag, logMessage);
                    break;
                default:
                    Log.i(loggerTag, logMessage);
                    break;
            }
        }
    }
}
