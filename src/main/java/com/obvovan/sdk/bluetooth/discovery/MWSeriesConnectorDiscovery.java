/*
 * Turns the adapter's paired devices into MWSeriesConnectorDescriptor objects, either once through
 * discover or repeatedly on one background thread through startDiscover. The background task
 * rereads the bonded set every second and passes each named device to the listener until it is
 * cancelled. stopDiscover cancels and clears the task so a later start can run a new one.
 * clearDiscover cancels the task and shuts the executor down.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.util.Tool;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MWSeriesConnectorDiscovery extends ConnectorManager 
{
	private BluetoothAdapter mAdapter = null;
	private ExecutorService  mExecutor = null;
	private BluetoothConnectorDiscoveryTask mDiscovery = null;

	/**
	 * This is the number of milliseconds clearDiscover waits for the task to end before forcing
	 * shutdown.
	 */
	private static final int EXECUTOR_AWAIT_TIME = 1000;
	
	public MWSeriesConnectorDiscovery(BluetoothAdapter adapter) throws InvalidParameterException
	{
		if(adapter == null || adapter.isEnabled() == false)
			throw new InvalidParameterException();
		
		mAdapter = adapter;
		mExecutor = Executors.newSingleThreadExecutor();
	}

	
	private MWSeriesConnectorDescriptor createBluetoothConnectorDescriptor(BluetoothDevice device)
	{
		MWSeriesConnectorDescriptor connectorDescriptor = new MWSeriesConnectorDescriptor(device);
		return connectorDescriptor;
	}
	
	@Override
	public List<ConnectorDescriptor> discover() 
	{
		List<ConnectorDescriptor> connectorDescriptorList = new ArrayList<ConnectorDescriptor>();
		ConnectorDescriptor connectorDescriptor = null;
		
		for(BluetoothDevice device : Tool.emptyIfNull(mAdapter.getBondedDevices()))
		{
			connectorDescriptor = createBluetoothConnectorDescriptor(device);
			// contains relies on the descriptor's address-based equals, so each address is listed
			// once. Unlike the background task, this list keeps unnamed devices.
			if(!connectorDescriptorList.contains(connectorDescriptor))
			{
				connectorDescriptorList.add(connectorDescriptor);
			}
		}
		
		return connectorDescriptorList;
	}

	@Override
	public void startDiscover(OnDiscoverConnectorListener listener) 
	{
		// While a task exists, a repeat call is ignored, and so is its listener.
		if(mDiscovery == null)
		{
			mDiscovery = new BluetoothConnectorDiscoveryTask(listener);
			mExecutor.execute(mDiscovery);
		}
	}

	@Override
	public void stopDiscover() 
	{
		if(mDiscovery != null)
		{
			// The flag is read only between passes, so the listener can still receive one pass of
			// calls after this returns.
			mDiscovery.cancel();
			mDiscovery = null;
		}
	}
	
	public void clearDiscover()
	{
		if(mDiscovery != null)
		{
			mDiscovery.cancel();
		}

		mExecutor.shutdown();
		
		try
		{
			// shutdownNow interrupts the sleeping thread. The interrupt is only printed, but the
			// cancel flag set above then ends the loop.
			if (!mExecutor.awaitTermination(EXECUTOR_AWAIT_TIME, TimeUnit.MILLISECONDS))
			{
				mExecutor.shutdownNow();
			}
		}
		catch(Exception e)
		{
			mExecutor.shutdownNow();
		}
	}

	public class BluetoothConnectorDiscoveryTask implements Runnable 
	{
		private OnDiscoverConnectorListener mListener = null;
		/**
		 * The field is volatile so the executor thread sees a cancel made on the caller's thread.
		 */
		private volatile boolean mCancel = false;
		
		public BluetoothConnectorDiscoveryTask(OnDiscoverConnectorListener listener)
		{
			mListener = listener;
		}
		
		public void cancel()
		{
			mCancel = true;
		}
		
		@Override
		public void run() 
		{
			ConnectorDescriptor descriptor = null;
		
			while(!mCancel)
			{
				for(BluetoothDevice device : Tool.emptyIfNull(mAdapter.getBondedDevices()))
				{
					if(device.getName() == null)
						continue;
					

					descriptor = createBluetoothConnectorDescriptor(device);
					if(mListener != null)
					{
						// This runs on the executor thread and reports the same device again on
						// every pass, so removing duplicates is left to the listener.
						mListener.onDiscover(descriptor);
					}
				}
					
				try 
				{
					Thread.sleep(1000);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
}
