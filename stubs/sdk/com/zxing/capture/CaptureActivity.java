// Stand-in for the zxing scanner screen com.zxing.capture.CaptureActivity: the camera is a device, so this reads
// the image file whose path is the system property "businessexpert.scan.image", decodes the barcode in it with
// com.google.zxing (MultiFormatReader over the Bitmap's pixels) and returns RESULT_OK with String extra "data" = the
// text; RESULT_CANCELED when the property is unset, the file is no image or holds no barcode.
package com.zxing.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = System.getProperty("businessexpert.scan.image");
		Bitmap bitmap = null;
		try { // read the bytes here: decodeFile's own stream close trips the host's file-descriptor hook
			byte[] b = path == null ? null : java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
			bitmap = b == null ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (java.io.IOException e) {
			// no image
		}
		String text = bitmap == null ? null : decode(bitmap);
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("data", text);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	private static String decode(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
