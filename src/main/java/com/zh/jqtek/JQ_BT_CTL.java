/*
 * Wraps the Android default Bluetooth adapter to switch the radio on or off, open an RFCOMM socket
 * to a device given by address, and move bytes over it. bt_connect builds a CONNECT_THREAD whose
 * run tries the socket connect up to two times on the caller's thread. On success it wraps the
 * socket in a CONNECTED_THREAD that holds its streams. bt_write and bt_read forward to that object
 * only while mBtConnectedFlag is true. That flag is shared state: it is set by a successful
 * connect and cleared by I/O errors, cancel, disconnect and power-off, so a successful bt_connect
 * must come before any read or write.
 */
package com.zh.jqtek;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

public class JQ_BT_CTL {
	
	
	
	public static final int BT_STATUS_POWEROFF = 0;
	public static final int BT_STATUS_DISCONNECTED = 1;
	public static final int BT_STATUS_CONNECTED = 2;
	//程序中使用到的变量
	private boolean mBtConnectedFlag = false;//蓝牙连接状态标志位
	
	//私有常量
	private final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	//私有对象
	private BluetoothAdapter mBtAdapter = null;
	/**
	 * Replaced on each bt_connect, and cancelled by bt_disconnect and finalize.
	 */
	private CONNECT_THREAD mConnectThread = null;
	/**
	 * Set only after a successful connect; getConnectedDevice reads its device.
	 */
	private CONNECTED_THREAD mConnectedThread = null;

	//私有类
	private class CONNECT_THREAD {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmdevice;
		
		public BluetoothDevice getDevice() {
			return mmdevice;
		}	

