/*
 * Image helpers for the camera flow: they decode a local file into a Bitmap, check whether
 * external storage is mounted, and save a Bitmap as a JPEG in the app's image cache directory,
 * returning its path.
 */
package com.lanrilix.android.businessexpert.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import system.util.SystemUtil;

public class CameraUtil {
	/**
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {  
	     try {  
	          FileInputStream fis = new FileInputStream(url);  
	          // A missing file returns null through the catch; decodeStream also returns null when
	          // the data cannot be decoded.
	          return BitmapFactory.decodeStream(fis);//把流转化为Bitmap图片       

	   } catch (FileNotFoundException e) {  
	          e.printStackTrace();  
	          return null;  
	   }  
	} 
	
	/** 
	   * 检查设备是否存在SDCard的工具方法 
	   */  
	  public static boolean hasSdCard() {  
	      String status = Environment.getExternalStorageState();  
	      // Only MEDIA_MOUNTED counts as present, so storage mounted read-only reports false.
	      if (Environment.MEDIA_MOUNTED.equals(status)) {  
	          return true;  
	      } else {  
	          return false;  
	      }  
	  }  
	  
	  /** 
	   * 将Bitmap写入图片缓存目录中的一个文件,并返回文件路径,失败时返回空字符串 
	   * 
	   */  
	  public static String saveBitmap(Bitmap mBitmap) {
	      FileOutputStream fileOutputStream = null;  
	      try {
	    	  // The file name comes from Util.getStringDate5(), so two saves that produce the same
	    	  // string write to the same file and the later one overwrites the earlier.
	    	  String imgPath = SystemUtil.getAppImageCacheDirectory()+ File.separator+ Util.getStringDate5()+".jpg";
	          File imagFile = new File(imgPath);  
	          fileOutputStream = new FileOutputStream(imagFile);  
	          // Quality 30 on the 0–100 scale trades image detail for a smaller file.
	          mBitmap.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);  //100最高质量
	          fileOutputStream.flush();
	          return imgPath;
	        } catch (IOException e) {  
	            e.printStackTrace();  
	            // Callers detect failure by checking for this empty string rather than for null.
	            return "";  
	        }finally{
	    	  if(fileOutputStream!=null){
	    		  try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
	    	  }
	      }
	  }
	  
	  
}
