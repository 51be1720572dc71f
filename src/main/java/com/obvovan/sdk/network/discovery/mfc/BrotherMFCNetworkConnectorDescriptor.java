package com.obvovan.sdk.network.discovery.mfc;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.presets.BrotherDevicePresets;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpClient;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpRequest;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpResult;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnInteger;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObjectId;
import com.obvovan.sdk.network.BrDatagramSocket;
import com.obvovan.sdk.network.NetworkConnector;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Describes one office printer (MFC, laser, LED or inkjet) at an IP address, from what it answers
 * over SNMP: its DeviceQueryKey values and, from the Printer MIB, how it prints (the page
 * description languages it takes, its media types and input trays, its media paths and their
 * largest medium, its marking technology and colorants). Its IP address is its identifier.
 */
public class BrotherMFCNetworkConnectorDescriptor extends ConnectorDescriptor {
    private static final int SNMP_PORT = 161;
    private static final int TIMEOUT = 1000;
    private static final int TRY_COUNT = 3;
    /** The most rows read from one table column. */
    private static final int MAX_ROWS = 32;

    /** The object read for each DeviceQueryKey (WidiMac: the MAC of the Wi-Fi Direct interface). */
    private static final Map<String, String> QUERY_OIDS = new LinkedHashMap<>();
    static {
        QUERY_OIDS.put(DeviceQueryKey.ModelName, "1.3.6.1.2.1.25.3.2.1.3.1");
        QUERY_OIDS.put(DeviceQueryKey.InterfaceMacAddress, "1.3.6.1.2.1.2.2.1.6.1");
        QUERY_OIDS.put(DeviceQueryKey.WidiMac, "1.3.6.1.2.1.2.2.1.6.2");
        QUERY_OIDS.put(DeviceQueryKey.NodeName, "1.3.6.1.4.1.1240.2.3.4.1.1.0");
        QUERY_OIDS.put(DeviceQueryKey.SerialNumber, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
        QUERY_OIDS.put(DeviceQueryKey.Location, "1.3.6.1.2.1.1.6.0");
    }
    protected static final List<String> QUERY_KEYS = new ArrayList<>(QUERY_OIDS.keySet());

    // Printer MIB (RFC 3805), first printer device, first marker and media path.
    private static final String MARKER_TECHNOLOGY_OID = "1.3.6.1.2.1.43.10.2.1.2.1.1";
    private static final String MARKER_COLORANTS_OID = "1.3.6.1.2.1.43.10.2.1.6.1.1";
    private static final String MEDIA_SIZE_UNIT_OID = "1.3.6.1.2.1.43.13.4.1.3.1.1";
    private static final String MAX_MEDIA_FEED_OID = "1.3.6.1.2.1.43.13.4.1.5.1.1";
    private static final String MAX_MEDIA_CROSS_FEED_OID = "1.3.6.1.2.1.43.13.4.1.6.1.1";
    private static final String INTERPRETER_DESCRIPTIONS_OID = "1.3.6.1.2.1.43.15.1.1.5.1";
    private static final String MEDIA_PATH_TYPES_OID = "1.3.6.1.2.1.43.13.4.1.9.1";
    private static final String INPUT_NAMES_OID = "1.3.6.1.2.1.43.8.2.1.13.1";
    private static final String INPUT_MEDIA_TYPES_OID = "1.3.6.1.2.1.43.8.2.1.21.1";

    /** Sizes an office printer may take, each when it fits its largest medium. */
    private static final List<MediaSize> OFFICE_SIZES = Arrays.asList(MediaSize.A3, MediaSize.A4, MediaSize.A5,
            MediaSize.A6, MediaSize.B5, MediaSize.JISB4, MediaSize.JISB5, MediaSize.Letter, MediaSize.Legal,
            MediaSize.Ledger, MediaSize.Index4x6, MediaSize.PhotoL, MediaSize.Photo2L, MediaSize.Hagaki);

    private final String mIpAddress;
    private final List<String> mLanguages = new ArrayList<>();
    private final List<PrintMediaType> mMediaTypes = new ArrayList<>();
    private final PrintCapabilities mCapabilities = new PrintCapabilities();
    private PrinterModelType mModelType;

    /**
     * Reads every DeviceQueryKey value and the print capabilities from the printer at ipAddress.
     */
    public BrotherMFCNetworkConnectorDescriptor(String ipAddress) {
        this(ipAddress, QUERY_KEYS);
        if (getModelName() != null) {
            queryPrintCapabilities();
        }
    }

    /**
     * Reads only the values of the given DeviceQueryKeys (none when the printer does not answer
     * the first).
     */
    public BrotherMFCNetworkConnectorDescriptor(String ipAddress, List<String> keys) {
        mIpAddress = ipAddress;
        setValue(ipAddress, DeviceQueryKey.IpAddress);
        queryValues(keys);
    }

    /**
     * The page description languages the printer takes, by name ("PCL 6", "JPEG"): empty for a
     * device that prints nothing.
     */
    public List<String> getListOfProvidableJobSetting() {
        return mLanguages;
    }

    public List<PrintMediaType> getListOfAvailableMediaTypes() {
        return mMediaTypes;
    }

    @Override
    public String getDescriptorIdentifier() {
        return mIpAddress;
    }

    /**
     * Printing needs a page description language the SDK can make; DeviceStatus an answer.
     */
    @Override
    public boolean support(Function function) {
        if (function == Function.Print) {
            return getPrinterPDL() != null && getPrinterPDL() != PrinterPDL.PostScript;
        }
        return function == Function.DeviceStatus && getModelName() != null;
    }

    @Override
    public IConnector createConnector(CountrySpec countrySpec) {
        if (getModelName() == null) {
            return null;
        }
        Device device = new Device();
        device.modelName = getModelName();
        device.macaddress = getStringValue(DeviceQueryKey.InterfaceMacAddress);
        device.location = getStringValue(DeviceQueryKey.Location);
        Printer printer = new Printer();
        printer.modelType = mModelType;
        printer.printerPDL = getPrinterPDL();
        printer.capabilities = mCapabilities;
        device.printer = printer;
        return new NetworkConnector(mIpAddress, device);
    }

    /**
     * The language print data is made in: a JPEG language (turning pages itself when it duplexes),
     * else PCL for a monochrome printer, else PostScript; null when none of these.
     */
    private PrinterPDL getPrinterPDL() {
        String languages = String.join(",", mLanguages).toUpperCase(Locale.US);
        if (languages.contains("JPEG")) {
            return mCapabilities.duplices.contains(Duplex.FlipOnLongEdge)
                    ? PrinterPDL.BrotherCommonPDL_AutoPageFlip : PrinterPDL.BrotherCommonPDL_ManualPageFlip;
        }
        if (languages.contains("PCL") && !mCapabilities.colorTypes.contains(ColorProcessing.FullColor)) {
            return PrinterPDL.PCL_BrotherMonochrome;
        }
        if (languages.contains("SCRIPT")) {
            return PrinterPDL.PostScript;
        }
        return null;
    }

    protected void queryValues(List<String> keys) {
        if (keys.isEmpty()) {
            return;
        }
        SnmpClient client = open();
        try {
            for (String key : keys) {
                AsnObject value = get(client, QUERY_OIDS.get(key));
                if (value == null && key.equals(keys.get(0))) {
                    return;
                }
                if (value != null) {
                    setConnectorValue(key, value);
                }
            }
        } finally {
            close(client);
        }
    }

    protected void queryPrintCapabilities() {
        SnmpClient client = open();
        try {
            mLanguages.addAll(walk(client, INTERPRETER_DESCRIPTIONS_OID));
            for (String type : walk(client, INPUT_MEDIA_TYPES_OID)) {
                String name = type.toLowerCase(Locale.US);
                PrintMediaType mediaType = name.contains("photo") || name.contains("glossy") ? PrintMediaType.Photographic
                        : name.contains("inkjet") ? PrintMediaType.InkjetPaper : PrintMediaType.Plain;
                if (!mMediaTypes.contains(mediaType)) {
                    mMediaTypes.add(mediaType);
                }
            }
            mCapabilities.mediaTypes = mMediaTypes;
            for (String input : walk(client, INPUT_NAMES_OID)) {
                String name = input.toUpperCase(Locale.US).replace(" ", "");
                for (PaperFeedingTray tray : PaperFeedingTray.values()) {
                    if (name.equals(tray.brpclCommand) && !mCapabilities.paperFeedingTrays.contains(tray)) {
                        mCapabilities.paperFeedingTrays.add(tray);
                    }
                }
            }
            // Media path types: longEdgeBindingDuplex(3), shortEdgeBindingDuplex(4).
            List<String> pathTypes = walk(client, MEDIA_PATH_TYPES_OID);
            mCapabilities.duplices = pathTypes.contains("3") || pathTypes.contains("4")
                    ? BrotherDevicePresets.Duplices.DUPLEX_MODELS : Collections.singletonList(Duplex.Simplex);
            long colorants = getNumber(client, MARKER_COLORANTS_OID);
            mCapabilities.colorTypes = colorants > 1
                    ? BrotherDevicePresets.ColorTypes.COLOR_MODELS : BrotherDevicePresets.ColorTypes.MONOCHROME_MODELS;
            // Marker technology: electrophotographicLED(3), electrophotographicLaser(4) and
            // electrophotographicOther(5), inkjetAqueous(12), inkjetSolid(13), inkjetOther(14).
            long technology = getNumber(client, MARKER_TECHNOLOGY_OID);
            mModelType = technology == 3 ? PrinterModelType.PRINT_LED
                    : technology == 4 || technology == 5 ? PrinterModelType.PRINT_LASER
                    : technology >= 12 && technology <= 14 ? PrinterModelType.PRINT_INKJET : null;
            // Largest medium, in ten-thousandths of an inch(3) or micrometres(4).
            double unitsPerInch = getNumber(client, MEDIA_SIZE_UNIT_OID) == 3 ? 10000 : 25400;
            double feed = getNumber(client, MAX_MEDIA_FEED_OID) / unitsPerInch + 0.02;
            double crossFeed = getNumber(client, MAX_MEDIA_CROSS_FEED_OID) / unitsPerInch + 0.02;
            for (MediaSize size : OFFICE_SIZES) {
                if (size.width <= crossFeed && size.height <= feed) {
                    mCapabilities.paperSizes.add(size);
                }
            }
        } finally {
            close(client);
        }
    }

    private SnmpClient open() {
        SnmpClient client = new SnmpClient();
        try {
            client.bind(new BrDatagramSocket(InetAddress.getByName(mIpAddress), SNMP_PORT));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return client;
    }

    private static void close(SnmpClient client) {
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The value of oid, or null when the printer has none or does not answer. */
    private static AsnObject get(SnmpClient client, String oid) {
        SnmpRequest request = new SnmpRequest();
        request.addVarbind(oid);
        SnmpResult result = client.requestGet(request, TIMEOUT, TRY_COUNT);
        return result.state == SnmpResult.SnmpState.SuccessRequest && result.results.length > 0
                ? result.results[0].getValue() : null;
    }

    private static long getNumber(SnmpClient client, String oid) {
        AsnObject value = get(client, oid);
        return value instanceof AsnInteger ? ((AsnInteger) value).getValue() : 0;
    }

    /** The values of a table column, row by row (GETNEXT from the column's identifier). */
    private static List<String> walk(SnmpClient client, String column) {
        List<String> values = new ArrayList<>();
        AsnObjectId columnId = new AsnObjectId(column);
        String oid = column;
        while (values.size() < MAX_ROWS) {
            SnmpRequest request = new SnmpRequest();
            request.addVarbind(oid);
            SnmpResult result = client.requestGetNext(request, TIMEOUT, TRY_COUNT);
            if (result.state != SnmpResult.SnmpState.SuccessRequest || result.results.length == 0
                    || !result.results[0].getOid().startsWith(columnId)) {
                break;
            }
            oid = result.results[0].getOid().getValue();
            values.add(result.results[0].getValue().toString());
        }
        return values;
    }
}
