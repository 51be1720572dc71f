package com.obvovan.sdk.common;

import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;

import java.util.HashMap;
import java.util.Map;

/**
 * A device found by a discovery, before it is connected. It holds the values the device reported,
 * by DeviceQueryKey, and makes the connector that reaches it.
 */
public abstract class ConnectorDescriptor {
    private static final String VENDOR_NAME = "Brother";

    /**
     * Names of the values a descriptor can hold.
     */
    public static final class DeviceQueryKey {
        public static final String ModelName = "ModelName";
        public static final String IpAddress = "IpAddress";
        public static final String InterfaceMacAddress = "InterfaceMacAddress";
        public static final String WidiMac = "WidiMac";
        public static final String NodeName = "NodeName";
        public static final String SerialNumber = "SerialNumber";
        public static final String Location = "Location";

        private DeviceQueryKey() {
        }
    }

    /**
     * What a device can do.
     */
    public enum Function {
        Print,
        Scan,
        Fax,
        Phoenix,
        DeviceStatus
    }

    private final Map<String, AsnObject> mValues = new HashMap<>();

    /**
     * @return the connector to the device, or null when the device cannot be used
     */
    public abstract IConnector createConnector(CountrySpec countrySpec);

    public abstract boolean support(Function function);

    /** What tells this device apart from others found by the same discovery. */
    public abstract String getDescriptorIdentifier();

    public String getModelName() {
        return getStringValue(DeviceQueryKey.ModelName);
    }

    /**
     * The maker, as it is written before the model in model names. Descriptors that learn the
     * maker from the device itself override this.
     */
    public String getVendorName() {
        return VENDOR_NAME;
    }

    /**
     * The value held under key as text, or null when there is none.
     */
    public String getStringValue(String key) {
        AsnObject value = getConnectorValue(key);
        return value == null ? null : value.toString();
    }

    /**
     * Holds value as the text under key.
     */
    public void setValue(String value, String key) {
        setConnectorValue(key, new AsnOctets(value));
    }

    protected void setConnectorValue(String key, AsnObject value) {
        mValues.put(key, value);
    }

    protected AsnObject getConnectorValue(String key) {
        return mValues.get(key);
    }
}
