/*
 * Describes one paired Bluetooth device as a print-only connector identified by its hardware
 * address. The constructor copies the device name into the ModelName value. createConnector reads
 * the name back through getModelName and resolves the model from the adapter, the device and that
 * name together, which is why the adapter is kept with the device. Equality and hash code use only
 * the address, so discovery lists drop repeated devices.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.RJSeriesConnector;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.esprint.RJModel;
import com.obvovan.sdk.esprint.RJPrinter;

public class RJSeriesConnectorDescriptor extends ConnectorDescriptor {
    private BluetoothDevice mBluetoothDevice;
    private BluetoothAdapter mBluetoothAdapter;

    public RJSeriesConnectorDescriptor(BluetoothAdapter adapter, BluetoothDevice device) {
        mBluetoothAdapter = adapter;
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
        RJModel model = RJModel.from(mBluetoothAdapter, mBluetoothDevice, modelName);
        // When no known model matches, createConnector builds nothing and returns null, which
        // callers must handle.
        if (model == RJModel.Undefined) {
            return null;
        } else {
            String address = mBluetoothDevice.getAddress();
            RJPrinter printer = new RJPrinter(modelName, model);
            printer.macaddress = address;

            return new RJSeriesConnector(address, printer);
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

        RJSeriesConnectorDescriptor other = (RJSeriesConnectorDescriptor)obj;
        // Two descriptors with no device are equal; otherwise the addresses are compared, which
        // keeps this consistent with hashCode.
        if (mBluetoothDevice == null) {
            return other.mBluetoothDevice == null;
        }

        return mBluetoothDevice.getAddress().equals(other.mBluetoothDevice.getAddress());
    }

    @Override
    public int hashCode() {
        // The hash is 0 when the device or its address is null.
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
