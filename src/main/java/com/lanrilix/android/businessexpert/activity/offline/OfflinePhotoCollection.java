package com.lanrilix.android.businessexpert.activity.offline;

import android.content.Context;

import java.util.List;

import system.util.SystemUtil;

/**
 * 此类用于获取离线图片列表
 * <p />
 * 使用单例模式，保证程序整个生命周期中只有一个实例对象
 * <p />
 * 使用方法如下：
 * 
 * <pre>
 * OfflinePhotoCollection pCollection = OfflinePhotoCollection.getInstance();
 * pCollection.setOfflinePhotoCollectionName(context, "photoName");
 * List<String> photos = pCollection.getOfflinePhotoCollection();
 * 
 * 注意：每次调用此类前都应该单独设置 photoName 字段，以确保能正确获取到对应photoName及位置的图片列表
 * 
 * @see SystemUtil
 */
public class OfflinePhotoCollection {

	private static OfflinePhotoCollection collection = null;
	private String poiCacheDir;//照片列表所在的缓存文件夹名称

	/**
	 * 获取此类实例对象
	 * 
	 * @return OfflinePhotoCollection 实例对象
	 */
	public static OfflinePhotoCollection getInstance() {
		if (collection == null) {
			collection = new OfflinePhotoCollection();
		}
		return collection;
	}

	private OfflinePhotoCollection() {

	}

	/**
	 * 设置照片列表所在的缓存文件夹名称
	 * 
	 * @param context 上下文对象
	 * @param photoName 缓存文件夹名称
	 */
	public void setOfflinePhotoCollectionName(Context context, String photoName) {
		// Overwrites the folder held by the single shared instance, so every caller sees the
		// latest name set from anywhere.
		poiCacheDir = SystemUtil.getPosPicCacheDir(context, photoName);
	}

	/**
	 * 获取某个离线POI里的照片列表
	 * 
	 * @return 图片名称的列表
	 * @see SystemUtil
	 * @see SystemUtil#getAppPicturePaths(String)
	 */
	public final List<String> getOfflinePhotoCollection() {
		// If no name has been set yet, poiCacheDir is still null and is passed on as is.
		return SystemUtil.getAppPicturePaths(poiCacheDir);
	}
}
