/*
 * Keeps one shared Bluetooth printer connection built on JQ_BT_CTL. getManager creates the single
 * instance on first use; after that it only swaps in the requested address, so all callers share
 * the controller, the listener and the connecting flag. connect runs the blocking bt_connect on a
 * new thread and posts a message code to the handler, which turns the code into an onConnect
 * status. enableBT and disableBT power the radio on or off on their own threads and call back from
 * those threads.
 */
package com.lanrilix.android.businessexpert.printer;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zh.jqtek.JQ_BT_CTL;

public class BTPrinterManager {

	private BTPrinterManager(String printerAddress){
		mPrinterAddress = printerAddress;
		mBtManagement = new JQ_BT_CTL();
		// onConnect runs on the main thread, whichever thread first asks for the manager (switching
		// accounts does so from a worker thread).
		handler = new Handler(Looper.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				// message codes 1..3 map to the status values CONNECTED, CONNECT_FAILED, POWER_OFF
				switch (msg.what) {
				case 1:
					if(listener != null){
						listener.onConnect(mPrinterAddress,0);
					}
					break;
				case 2:
					if(listener != null){
						listener.onConnect(mPrinterAddress,1);
					}
					break;
				case 3:
					if(listener != null){
						listener.onConnect(mPrinterAddress,2);
					}
					break;
				}
			}
		};
	}


	public interface BlueToothCallBack{
		void onEnableCallback();
	}

	public void disconnect(){
		if(mBtManagement != null){
			mBtManagement.bt_disconnect();
		}
	}

	public BluetoothDevice getConnectedDevice(){
		return mBtManagement.getConnectedDevice();
	}

	public static BTPrinterManager getManager(String printerAddress) {
		if(manager == null){
			manager = new BTPrinterManager(printerAddress);
		}else {
			// Reusing the instance means a later address redirects the next connect; a connect
			// thread already running reads the field when it reaches bt_connect.
			manager.setmPrinterAddress(printerAddress);
		}
		return manager;
	}
	public int writePrintContent(byte[] buffer, int length){
		int r = 0;
		r = mBtManagement.bt_write(buffer, length);
		return r;
	}
	public void setmPrinterAddress(String mPrinterAddress) {
		this.mPrinterAddress = mPrinterAddress;
	}
	public boolean isConnected(){
		return mBtManagement.isConnected();
	}
	public String getPrinterAddress(){
		return mPrinterAddress;
	}
	public void connect(OnPrinterConnectCallback listener){
		// While a connect is in flight, further calls are ignored along with their listener, so
		// the first caller's callback gets the result.
		if(!connecting){
			connecting = true;
			this.listener = listener;
			new Thread(new Runnable(){
				@Override
				public void run() {
					boolean status = mBtManagement.bt_connect(mPrinterAddress);
					if(status){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(2);
					}
					// The flag is cleared only after the result message is posted, so a new
					// connect can start while the handler still has that message queued.
					connecting = false;
				}}).start();
		}
	}



	/**
	 * The callback runs on the worker thread after bt_power_on returns, not on the main thread.
	 */
	public void enableBT(final BlueToothCallBack callBack){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mBtManagement.bt_power_on();
				if(callBack != null){
					callBack.onEnableCallback();
				}
			}
		}).start();;
	}	
	public void disableBT(final BlueToothCallBack callBack){
		// The disconnect happens synchronously on the caller's thread before power off, and the
		// same onEnableCallback signals that power off finished.
		disconnect();
		new Thread(new Runnable(){

			@Override
			public void run() {
				mBtManagement.bt_power_off();
				if(callBack != null){
					callBack.onEnableCallback();
				}
			}
		}).start();
	
	}

	public interface OnPrinterConnectCallback{
		void onConnect(String printerAddress,int status);
	}
	private static BTPrinterManager manager;
	private JQ_BT_CTL mBtManagement = null;
	private Handler handler;
	public static final int CONNECTED = 0;
	public static final int CONNECT_FAILED = 1;
	public static final int POWER_OFF = 2;
	private String mPrinterAddress;
	private OnPrinterConnectCallback listener;
	private boolean connecting = false;
}
