package com.obvovan.sdk.network;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.socket.ISocket;
import com.obvovan.sdk.common.socket.ISocketConnector;
import com.obvovan.sdk.common.socket.SocketClient;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Network connector for one office printer (MFC, laser, LED or inkjet): sockets are opened by IP
 * address, and its device carries what the printer reported (model, MAC address, printer kind,
 * page description language and capabilities).
 */
public class NetworkConnector implements ISocketConnector {
	private static final long serialVersionUID = 1L;

	private Device mDevice;
	private String mIpAddress;

	public NetworkConnector(String ipAddress, Device device) {
		mIpAddress = ipAddress;
		mDevice = device;
	}

	@Override
	public ISocket createConnectionSocket(SocketClient socketClient) {
		BrSocket socket = null;
		BrDatagramSocket datagramSocket = null;
		// Each socket type maps to a fixed port with a 10-second read timeout. An unknown type, an
		// unresolvable host or an I/O failure yields null instead of an exception.
		try {
			switch (socketClient.getType()) {
				case LPR:
					socket = new BrSocket(InetAddress
							.getByName(mIpAddress), 515);
					socket.setSoTimeout(10000);
					return socket;
				case Port9100:
					socket = new BrSocket(InetAddress
							.getByName(mIpAddress), 9100);
					socket.setSoTimeout(10000);
					return socket;
				case ScanCommand:
					socket = new BrSocket(InetAddress
							.getByName(mIpAddress), 54921);
					socket.setSoTimeout(10000);
					return socket;
				case SNMP:
					datagramSocket = new BrDatagramSocket(InetAddress
							.getByName(mIpAddress), 161);
					datagramSocket.setSoTimeout(10000);
					return datagramSocket;
				default: {
					return null;
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object getConnectorIdentifier() {
		return mIpAddress;
	}

	@Override
	public Device getDevice() {
		return mDevice;
	}

	@Override
	public Job.JobState submit(Job job) {
		// A job that cannot bind to this connector is never committed.
		if (job.bind(this)) {
			return job.commit();
		} else {
			return Job.JobState.ErrorJobConnectionFailure;
		}
	}

	@Override
	public IUnknown queryInterface(String name) {
		if ("IUnknown".equals(name) || "ISocketConnector".equals(name)) {
			return this;
		}
		return null;
	}

	/**
	 * True while the printer at the IP address answers with the MAC address of this device.
	 */
	@Override
	public boolean validate() {
		String macAddress = new BrotherMFCNetworkConnectorDescriptor(mIpAddress,
				Collections.singletonList(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress))
				.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress);
		return macAddress != null && macAddress.equals(mDevice.macaddress);
	}
}
