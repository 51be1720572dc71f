/*
 * Opens a classic Bluetooth RFCOMM link to a bonded printer and moves bytes over it with timed
 * worker threads. open() finds the bonded device whose address matches the setting, creates a
 * socket, connects, and then obtains the output and input streams, stopping at the first step that
 * fails. openNoMacAddress takes the device directly instead of looking it up. send and receive
 * hand a SendThread or ReceiveThread to the base class's countTimer, and timeout() closes the
 * streams so that a blocked thread can return. Failures are reported through the shared
 * mStatus.errorCode: some steps overwrite it, while others keep an error that was already
 * recorded.
 */
package com.obvovan.ptouch.sdk.connection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;
import com.obvovan.sdk.lmprinter.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth Connection (Classic)
 *
 */
@TargetApi(5)
public class BluetoothConnection extends BaseConnect {


	//--- maximum bytes written per chunk when sending data
	private static final int WRITE_SIZE_MAX_DEF = 1000 ;

	//---Bluetooth
	// for connect to Bluetooth printer
	private BluetoothSocket mBluetoothSocket;
	/**
	 * Each instance holds its own socket, setting and pair of streams.
	 */
	private BluetoothConnectionSetting mSocket;
	/**
	 * Both the secure and the insecure socket paths in prepareConnection use this same service
	 * record.
	 */
	private static final UUID MY_UUID = UUID.fromString(
			"00001101-0000-1000-8000-00805f9b34fb");                                   //Serial Port Service ID
	/**
	 * Set by getPrinterDevice or by openNoMacAddress. prepareConnection and
	 * shouldWaitAfterConnection dereference it, so one of those two must run first.
	 */
	private BluetoothDevice mPrinterDevice;				// Bluetooth device
	private InputStream  mInStream;						// input stream from printer
	private OutputStream mOutStream;						// output stream to printer

	//--------------------------------------------------
	//          Initialize
	//--------------------------------------------------
	/**
	 * Constructor
	 *
	 * @param bluetoothConnectionSetting
	 * @param status
	 * @param timeout
	 */
	public BluetoothConnection(BluetoothConnectionSetting bluetoothConnectionSetting, PrinterStatus status, TimeoutSetting timeout) {
		// The base class keeps status and timeout as mStatus and mTimeout, and every step below
		// reads or writes them.
		super( status, timeout);
		mSocket = bluetoothConnectionSetting;		// set connection setting
		// Starting at zero means getReceivedSize reports 0 before any receive has run.
		receivedSize = 0;					// initialize received size

	}

	//--------------------------------------------------
	//          Close Connection
	//--------------------------------------------------
	/**
	 * Close connection
	 *
	 * @return true:success false:error
	 */
	private boolean closeConnection() {
		Logger.f_d("Brother Print SDK", "closeConnection start");

		// The END message at the bottom is sent even when a close fails, so listeners always see a
		// matching pair.
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);	// send message Close start

		// result becomes true only after the input stream closes or is skipped, and any later
		// failure sets it back to false. So true means all three closes succeeded or were not
		// needed.
		boolean result = false;

		//---InputStream Close
		try {
			if (mEnabledInStream) {
				Logger.f_d("Brother Print SDK", "mInStream close");
				mInStream.close();						// Close InputStream
				mInStream = null;
				mEnabledInStream = false;
			}
			result = true;

		} catch (IOException e) {				// IOException
			// Only ERROR_NONE is replaced, so an error from an earlier step stays as the reported
			// cause.
			if( mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE ) {
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			}
			Log.e( "Brother Print SDK", "InputStream is caught in close method." );
			result = false;
		}

		//---OutputStream Close
		try {
			if (mEnabledOutStream) {
				Logger.f_d("Brother Print SDK", "mOutStream close");
				mOutStream.close();						// Close OutputStream
				mEnabledOutStream = false;
				mOutStream = null;
			}

		} catch (IOException e) {				// IOException
			if( mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE ) {
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			}
			Log.e( "Brother Print SDK", "OutputStream is caught in close method." );
			result = false;
		}

