/*
 * Bitmap helpers: PNG encoding, cropping to a centred circle, and decoding a file at a reduced
 * sample size to bound memory.
 */
package com.lanrilix.android.businessexpert.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	/** PNG 编码后的字节 */
	public static byte[] bitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** 取中间的正方形裁成圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int size = Math.min(w, h);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Clearing to transparent keeps the pixels outside the circle see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the source pixels only where the circle was drawn, which masks the bitmap
		// to a disc.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centre-crop offsets: 300x200 gives size 200, left 50 and top 0.
		int left = (w - size) / 2;
		int top = (h - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 按 2 的幂缩小到两边都不超过 800 像素再解码；失败返回 null */
	public static Bitmap getOptimizeBitmap(String path) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			int scale = 1;
			// The scale doubles until both sides fit within 800: 2000x1500 needs scale 4, giving
			// 500x375. An unreadable file reports non-positive sizes, so the loop stops at once.
			while (o.outWidth / scale > 800 || o.outHeight / scale > 800) {
				scale *= 2;
			}
			o.inJustDecodeBounds = false;
			o.inSampleSize = scale;
			return BitmapFactory.decodeFile(path, o);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
