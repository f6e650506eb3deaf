/*
 * Lets the user turn Bluetooth on or off, pick a printer through JQ_BT_ACTIVITY and connect to it,
 * and shows the connected device's name. search clears the saved address and starts the picker.
 * The picker's result reaches onActivityResult, which passes the chosen address to connectTo, and
 * a successful connection saves that address through PrinterUtil.
 */
package com.lanrilix.android.businessexpert.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.printer.BTPrinterManager;
import com.lanrilix.android.businessexpert.printer.PrinterUtil;
import com.zh.jqtek.JQ_BT_ACTIVITY;

public class BTPrinterSettingActivity extends BaseActivity {

	private TextView name;

	/**
	 * Set while a connection attempt is in progress and cleared in the connect callback, so a
	 * second pick during an attempt only shows the toast.
	 */
	private boolean connecting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bt_setting);
		name = (TextView) findViewById(R.id.device_name);
		setName(PrinterUtil.getBtPrinterAddress(getApplicationContext()));
	}

	/**
	 * Shows the name of the device that the manager for this address reports as connected, or
	 * empty text when none is.
	 */
	public void setName(String address) {
		BluetoothDevice device = BTPrinterManager.getManager(address)
				.getConnectedDevice();
		if (device == null) {
			name.setText("");
		} else {
			name.setText(getString(R.string.connected) + device.getName());
		}
	}

	public void enable(View view) {
		Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enable, 99);
		setName(PrinterUtil.getBtPrinterAddress(getApplicationContext()));
	}

	public void disable(View view) {
		BTPrinterManager.getManager(null).disableBT(null);
		setName(PrinterUtil.getBtPrinterAddress(getApplicationContext()));
	}

	public void connect(View view) {

	}

	public void search(View view) {
		// When Bluetooth is off, only the enable prompt is shown and the picker is not started;
		// the user has to search again afterwards.
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enable, 99);
		} else {
			search();
		}
	}

	private void search() {
		PrinterUtil.clearAddress(getApplicationContext());
		Intent myIntent = new Intent(getApplicationContext(),
				JQ_BT_ACTIVITY.class);
		startActivityForResult(myIntent, 1);
	}
	
	private void connectTo(String address) {
		if(connecting){
			showToastMessages(getString(R.string.connecting));
		}else{
			showToastMessages(getString(R.string.connecting));
			connecting = true;
			BTPrinterManager printerManager = BTPrinterManager
					.getManager(address);
			printerManager.setmPrinterAddress(address);
			printerManager.disconnect();
			setName(address);
			printerManager
					.connect(new BTPrinterManager.OnPrinterConnectCallback() {

						@Override
						public void onConnect(String printerAddress,
								int statusCode) {
							connecting = false;
							switch (statusCode) {
							// Status 0 stores the address as the valid printer, 1 shows a failure
							// toast, and any other code only clears the connecting flag.
							case 0:
								setName(printerAddress);
								showToastMessages(getString(R.string.connect_ok));
								PrinterUtil
										.writeValidAddress(
												getApplicationContext(),
												printerAddress);
								break;
							case 1:
							   showToastMessages(getString(R.string.connect_failed));
								break;
							}
						}
					});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			// Result -1 is RESULT_OK; request 1 comes from search and carries the picked address
			// under "Bluetooth Device Adrress", while request 99 comes from the enable prompt and
			// needs no action.
			case -1:
				connectTo(data.getStringExtra("Bluetooth Device Adrress"));
				break;
			}
			break;
		case 99:
			switch (resultCode) {
			case -1:
				break;
			}
			break;
		}
	}
}
