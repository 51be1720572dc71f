/*
 * Holds what is known of one PJ printer on the network (model name, MAC and IP address, node name,
 * serial number and location) and turns it into a PJSeriesNetConnector. The values are either
 * passed in directly, as PJSeriesNetConnectorDiscovery does, or read from the Printer class for
 * one IP address. getStringValue answers device query keys from these fields, and createConnector
 * builds a connector only for a recognised PJ model.
 */
package com.obvovan.sdk.network.discovery;

import com.obvovan.ptouch.sdk.NetPrinter;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.esprint.PJModel;
import com.obvovan.sdk.esprint.PJPrinter;
import com.obvovan.sdk.network.PJSeriesNetConnector;

/**
 * Describes one PJ-series printer found on the network. Its IP address serves as the identifier.
 */
public class PJSeriesNetConnectorDescriptor extends ConnectorDescriptor {

    private String mModelName;
    private String mMacAddress;
    private String mIpAddress;

    private String mNodeName;
    private String mSeriNo;
    private String mLocation;

    public PJSeriesNetConnectorDescriptor(String modelName, String macAddress, String ipAddress,
                                          String nodeName, String serialNumber, String locaction) {
        mModelName = modelName;
        mMacAddress = macAddress;
        mIpAddress = ipAddress;
        mNodeName = nodeName;
        mSeriNo = serialNumber;
        mLocation = locaction;
    }

    /**
     * Constructor of PJSeriesNetConnectorDescriptor
     *
     * @param identifier an ip address of a target device to search
     */
    public PJSeriesNetConnectorDescriptor(String identifier) {
        // The Printer class is given a newly made PrinterInfo and asked for the entry at this
        // address. All six fields are copied from that entry, so the stored IP address is the one
        // the entry reports.
        Printer dummy = new Printer();
        PrinterInfo printInfo = new PrinterInfo();
        dummy.setPrinterInfo(printInfo);
        NetPrinter targets = dummy.getNetPrinterInfo(identifier);

        mModelName = targets.modelName;
        mIpAddress = targets.ipAddress;
        mMacAddress = targets.macAddress;
        mNodeName = targets.nodeName;
        mSeriNo = targets.serNo;
        mLocation = targets.location;
    }

    @Override
    public boolean support(Function function) {
        // Only printing is offered; every other function gives false.
        return function.equals(Function.Print);
    }

    @Override
    public String getModelName() {
        return mModelName;
    }

    /**
     * The country spec is not read. The MAC address is set on the PJ printer and also passed to
     * the connector, so both of them carry it.
     */
    @Override
    public IConnector createConnector(CountrySpec countrySpec) {


        String modelName = mModelName;
        String macAddress = mMacAddress;
        String ipAddress = mIpAddress;
        // The model name resolves the PJ model. Undefined means the model is not recognised, and
        // then null is returned instead of a connector.
        PJModel pjModel = PJModel.from(null, null, modelName);

        if (pjModel != PJModel.Undefined) {
            PJPrinter pjPrinter = new PJPrinter(modelName, pjModel);
            pjPrinter.macaddress = macAddress;
            // The printer is marked as a PJ mobile model before it is attached, so code reading
            // pjPrinter.printer sees that kind.
            com.obvovan.sdk.common.device.printer.Printer printer = new com.obvovan.sdk.common.device.printer.Printer();
            // Marks the common printer object as a PJ mobile printer before it is attached to the
            // PJ printer.
            printer.modelType = PrinterModelType.PRINT_MOBILE_PJ;
            pjPrinter.printer = printer;
            // The connector keeps the IP address for opening sockets and the MAC address for
            // validate.
            PJSeriesNetConnector connector = new PJSeriesNetConnector(ipAddress, macAddress, pjPrinter);
            return connector;
        }


        return null;
    }

    @Override
    public String getDescriptorIdentifier() {
        return mIpAddress;
    }

    @Override
    public String getStringValue(String key) {

        // Keys are compared with equals on the given key, so a null key throws
        // NullPointerException.
        if (key.equals(DeviceQueryKey.ModelName)) {
            return mModelName;
        }
        if (key.equals(DeviceQueryKey.IpAddress)) {
            return mIpAddress;
        }
        if (key.equals(DeviceQueryKey.InterfaceMacAddress)) {
            return mMacAddress;
        }

        if (key.equals(DeviceQueryKey.NodeName)) {
            return mNodeName;
        }

        if (key.equals(ConnectorDescriptor.DeviceQueryKey.SerialNumber)) {
            return mSeriNo;
        }

        if (key.equals(ConnectorDescriptor.DeviceQueryKey.Location)) {
            return mLocation;
        }
        // The WidiMac key answers with the same interface MAC address as InterfaceMacAddress.
        if (key.equals(ConnectorDescriptor.DeviceQueryKey.WidiMac)) {
            return mMacAddress;
        }
        // Any other key gives the fixed text UNKNOWN. A known key whose field was never filled
        // gives null instead.
        return "UNKNOWN";
    }
}
