/*
 * Caches bitmaps as files in a subdirectory of the app's cache directory, with each file named
 * from a URL. getInstance must be called first: it creates the singleton, sets the shared static
 * directory and creates that directory on disk, and every other method builds its paths from it.
 * The write, read and delete methods all pass the URL through format, so the same URL always maps
 * to the same file. Writing never overwrites an existing file, so an entry must be deleted with
 * delCacheByUrl before it can be replaced.
 */
package com.lanrilix.android.businessexpert.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheManager {

   private static CacheManager instance;
   public static final String CAHCE_DIR = "local_icon_cache";
   /**
    * Static and set only once, on the first getInstance call; all instance methods resolve file
    * paths against it.
    */
   private static File mApplicationDir;

   private CacheManager() {
   }

   /**
    * Synchronized so that concurrent first calls create only one instance; the Context is used
    * only on the first call, and later contexts are ignored.
    */
   public static synchronized CacheManager getInstance(Context ctx) {
      if (instance == null) {
         instance = new CacheManager();

         File cacheFile = ctx.getCacheDir();
         mApplicationDir = new File(cacheFile.getAbsolutePath()
               + File.separator + CAHCE_DIR);

         if (!mApplicationDir.exists())
            mApplicationDir.mkdirs();
      }

      return instance;
   }

   /**
    * Returns true only when a new file was written; a null bitmap, an already existing file or an
    * IOException gives false.
    */
   public boolean writeBitmapCache(Bitmap map, String url) {
      boolean ret = false;
      if (map != null) {
         File cacheFile = new File(mApplicationDir + File.separator
               + format(url));
         if (!cacheFile.exists()) {
            FileOutputStream fo=null;
            try {
               cacheFile.createNewFile();
               byte[] bytes = ImageUtil.bitmapToBytes(map);
               fo=new FileOutputStream(cacheFile);
               fo.write(bytes);
               fo.flush();
               ret = true;
            } catch (IOException e) {
               e.printStackTrace();
            } finally{
               if(fo!=null){
                  try {
                     fo.close();
                  } catch (IOException e) {
                     e.printStackTrace();
                  }
               }
            }
         }
      }
      return ret;
   }
   
   // Path segment of icon URLs; only the part after it is used as the cache file name
   private static final String ICON_URL_SEC = "tpf/share";
   
   
   public boolean writeDrawableCache(Drawable drawable, String url) {
      if (drawable != null) {
         // The drawable must be a BitmapDrawable, because any other type fails this cast with a
         // ClassCastException.
         Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
         return writeBitmapCache(bitmap, url);
      }
      return false;
   }

   public Bitmap readBitmapCache(String url) {

      // decodeFile yields null for a missing or undecodable file, and an OutOfMemoryError is
      // caught, so every failure reaches the caller as null.
      Bitmap bitmap = null;
      try {
         bitmap = BitmapFactory.decodeFile(mApplicationDir + File.separator
               + format(url));
      } catch (OutOfMemoryError e) {
         e.printStackTrace();
      }
      
      return bitmap;
   }

   public Drawable readDrawableCache(String url) {
      // The result is never null: a cache miss gives a BitmapDrawable wrapping a null bitmap.
      return new BitmapDrawable(readBitmapCache(url));
   }

   private static final String REASON =" reason:";
   private static final String REASON_EXISTS ="cache file exists";
   


   public void clearAllCache() {
      // Only direct entries of the cache directory are deleted; listFiles returns null if the
      // directory is gone, and that case is skipped.
      File[] files = mApplicationDir.listFiles();
      if (files != null) {
         for (int i = 0; i < files.length; i++) {
            if (files[i].exists())
               files[i].delete();
         }
      }
   }

   public void delCacheByUrl(String url) {
      File cacheFile = new File(mApplicationDir + File.separator
            + format(url));
      if (cacheFile.exists())
         cacheFile.delete();
   }

   private String format(String str) {
      if (!TextUtils.isEmpty(str)) {
          if(str.contains(ICON_URL_SEC)){
             int index = str.indexOf(ICON_URL_SEC);
             String temp = null;
             if(index < str.length()){
                temp = str.substring(index + ICON_URL_SEC.length());
             }
             if(!TextUtils.isEmpty(temp)){
                temp = temp.replaceAll("/", "").replaceAll(":", "").replace(".", "");
             }
             str = temp;
          }else{
             str = str.replaceAll("/", "").replaceAll(":", "").replace(".", "");
          }
      }
      return str;
   }

   private static final String TAG = ">>>>>CacheManager<<<<<";

 
}