		//---BluetoothSocket Close
		try {
			// The socket is closed after its streams. The null check covers a connection that
			// failed before prepareConnection created a socket.
			if (mBluetoothSocket != null) {
				Logger.f_d("Brother Print SDK", "mBluetoothSocket close");
				mBluetoothSocket.close();			// Close bluetoothSocket
				mBluetoothSocket = null;
			}

		} catch (IOException e) {				// IOException
			if( mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE ) {
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			}
			Log.e( "Brother Print SDK", "IOException is caught in close method." );
			result = false;
		}
		// This is cleared even when a close failed, so the next open() builds a fresh connection
		// instead of returning early.
		mIsConnected = false;

		//---Close Wait
		try {
			// With an error recorded the wait is a fixed 3000 ms; otherwise it is
			// mTimeout.closeWaitMSec. An interrupt only cuts the wait short, and result is still
			// returned.
			if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				Thread.sleep(mTimeout.closeWaitMSec);				//Close wait
			} else {
				Thread.sleep(3000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		//---Set message
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);		// send message Close end
		return result;
	}


	//--------------------------------------------------
	//          PrinterDevice
	//--------------------------------------------------
	/**
	 * Get PrinterDevice
	 *
	 * @return true:success　false:error
	 */
	private boolean getPrinterDevice() {
		BluetoothAdapter bluetoothAdapter = BluetoothConnectionSetting.getBluetoothAdapter();

		// The address comparison uses equals, so it is case-sensitive: the setting's address must
		// match the letter case that getAddress() returns.
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		BluetoothDevice device;
		// If there are no bonded devices, or the address is empty, control reaches the final check
		// below without a match.
		if (pairedDevices.size() > 0) { // if there are paired devices
			if (!mSocket.macAddress.equalsIgnoreCase("")) {
				Iterator<BluetoothDevice> it = pairedDevices.iterator();
				while (it.hasNext()) { // Loop through paired devices
					device = it.next();
					if (device.getAddress().equals(mSocket.macAddress)) {
						mPrinterDevice = device;
						return true;
					}
				}
				// The address was given but no bonded device matched it, so the not-found code
				// overwrites any earlier error here.
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;	// set error code
			} else {
				if (!mSocket.macAddress.equalsIgnoreCase("")) {
					Iterator<BluetoothDevice> it = pairedDevices.iterator();
					while (it.hasNext()) {
						device = it.next();
						if (device.getAddress().equals(mSocket.macAddress)) {
							mPrinterDevice = device;
							return true;
						}
					}
				}
			}
		}

		// For example, an empty address with three bonded devices returns false with the not-found
		// code, unless another error was already recorded.
		if( mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE ) {
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		}
		return false;
	}

	//--------------------------------------------------
	//          Get Stream
	//--------------------------------------------------
	/**
	 * get Stream
	 *
	 * @return true:success false:failure.
	 */
	private boolean getStream() {
		//---Wait
		try {
			// Devices whose names match the list in shouldWaitAfterConnection get a pause of
			// mTimeout.connectionWaitMSec before their streams are fetched. An interrupted sleep
			// is only logged, and setup continues.
			if (shouldWaitAfterConnection()) {
				Thread.sleep(mTimeout.connectionWaitMSec);
			}
		} catch (InterruptedException e) {
			Log.e( "Brother Print SDK", "IOException is caught in getOutputStream method method." );
		}

		//---get Stream
		try {
			// The output stream is fetched first. If fetching the input stream then fails, the
			// output stream stays flagged as enabled, and closeConnection closes it.
			mOutStream = mBluetoothSocket.getOutputStream();
			mEnabledOutStream = true;
		} catch (IOException e) {				// IOException
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
			Log.e( "Brother Print SDK", "IOException is caught in getOutputStream method method." );
			return false;
		}

		try {
			mInStream  = mBluetoothSocket.getInputStream();
			mEnabledInStream = true;
		} catch (IOException e) {				// IOException
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
			Log.e( "Brother Print SDK", "IOException is caught in getInputStream method method." );
			return false;
		}

		// Send done message
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);

