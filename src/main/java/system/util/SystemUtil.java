package system.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 存储目录、文件和设备能力相关的工具。
 */
public class SystemUtil {

	private static final String APP_DIR = "businessexpert";

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 缓存目录：有外部存储时用外部缓存目录，否则用内部缓存目录 */
	public static String getDiskCacheDir(Context context, String uniqueName) {
		// getExternalCacheDir can return null even while storage is mounted, hence the second null
		// check.
		File base = hasSDCard() ? context.getExternalCacheDir() : null;
		if (base == null) {
			base = context.getCacheDir();
		}
		return base.getPath() + File.separator + uniqueName;
	}

	/** 应用可用的最大内存（字节） */
	public static int getAppMaxRunningMemory() {
		// maxMemory is a long; values above Integer.MAX_VALUE are clamped rather than wrapped to a
		// negative int.
		return (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
	}

	/** 设备是否有蓝牙 */
	public static boolean checkBlueTooth() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	/** 拍照临时目录（自动创建） */
	public static String getAppImageCacheDirectory() {
		// Always on external storage, unlike the other paths here, with no internal fallback.
		File dir = new File(Environment.getExternalStorageDirectory(), APP_DIR + File.separator + "imageCache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** 某客户离线照片的目录（不自动创建） */
	public static String getPosPicCacheDir(Context context, String folderName) {
		File base = hasSDCard() ? context.getExternalFilesDir("posPic") : null;
		if (base == null) {
			base = new File(context.getFilesDir(), "posPic");
		}
		return base.getAbsolutePath() + File.separator + folderName;
	}

	/** 目录下的文件，按文件名排序，以 file:// 形式返回 */
	public static ArrayList<String> getAppPicturePaths(String folder) {
		ArrayList<String> paths = new ArrayList<String>();
		// A null folder, a folder that does not exist or a path that is not a directory all give
		// an empty list.
		File[] files = folder == null ? null : new File(folder).listFiles();
		if (files != null) {
			// Files sort by path name as text, so "img10" comes before "img2".
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile()) {
					paths.add(ImageDownloader.Scheme.FILE.wrap(f.getAbsolutePath()));
				}
			}
		}
		return paths;
	}

	public static int calculateTotalCountFromFolder(String folder) {
		File[] files = new File(folder).listFiles();
		int count = 0;
		if (files != null) {
			for (File f : files) {
				// Subdirectories are not counted, only regular files.
				if (f.isFile()) {
					count++;
				}
			}
		}
		return count;
	}

	public static boolean deleteFile(File file) {
		// Gives false both when the file is absent and when deletion fails.
		return file.exists() && file.delete();
	}

	/** 删除多个文件，路径可带 file:// 前缀 */
	public static void deleteMultiFile(List<String> paths) {
		for (String p : paths) {
			if (p.startsWith("file://")) {
				p = ImageDownloader.Scheme.FILE.crop(p);
			}
			deleteFile(new File(p));
		}
	}

	/** 把 src 文件复制为 target 文件 */
	public static void copyFileToTargetFolder(String src, String target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			// Failures are only printed: the caller gets no signal, and target may be left partly
			// written.
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