		/**
		 * If socket creation throws, mmSocket stays null and connect in run then throws, which
		 * counts as a failed attempt.
		 */
		public CONNECT_THREAD(BluetoothDevice mdevice) {
			BluetoothSocket temp_socket = null;
			mmdevice = mdevice;
			try {
				temp_socket = mmdevice.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (Exception e) {
			}
			mmSocket = temp_socket;
		}
		
		/**
		 * Discovery is cancelled first because an ongoing scan slows a connect. Returns true on
		 * the first successful connect; the loop also ends when mBtConnectedFlag is already true,
		 * returning false.
		 */
		public boolean run() {
			boolean res = true;
			if(mBtAdapter.isDiscovering())
				mBtAdapter.cancelDiscovery();
			//最多尝试连接两次
			int count = 2;
			while (count > 0 && !mBtConnectedFlag) {
				try {
					mmSocket.connect();
					mBtConnectedFlag = true;
					
					//connection management
					connected_socket_management(mmdevice, mmSocket);
					return res;
				} catch (Exception e) {
					mBtConnectedFlag = false;
					// Two failures take count from 2 to 1 to 0, so connect is called at most
					// twice.
					count--;
					Log.e("Bluetooth","connect failed");
				}
			}
			res = false;
			return res;
		}
		
		/**
		 * The finally block clears the flag and the stream holder even if close throws, so later
		 * reads and writes return 0.
		 */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e("cancel", "异常");
			}
			finally {
				mBtConnectedFlag = false;
				mConnectedThread = null;
			}
		}
	};
	
	private class CONNECTED_THREAD{
		private BluetoothDevice mDevice;
		private final BluetoothSocket mmBtSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		
		/**
		 * If fetching a stream throws, that stream field stays null.
		 */
		CONNECTED_THREAD(BluetoothDevice device, BluetoothSocket socket) {
			mDevice = device;
			mmBtSocket = socket;
			InputStream InputStreamTemp = null;
			OutputStream OutputStreamTemp = null;
			try {
				InputStreamTemp = mmBtSocket.getInputStream();
				OutputStreamTemp = mmBtSocket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmInStream = InputStreamTemp;
			mmOutStream = OutputStreamTemp;
		}
		
		public BluetoothDevice getDevice() {
			return mDevice;
		}	
		
		/**
		 * Returns 0 on success and -1 on IOException, which also marks the link down so later
		 * bt_write calls return 0 without touching the stream.
		 */
		public int Write(byte[] buf, int countWrite) {
			int res = 0;
			try {
				mmOutStream.write(buf,0,countWrite);
			} catch (IOException e) {
				mBtConnectedFlag = false;
				Log.e("Bluetooth","writing date failed");
				res = -1;
			}
			return res;
		}
		
		/**
		 * Returns the bytes read, or 0 when nothing is buffered or on error. read may return fewer
		 * than requested, e.g. 3 buffered bytes with countWrite 64 gives 3.
		 */
		public int Read( byte[] buf, int offect, int countWrite) {
			int res = 0;
			try {
				//只在有可读数据时读取，避免阻塞
				if (mmInStream.available() != 0) {
					countWrite = mmInStream.read(buf, offect, countWrite);
					res = countWrite;
				}
			} catch (IOException e) {
				e.printStackTrace();
				mBtConnectedFlag = false;
				Log.e("Bluetooth","reading date failed");
			}
			return res;
		}
	}
	
	//构造函数
	public JQ_BT_CTL()
	{
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		mBtConnectedFlag = false;
	}
	
	public boolean isConnected() {
		return mBtConnectedFlag;
	}
	@Override
	protected void finalize() throws Throwable {
		if (mConnectThread != null) 
			mConnectThread.cancel();
		super.finalize();
	}
	
	//蓝牙连接管理
	private void connected_socket_management(BluetoothDevice bluetoothDevice,
			BluetoothSocket mbluetoothSocket) {
		mConnectedThread = new CONNECTED_THREAD(bluetoothDevice, mbluetoothSocket);
	}

	//打开蓝牙设备，最多等待30秒
	public void bt_power_on() {
		// enable() returns before the radio is on, so the loop polls getState until STATE_ON or
		// until 30000 ms from the start have passed, busy-waiting on the calling thread.
		if (!mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
			Date startTime = new Date(System.currentTimeMillis());
			Date timeout = new Date(startTime.getTime()+30000);
			Date now;
			do{
				if(mBtAdapter.getState()==BluetoothAdapter.STATE_ON)
					break;
			  now = new Date(System.currentTimeMillis());
			}
			while(!timeout.before(now)); 
		}
		return;
		
	}
	//关闭蓝牙设备，最多等待30秒
	public void bt_power_off() { 
		if (mBtAdapter.isEnabled()) {//判断蓝牙当前状态是开还是关
			mBtAdapter.disable();
			Date startTime = new Date(System.currentTimeMillis());
			Date timeout = new Date(startTime.getTime()+30000);
			Date now;
			do{
				if(mBtAdapter.getState()==BluetoothAdapter.STATE_OFF)
					break;
			  mBtConnectedFlag = false;
			  now = new Date(System.currentTimeMillis());
			}
			while(!timeout.before(now)); 
		}
		return;
	}

	//写数据
	public int bt_write(byte[] buf, int len){
		int res = 0;
		// While disconnected this returns 0, the same value as a successful write.
		if (mBtConnectedFlag) 
			res = mConnectedThread.Write(buf,len);
		
		return res;
	}

	//读数据
	public int bt_read(byte[] buf) {
		int res = 0;
		if (mBtConnectedFlag) {
			// Starting at -1 makes an exception escaping Read give -1, while an IOException
			// handled inside Read gives 0.
			res = -1;
			try {
				res = mConnectedThread.Read(buf,0,buf.length);
			}
			catch (Exception e) {
			}
		}
		return res;
	}
	public int bt_read(byte[] buf,int offect,int cnt)
	{
		int res = 0;
		if(mBtConnectedFlag)
		{
			// Unlike the one-argument form, exceptions thrown out of Read reach the caller here.
			res = mConnectedThread.Read(buf, offect, cnt);
		}
		return res;
	}
	//蓝牙连接
	public boolean bt_connect(String BtAddress){
		boolean res = false;
		if (!mBtAdapter.isEnabled()) {
			Log.e("JQBluetooth", "the BluetoothAdapter is closed!");
			return res;
		}
		
		if(!BluetoothAdapter.checkBluetoothAddress(BtAddress)) {
			Log.e("JQBluetooth", "the bluetooth device address is invalid!");
			return res;
		}
		BluetoothDevice bluetoothDevice = mBtAdapter.getRemoteDevice(BtAddress);
		// Cancelling the earlier attempt closes its socket and clears the flag, so the new run's
		// loop is not skipped.
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		
		mConnectThread = new CONNECT_THREAD(bluetoothDevice);
		res = mConnectThread.run();
		return res;
	}
	public BluetoothDevice getConnectedDevice() {
		// Null before any successful connect and after cancel.
		return mConnectedThread == null ? null:mConnectedThread.getDevice() ;
	}
	
	public void bt_disconnect() {
		mBtConnectedFlag = false;
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
	}

}