		// open and openNoMacAddress set this flag again on success; either way, it is true only
		// after both streams exist.
		mIsConnected = true;			// flag set
		return true;
	}


	//--------------------------------------------------
	//          prepareConnection
	//--------------------------------------------------
	/**
	 * Create Socket
	 *
	 * @return true:success false:failure
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private boolean prepareConnection() {
		//---Set Value
		mInStream = null;								// Set Value
		// Clearing the streams and flags means closeConnection and timeout will not touch streams
		// left from an earlier connection.
		mOutStream = null;								//

		mEnabledInStream = false;						// flag set
		mEnabledOutStream = false;						// flag set

		//---create Socket
		try {
			// Three models get a socket that needs no authenticated or encrypted link, and every
			// other model gets the secure one. Discovery is cancelled after the socket is created,
			// so connect() in startConnection does not run during a scan.
			if( Printer.getUserPrinterInfo().printerModel != PrinterInfo.Model.PT_P300BT &&
					Printer.getUserPrinterInfo().printerModel != PrinterInfo.Model.PT_P710BT &&
					Printer.getUserPrinterInfo().printerModel != PrinterInfo.Model.PT_P715eBT ) {
				mBluetoothSocket = mPrinterDevice.createRfcommSocketToServiceRecord(MY_UUID);
			} else {
				mBluetoothSocket = mPrinterDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
			}
		} catch (IOException e) {				// IOException
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CREATE_SOCKET_FAILED;
			Log.e( "Brother Print SDK", "IOException is caught in createRfcommSocketToServiceRecord method." );
			return false;
		}
		// Cancel discovery
		BluetoothConnectionSetting.getBluetoothAdapter().cancelDiscovery();

		return true;
	}

	/**
	 * getName() needs the Bluetooth permission, and this annotation only hides the lint check, so
	 * the caller must already hold the permission.
	 */
	@SuppressLint("MissingPermission")
	private boolean shouldWaitAfterConnection()
	{
		String deviceName = mPrinterDevice.getName();
		// Entries are matched with contains, so a short family string matches any device name that
		// includes it, wherever it appears.
		if( deviceName.contains("MW-140BT") ||
				deviceName.contains("MW-145BT") ||
				deviceName.contains("MW-260") ||
				deviceName.contains("MW-145MFi") ||
				deviceName.contains("MW-260MFi") ||
				deviceName.contains("PJ-5") ||
				deviceName.contains("PJ-6") ||
				deviceName.contains("PJ-7") ||
				deviceName.contains("TD-2020") ||
				deviceName.contains("TD-2120N") ||
				deviceName.contains("TD-2130N") ||
				deviceName.contains("TD-4100N") ||
				deviceName.contains("TD-4000N") ||
				deviceName.contains("QL-5") ||
				deviceName.contains("QL-6") ||
				deviceName.contains("QL-7") ||
				deviceName.contains("PT-P300BT") ||
				deviceName.contains("PT-E550W") ||
				deviceName.contains("PT-P750W")) {
			return true;
		} else {
			return false;
		}
	}


	//--------------------------------------------------
	//          Start Connection
	//--------------------------------------------------
	/**
	 *
	 * @return true:Success false:ERROR
	 */
	private boolean startConnection() {

		//---send message (Start Connect)
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);

		//---connect
		try {
			// connect() blocks the calling thread until the link is up or fails, and no timeout
			// from mTimeout is applied here.
			mBluetoothSocket.connect();
		} catch (IOException e) {
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
			Log.e( "Brother Print SDK", "IOException is caught in connect method." );
			Log.e( "Brother Print SDK", e.getMessage() );
			return false;
		}
		return true;
	}

	//--------------------------------------------------
	//          Close
	//--------------------------------------------------
	/**
	 * Close
	 *
	 * @return true:success false:failure
	 */
	@Override
	public boolean close() {
		// In multi mode with a live link, close is a no-op so that later jobs can reuse the
		// connection. timeout() clears mIsMulti, so a close after a timeout does tear the link
		// down.
		if (mIsMulti && mIsConnected) {
			return true;
		} else {
			return closeConnection();
		}
	}

	//--------------------------------------------------
	//          GetReceivedSize
	//--------------------------------------------------
	/**
	 * Received Size
	 *
	 * @return received size
	 */
	@Override
	public int getReceivedSize() {
		// This is -1 after a failed receive; otherwise it is the number of bytes the last
		// ReceiveThread stored.
		return receivedSize;
	}

	//--------------------------------------------------
	//          Open
	//--------------------------------------------------
	/**
	 * Connect Bluetooth
	 *
	 * @return true:success false:failure
	 */
	@Override
	public boolean open() {
		// A link that is already open is reused without checking that it leads to the device in
		// the current setting.
		if (mIsConnected) {
			return true;
		} else if (getPrinterDevice()	// get Printer
				&& !Printer.isCancel()) {		// printing cancel ?
			// Printer.isCancel() is checked after the device lookup and after socket creation. A
			// cancel at either point returns false without connecting, and any socket already
			// created is left for closeConnection.
			if (prepareConnection()			// prepare Connection
					&& !Printer.isCancel()			// printing cancel ?
					) {
				// If connect fails, the socket stays open and the method returns false;
				// closeConnection releases it later.
				if( startConnection() ) {// start Connecting
					boolean ret = getStream();		// get Stream
					if( ret ) {
						mIsConnected = true;
					}
					return ret;
				}
			}
		}
		return false;
	}

	/**
	 * This skips the bonded-device lookup and address matching entirely, so bluetoothDevice must
	 * be non-null and reachable. Cancellation is checked only after the socket has been created.
	 */
	public boolean openNoMacAddress( BluetoothDevice bluetoothDevice )
	{

		if (mIsConnected) {
			return true;
		}
		mPrinterDevice = bluetoothDevice;
		if (prepareConnection()			// prepare Connection
				&& !Printer.isCancel()			// printing cancel ?
				) {
			if( startConnection() ) {// start Connecting
				boolean ret = getStream();		// get Stream
				if( ret ) {
					mIsConnected = true;
				}
				return ret;
			}
		}
		return false;
	}

	//--------------------------------------------------
	//          Receive()
	//--------------------------------------------------
	/**
	 * Receive
	 *
	 * @param readByte		read byte
	 * @param readBuffer	storage buffer
	 * @param timeout		timeout (msec)
	 * @return true:success false:failure
	 */
	@Override
	public boolean receive(byte[] readBuffer, int readByte, int timeout, boolean isWait) {
		// Without a connection this returns false at once and sets no error code.
		if (!mIsConnected) {
			return false;
		}
		// A new thread is built for each call, and countTimer in the base class runs it against
		// the timeout, which is in milliseconds.
		ReceiveThread receiveThread = new ReceiveThread( readByte, readBuffer, isWait);	// receiver thread

		return countTimer(timeout, receiveThread);

	}

	//--------------------------------------------------
	//          Send
	//--------------------------------------------------
	/**
	 * Send
	 *
	 * @param sendByte		send byte
	 * @param sendBuffer	send buffer
	 * @param timeout		timeout
	 * @return true:success false:failure
	 */
	@Override
	public boolean send(byte[] sendBuffer, int sendByte, int timeout) {
		// As with receive, a missing connection gives false with no error code.
		if (!mIsConnected) {
			return false;
		}
		SendThread sendThread = new SendThread( sendByte, sendBuffer);		// send thread

		return countTimer(timeout, sendThread);

	}

	/**
	 * This returns true as soon as the timer thread starts. The result of the write shows up only
	 * in mStatus.errorCode, never in the return value.
	 */
	@Override
	public boolean sendAsynchronous(byte[] sendBuffer, int sendByte, int timeout) {
		if (!mIsConnected) {
			return false;
		}
		SendThread sendThread = new SendThread( sendByte, sendBuffer);		// send thread
		TimerThread timerThread = new TimerThread(timeout, sendThread);

		timerThread.start();

		return true;
	}

	//--------------------------------------------------
	//          SendReceive
	//--------------------------------------------------
	/**
	 * Send,Receive (not used for Bluetooth)
	 *
	 * @return always true
	 */
	@Override
	public boolean sendReceive(String sendData, byte[] recBuf, int readByte, int timeout) {

		// Nothing is sent, and recBuf is left untouched.
		return true;

	}


	//--------------------------------------------------
	//          send Thread
	//--------------------------------------------------
	/**
	 * send Thread
	 *
	 */
	public class SendThread extends ConnectionThread {
		/**
		 * The number of bytes to write from sendBuffer, starting at index 0.
		 */
		private int sendSize;					//print data size
		private final byte[] sendBuffer;		//print data

		/**
		 *
		 * @param sendByte		send Byte
		 * @param sendBuf		send Buffer
		 */
		public SendThread( int sendByte, byte[] sendBuf) {
			sendBuffer = sendBuf;
			sendSize = sendByte;
			// These flags are set here so that the job already looks running and successful before
			// run() starts on its thread.
			mDoing = true;
			mSucceed = true;
			mCountReset = false;
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// The stream is null if the connection never reached getStream or if closeConnection
			// has since cleared it.
			if( mOutStream == null ) {
				mSucceed = false;
				mDoing = false;
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				return;
			}

			mDoing = true;
			mSucceed = true;
			try {

				int iWriteByte, iWroteSize;
				int pos = 0;
				iWriteByte = sendSize;
				Logger.f_d("Brother Print SDK", "iWriteByte = " + iWriteByte);
				// Worked example: with sendSize 2500, chunks of 1000 go out at offsets 0 and 1000,
				// and the loop stops with 500 left, which goes out at 2000. With exactly 1000 the
				// loop is skipped and a single write sends all of it. With 0 the only write has
				// length zero.
				iWroteSize = WRITE_SIZE_MAX_DEF;

				//---Send data until it is less than the buffer
				while (iWroteSize < iWriteByte) {
					// Raised before each blocking write, so the timer in the base class can see
					// progress during a long transfer.
					mCountReset = true;
					mOutStream.write(sendBuffer, pos, 1000);
					mOutStream.flush();
					sentDataNotify(1000);
					pos += (iWroteSize);
					iWriteByte -= (iWroteSize);
					//--------------------------------------------------
					Log.e("Brother Print SDK", "iWriteByte = " + iWriteByte + ", pos = " + pos);
				}

				//---Send remaining data
				mCountReset = true;
				mOutStream.write(sendBuffer, pos, iWriteByte);
				mOutStream.flush();
				//--------------------------------------------------
				sentDataNotify(iWriteByte);
				Logger.f_d("Brother Print SDK", "iWriteByte = " + iWriteByte + ", pos = " + pos);


				// After the last write of a cancelled job, the thread waits 1000 ms before it
				// reports done.
				if( Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_CANCEL ) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}catch(IOException e){
				Log.e( "Brother Print SDK", "IOException is caught in SendThread. e = " + e.getMessage() );// good for debugging
				// An IOException, for example from timeout() closing the stream mid-write, keeps
				// any earlier error and marks the job as failed.
				if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
					mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				mSucceed = false;
			}
			System.gc();
			// mDoing is cleared last, so anything waiting on it finds mSucceed and mStatus already
			// final.
			mDoing = false;
		}
	}

	//--------------------------------------------------
	//          Read Thread
	//--------------------------------------------------
	/**
	 * Read Thread
	 *
	 */
	public class ReceiveThread extends ConnectionThread {
		final byte[] readBuffer;
		int readByte;
		final boolean mIsWait;

		/**
		 *
		 * @param readByte		readByte
		 * @param recBuf		readBuffer
		 */

		public ReceiveThread( int readByte, byte[] recBuf, boolean isWait) {
			this.readByte = readByte;
			readBuffer = recBuf;
			mDoing = true;
			mCountReset = false;
			mIsWait = isWait;
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// A readByte larger than the buffer would overflow the read, so it is rejected as an
			// internal error before anything is read.
			if( readBuffer == null || readBuffer.length < readByte || mInStream == null ) {

				mSucceed = false;
				mDoing = false;
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				return;
			}

			mDoing = true;
			mSucceed = true;
			// receivedSize is the outer instance's field, so each receive resets it and
			// getReceivedSize reflects only this call.
			receivedSize = 0;
			try {
				boolean finished = false;
				// Worked example with readByte 10: when waiting, reads of 4 and then 6 bring the
				// total to 10, and the next pass finishes. When not waiting, the first read that
				// returns any bytes ends the loop, here after 4. A read of -1 adds nothing, and
				// readByte 0 finishes at once with 0.
				do {
					if ( receivedSize >= readByte ) {
						finished = true;
						break;
					}
					mCountReset = true;
					int iReadByte = mInStream.read(readBuffer, receivedSize, readByte - receivedSize);
					if (iReadByte > 0) {
						receivedSize += iReadByte;
					}
					if (!mIsWait && receivedSize != 0) {
						finished = true;
						break;
					}
				} while ( mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE || mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_CANCEL );
				// loop left because of an error status
				if ( !finished ) {
					// The loop keeps going only while the status is ERROR_NONE or ERROR_CANCEL. If
					// any other error is set during a read, the loop exits unfinished and the
					// result becomes -1.
					receivedSize = -1;
					mSucceed = false;
				}
			}catch(IOException e){
				// Closing the stream from timeout() during a blocked read ends up here, giving -1
				// and a communication error unless an error was already recorded.
				Log.e( "Brother Print SDK", "IOException is caught in ReceiveThread. e = " + e.getMessage() );// good for debugging
				if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
					mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				receivedSize = -1;
				mSucceed = false;
			}
			Logger.i("Brother Print SDK", "receivedSize = " + receivedSize );
			mDoing = false;
		}
	}

	//--------------------------------------------------
	//          timeout
	//--------------------------------------------------
	/**
	 * timeout
	 *
	 */
	@Override
	public void timeout() {
		// Closing the streams unblocks a read or write that a worker thread is stuck in, and that
		// thread then takes its IOException path. The stream fields, the socket and mIsConnected
		// are left as they are; closeConnection does the full teardown.
		if (mEnabledOutStream) {
			try {
				if (mOutStream != null) {
					mOutStream.close();		// to release connection.
				}
			} catch (IOException e) {		// Socket Exception
				Log.e( "Brother Print SDK", e.getMessage() );
			}
			mEnabledOutStream = false;		// flag set
		}
		if (mEnabledInStream) {
			try {
				if (mInStream != null) {
					mInStream.close();		// to release connection.
				}
			} catch (IOException e) {		// Socket Exception
				Log.e( "Brother Print SDK", e.getMessage() );
			}
			mEnabledInStream = false;		// flag set
		}
		// With the multi flag cleared, the next close() really closes the connection instead of
		// keeping it for reuse.
		mIsMulti = false;					// flag set
	}

	@Override
	public HttpConnection getHttpConnection() {
		// This connection has no HTTP side, so callers get null.
		return null;
	}


	@Override
	public String sendReceive(String filePath, int timeout) {
		// Nothing is sent, and the file path and timeout are ignored.
		return "";
	}
}
