// Stand-in for the JQ printer SDK's JQ_BT_ACTIVITY (the printer maker's SDK, no copy to be had): lists the bonded
// Bluetooth devices (name and address) and returns the tapped one with RESULT_OK and the String extras
// "Bluetooth Device Adrress" (sic, as the callers read it) and "Bluetooth Device Name"; Back gives RESULT_CANCELED.
package com.zh.jqtek;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class JQ_BT_ACTIVITY extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "Bluetooth Device Adrress";
	public static final String EXTRA_DEVICE_NAME = "Bluetooth Device Name";

	private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("已配对的蓝牙设备");
		title.setTextSize(18);
		title.setPadding(20, 20, 20, 20);
		root.addView(title);
		ListView list = new ListView(this);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);

		List<String> rows = new ArrayList<String>();
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			mDevices.add(device);
			rows.add(device.getName() + "\n" + device.getAddress());
		}
		if (rows.isEmpty())
			title.setText("没有已配对的蓝牙设备");
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice device = mDevices.get(position);
				Intent data = new Intent();
				data.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
				data.putExtra(EXTRA_DEVICE_NAME, device.getName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
