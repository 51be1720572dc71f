/*
 * Wraps one paired Bluetooth device as a ConnectorDescriptor identified by its address, like the
 * MW descriptor, but it also keeps the adapter. createConnector passes the adapter, the device and
 * the model name to PJModel.from. It builds a PJPrinter and a PJSeriesConnector only when the
 * model is not Undefined and returns null otherwise. equals and hashCode both rest on the address.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.esprint.PJModel;
import com.obvovan.sdk.esprint.PJPrinter;

public class PJSeriesConnectorDescriptor extends ConnectorDescriptor 
{
	private BluetoothDevice mBluetoothDevice = null;
	/**
	 * The adapter is kept only so that createConnector can pass it to PJModel.from.
	 */
	private BluetoothAdapter  mBluetoothAdapter   = null;
	
	public PJSeriesConnectorDescriptor(BluetoothAdapter adapter, BluetoothDevice device)
	{
		mBluetoothAdapter  = adapter;
		mBluetoothDevice = device;
		
		// A null device name leaves ModelName unset, which makes getModelName fall back to a fixed
		// name.
		if(mBluetoothDevice.getName() != null)
			setConnectorValue(DeviceQueryKey.ModelName, new AsnOctets(mBluetoothDevice.getName()));
		
	}
	@Override
	public boolean support(Function function) 
	{
		if(function == Function.Print)
			return true;
		
		return false;
	}
	
	@Override
	public IConnector createConnector(CountrySpec spec) 
	{
		IConnector connector = null;
		
		String modelName = getModelName();
		PJModel model = PJModel.from(mBluetoothAdapter, mBluetoothDevice, modelName);
		String macaddress = null;
		// A result of PJModel.Undefined leaves the connector null, so callers must check for null.
		if(model != PJModel.Undefined)
		{
			macaddress = mBluetoothDevice.getAddress();
			PJPrinter device = new PJPrinter(modelName, model);
			device.macaddress = macaddress;
			connector = new PJSeriesConnector(macaddress, device);
		}
		
		return connector;
	}

	@Override
	public String getDescriptorIdentifier() 
	{
		return mBluetoothDevice.getAddress();
	}

	@Override
	public String getModelName() 
	{
		AsnObject obj = getConnectorValue(DeviceQueryKey.ModelName);
		// Unlike the MW descriptor, a missing name yields "PocketJet" instead of null, so
		// PJModel.from receives that fixed name.
		if( obj instanceof AsnOctets)
			return ((AsnOctets) obj).getValue();
		else
			return "PocketJet";
	}

	@Override
	public int hashCode() {
		int result = 0;
		if (mBluetoothDevice != null)
		{
			String address = mBluetoothDevice.getAddress();
			if (address != null)
				result = address.hashCode();
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PJSeriesConnectorDescriptor other = (PJSeriesConnectorDescriptor) obj;
		// Two descriptors are equal when they share the class and the device address; two null
		// devices also count as equal.
		if (mBluetoothDevice == null) 
		{
			if (other.mBluetoothDevice != null)
				return false;
		} 
		else if (!mBluetoothDevice.getAddress().equals(
				other.mBluetoothDevice.getAddress()))
			return false;
		return true;
	}
}
