/*
 * Connects to one QL printer by IP address. createConnectionSocket opens the socket a SocketClient
 * asks for, submit binds and commits jobs, and queryInterface hands out this same object as a
 * socket connector or as a QL printer. The QL printer given on creation is returned both by
 * getQLPrinter and by getDevice. validate checks that the printer can still be reached by looking
 * for the stored MAC address among printers of the same model found on the network.
 */
package com.obvovan.sdk.network;

import com.obvovan.ptouch.sdk.NetPrinter;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.socket.ISocket;
import com.obvovan.sdk.common.socket.ISocketConnector;
import com.obvovan.sdk.common.socket.SocketClient;
import com.obvovan.sdk.esprint.IQLPrinter;
import com.obvovan.sdk.esprint.QLPrinter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Network connector for one QL printer: sockets are opened by IP address, while validate() matches
 * the MAC address against printers found on the network.
 */
public class QLSeriesNetConnector implements ISocketConnector, IQLPrinter {

	private QLPrinter mDevice;
	private String mIpAddress;
	private String mMacAddress;

	/**
	 * The MAC address is kept apart from the device, and validate compares against this copy.
	 */
	public QLSeriesNetConnector(String ipAddress, String macadress, QLPrinter device) {
		mMacAddress = macadress;
		mDevice = device;
		mIpAddress = ipAddress;
	}

	@Override
	public QLPrinter getQLPrinter() {

		return mDevice;
	}

	@Override
	public ISocket createConnectionSocket(SocketClient socketClient) {
		BrSocket socket = null;
		BrDatagramSocket datagramSocket = null;
		// Each kind maps to a fixed port with a 10-second read timeout. The TCP sockets connect
		// while they are built, so an unreachable printer fails here. An unknown kind returns null
		// from the switch, and an unresolvable host or other I/O failure is printed and also ends
		// in null rather than an exception.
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

	public String getMacAddress() {
		return mMacAddress;
	}

	@Override
	public Job.JobState submit(Job job) {
		// A job that fails to bind to this connector is never committed and reports a connection
		// failure.
		if (job.bind(this)) {
			return job.commit();
		} else {
			return Job.JobState.ErrorJobConnectionFailure;
		}
	}

	@Override
	public IUnknown queryInterface(String name) {
		if ("IUnknown".equals(name) || "ISocketConnector".equals(name)
				|| "IQLPrinter".equals(name)) {
			return this;
		}
		return null;
	}

	/**
	 * The first found printer whose MAC address equals the stored one gives true. A null or empty
	 * result, or no match, gives false.
	 */
	public boolean validate() {
		// Find a printer of this model with the specified MAC address
		Printer bpPrinter = new Printer();
		NetPrinter[] netPrinters = bpPrinter.getNetPrinters(mDevice.modelName);

		if (null != netPrinters && netPrinters.length > 0) {
			for (NetPrinter tmpPrinter : netPrinters) {
				String macaddress = tmpPrinter.macAddress;
				if (mMacAddress.equals(macaddress)) {
					// macaddress is OK
					return true;
				}
			}
		}
		return false;
	}

}
