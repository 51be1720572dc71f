/*
 * Describes one paired Bluetooth device as a print-only connector keyed by its hardware address.
 * The constructor stores the device name as the ModelName value. getModelName reads it back, and
 * createConnector uses it to resolve a model and build a printer connector. Equality and hash code
 * depend only on the address, so descriptor lists drop repeated devices.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.QLSeriesConnector;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.esprint.QLModel;
import com.obvovan.sdk.esprint.QLPrinter;

public class QLSeriesConnectorDescriptor extends ConnectorDescriptor {
    private BluetoothDevice mBluetoothDevice;

    public QLSeriesConnectorDescriptor(BluetoothDevice device) {
        mBluetoothDevice = device;
        // An unnamed device stores no ModelName value.
        if (null != device.getName()) {
            setConnectorValue(DeviceQueryKey.ModelName, new AsnOctets(device.getName()));
        }
    }

    @Override
    public String getDescriptorIdentifier() {
        return mBluetoothDevice.getAddress();
    }

    @Override
    public boolean support(Function function) {
        return Function.Print == function;
    }

    @Override
    public IConnector createConnector(CountrySpec spec) {
        String modelName = getModelName();
        QLModel model = QLModel.from(modelName);
        // When the name maps to no known model, no connector is built and the caller gets null.
        if (model == QLModel.Undefined) {
            return null;
        } else {
            String address = mBluetoothDevice.getAddress();
            QLPrinter printer = new QLPrinter(modelName, model);
            printer.macaddress = address;

            return new QLSeriesConnector(address, printer);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        QLSeriesConnectorDescriptor other = (QLSeriesConnectorDescriptor)obj;
        // Two descriptors with no device are equal; otherwise the addresses are compared, which
        // keeps this consistent with hashCode.
        if (mBluetoothDevice == null) {
            return other.mBluetoothDevice == null;
        }

        return mBluetoothDevice.getAddress().equals(other.mBluetoothDevice.getAddress());
    }

    @Override
    public int hashCode() {
        // The hash is 0 when the device or its address is null, so such descriptors share one
        // bucket.
        int result = 0;
        if (mBluetoothDevice != null) {
            String address = mBluetoothDevice.getAddress();
            if (address != null) {
                result = address.hashCode();
            }
        }

        return result;
    }

    @Override
    public String getModelName() {
        String modelName = null;
        AsnObject object = getConnectorValue(DeviceQueryKey.ModelName);
        // Gives null when the stored value is missing or is not an AsnOctets.
        if (object instanceof AsnOctets) {
            modelName = ((AsnOctets)object).getValue();
        }

        return modelName;
    }
}
