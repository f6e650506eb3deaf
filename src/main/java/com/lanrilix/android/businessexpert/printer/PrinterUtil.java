/*
 * Persists one Bluetooth printer address in the preferences file named by BT_PRINTER, under the
 * key "address". Writes commit synchronously, getBtPrinterAddress returns null when nothing is
 * stored, and clearAddress removes every entry in that file.
 */
package com.lanrilix.android.businessexpert.printer;

import android.content.Context;
import android.content.SharedPreferences;

public class PrinterUtil {

	private static final String BT_PRINTER = "printer_address";
	
	public static void writeValidAddress(Context context,String address){
		SharedPreferences sp = context.getSharedPreferences(BT_PRINTER, Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("address", address);
		editor.commit();
	}
	public static void clearAddress(Context context){
		SharedPreferences sp = context.getSharedPreferences(BT_PRINTER, Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = sp.edit().clear();
		editor.commit();
	}
	public static String getBtPrinterAddress(Context context){
		String address = null;
		SharedPreferences sp = context.getSharedPreferences(BT_PRINTER, Context.MODE_WORLD_READABLE);
		address = sp.getString("address", null);
		return address;
	}
}
