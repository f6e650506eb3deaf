/*
 * Static helpers that persist account credentials, the current user's profile and assorted app
 * settings in several private SharedPreferences files, one file per group of values. Each writer
 * opens a file by name, puts one or more values and commits; the matching reader opens the same
 * file and returns a default when the key is absent. A reader and its writer are linked only by
 * the same file name and key string, so both must change together. Nothing is cached; every call
 * goes back to the preferences.
 */
package com.lanrilix.android.businessexpert.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrilix.android.businessexpert.entity.AccountInfo;
import com.lanrilix.android.businessexpert.entity.UserInfo;

/**
 * Values are addressed by a preference file name plus a key; the constants below mostly name
 * files, while many keys are inline strings repeated in the reader and writer.
 */
public class SharedPrefUtil {
	public static final String USER_INFO = "userInfo";
	public static final String LAUNCH_INFO = "launch_info";
	public static final String SOUND = "sound";
	public static final String WINDOW = "window";
	public static final String FIRST_DATE = "first_date";
	public static final String PHOTO_QUALITY = "photo_quality";
	public static final String STOCK = "stock";
	public static final String SEARCH_NEARBY_USER = "nearby_user";
	public static final String PAGE_INDEX = "pageIndex";
	public static final String ALLPOI_PAGE_INDEX = "allPoi_pageIndex";
	public static final String TODAY_DATE = "today_date";
	public final static String TEAM_HINT = "teamHint";

	/**
	 * Keys inside the USER_INFO file; "uid" in that file is written as a literal.
	 */
	public static final String USER_INFO_NAME = "userName";
	public static final String USER_INFO_PASSWORD = "password";

	/**
	 * Name and password are always written, but uid only when non-null, so a previously stored uid
	 * survives a save with a null uid; info itself must not be null.
	 */
	public static void saveAccountInfo(Context context, AccountInfo info) {
		SharedPreferences settings = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(USER_INFO_NAME, info.userName);
		if (info.uid != null)
			edit.putString("uid", info.uid);

		edit.putString(USER_INFO_PASSWORD, info.password);
		// commit writes synchronously on the calling thread, and its boolean result is not used.
		edit.commit();
	}

	/**
	 * Always returns a new AccountInfo; fields that were never stored come back null.
	 */
	public static AccountInfo getAccountInfo(Context context) {
		AccountInfo info = new AccountInfo();
		SharedPreferences settings = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		info.userName = settings.getString(USER_INFO_NAME, null);
		info.uid = settings.getString("uid", null);

		info.password = settings.getString(USER_INFO_PASSWORD, null);
		return info;
	}

	/**
	 * Unlike saveAccountInfo, uid is written unconditionally; on Android, putString with null
	 * removes the key, so a null uid here clears the stored one.
	 */
	public static void setAccountInfo(Context context, AccountInfo accountInfo) {
		SharedPreferences settings = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(USER_INFO_NAME, accountInfo.userName);
		edit.putString("uid", accountInfo.uid);
		edit.putString(USER_INFO_PASSWORD, accountInfo.password);
		edit.commit();
	}

	/**
	 * The key is built by string concatenation, so with a version value of 5 the flag is stored as
	 * "version5"; each version value gets its own flag.
	 */
	public static void writeLaunchInfo(Context context) {
		SharedPreferences first = context.getSharedPreferences(LAUNCH_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = first.edit();
		edit.putBoolean("version" + AppConfig.version, true);
		edit.commit();
	}

	/**
	 * Reads false until writeLaunchInfo has run under the same AppConfig.version value, so
	 * changing that value makes this read false again.
	 */
	public static boolean getCurrentVersionLauchInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences(LAUNCH_INFO,
				Context.MODE_PRIVATE);
		return settings.getBoolean("version" + AppConfig.version, false);
	}

	/**
	 * The file name and the key are both TEAM_HINT; nothing here sets the flag back to false.
	 */
	public static void writeTeamHint(Context context) {
		SharedPreferences first = context.getSharedPreferences(TEAM_HINT,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = first.edit();
		editor.putBoolean(TEAM_HINT, true);
		editor.commit();
	}

	public static boolean checkTeamHint(Context context) {
		SharedPreferences config = context.getSharedPreferences(TEAM_HINT,
				Context.MODE_PRIVATE);
		return config.getBoolean(TEAM_HINT, false);
	}

	public static void writeSound(Context context, boolean isOpen) {
		SharedPreferences first = context.getSharedPreferences(SOUND,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = first.edit();
		edit.putBoolean("sound_hint", isOpen);
		edit.commit();
	}

	/**
	 * Defaults to true, so sound counts as on until writeSound(context, false) has been called.
	 */
	public static boolean checkSound(Context context) {
		SharedPreferences config = context.getSharedPreferences(SOUND,
				Context.MODE_PRIVATE);
		return config.getBoolean("sound_hint", true);
	}

	public static void writeWindow(Context context, boolean isOpen) {
		SharedPreferences first = context.getSharedPreferences(WINDOW,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = first.edit();
		edit.putBoolean("window_hint", isOpen);
		edit.commit();
	}

	/**
	 * Same pattern as checkSound: true until writeWindow stores false.
	 */
	public static boolean checkWindow(Context context) {
		SharedPreferences config = context.getSharedPreferences(WINDOW,
				Context.MODE_PRIVATE);
		return config.getBoolean("window_hint", true);
	}

	/**
	 * Returns an empty string, not null, when no first date has been stored.
	 */
	public static String checkFirstDate(Context context) {
		SharedPreferences config = context.getSharedPreferences(FIRST_DATE,
				Context.MODE_PRIVATE);
		return config.getString("first_date", "");
	}

	public static void writeFirstDate(Context context, String date) {
		SharedPreferences first = context.getSharedPreferences(FIRST_DATE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = first.edit();
		edit.putString("first_date", date);
		edit.commit();
	}

	/**
	 * Quality is kept as a String and defaults to "50"; callers must parse it themselves.
	 */
	public static String checkPhotoQuality(Context context) {
		SharedPreferences config = context.getSharedPreferences(PHOTO_QUALITY,
				Context.MODE_PRIVATE);
		return config.getString("photo_quality", "50");
	}

	public static void writePhotoQuality(Context context, String photo_quality) {
		SharedPreferences first = context.getSharedPreferences(PHOTO_QUALITY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = first.edit();
		edit.putString("photo_quality", photo_quality);
		edit.commit();
	}

	/**
	 * "today_date" lives in the FIRST_DATE file next to "first_date", not in a file of its own.
	 */
	public static String checkTodayDate(Context context) {
		SharedPreferences config = context.getSharedPreferences(FIRST_DATE,
				Context.MODE_PRIVATE);
		return config.getString("today_date", "");
	}

	public static void writeTodayDate(Context context, String date) {
		SharedPreferences first = context.getSharedPreferences(FIRST_DATE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = first.edit();
		edit.putString("today_date", date);
		edit.commit();
	}

	/**
	 * Defaults to "0" when "stock_hint" has never been written.
	 */
	public static String checkStock(Context context) {
		SharedPreferences config = context.getSharedPreferences(STOCK,
				Context.MODE_PRIVATE);
		return config.getString("stock_hint", "0");
	}

	public static void writeStock(Context context, String date) {
		SharedPreferences first = context.getSharedPreferences(STOCK,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = first.edit();
		edit.putString("stock_hint", date);
		edit.commit();
	}

	/**
	 * Defaults to 2 when no value has been stored.
	 */
	public static int getSearchSex(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				SEARCH_NEARBY_USER, Context.MODE_PRIVATE);
		return settings.getInt("sex", 2);
	}

	/**
	 * Defaults to -1 when no pid has been stored.
	 */
	public static int getSearchPid(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				SEARCH_NEARBY_USER, Context.MODE_PRIVATE);
		return settings.getInt("pid", -1);
	}

	public static void writeSearchSex(Context context, int sex) {
		SharedPreferences first = context.getSharedPreferences(
				SEARCH_NEARBY_USER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = first.edit();
		editor.putInt("sex", sex);
		editor.commit();
	}

	public static void writeSearchPid(Context context, int pid) {
		SharedPreferences first = context.getSharedPreferences(
				SEARCH_NEARBY_USER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = first.edit();
		editor.putInt("pid", pid);
		editor.commit();
	}

	/**
	 * The page index is kept as a String and defaults to "1".
	 */
	public static String getPageIndex(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PAGE_INDEX,
				Context.MODE_PRIVATE);
		return settings.getString("p_index", "1");
	}

	public static void setPageIndex(Context context, String index) {
		SharedPreferences settings = context.getSharedPreferences(PAGE_INDEX,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("p_index", index);
		edit.commit();
	}

	/**
	 * Uses its own file and key, separate from getPageIndex, so the two indexes never overwrite
	 * each other.
	 */
	public static String getAllPoiPageIndex(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				ALLPOI_PAGE_INDEX, Context.MODE_PRIVATE);
		return settings.getString("ap_index", "1");
	}

	public static void setAllPoiPageIndex(Context context, String index) {
		SharedPreferences settings = context.getSharedPreferences(
				ALLPOI_PAGE_INDEX, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("ap_index", index);
		edit.commit();
	}

	/**
	 * Key names for the profile file; "uid", "sex" and "pid" also appear as keys elsewhere, but in
	 * different files, so they do not clash.
	 */
	public static final String ME_INFO = "meInfo";
	public static final String ME_uid = "uid";
	public static final String ME_name = "name";
	public static final String ME_sex = "sex";
	public static final String ME_pid = "pid";
	public static final String ME_phone = "phone";
	public static final String ME_address = "address";
	public static final String ME_remark = "remark";
	public static final String ME_headIconUrl = "headIconUrl";
	public static final String ME_companyName = "companyName";
	public static final String ME_companyTel = "companyTel";
	public static final String ME_printHeadLine = "printHeadLine";
	public static final String ME_GpsDistance = "GpsDistance";
	public static final String ME_imageDownloaded = "imageDownloaded";
	
	public static final String ME_type = "type";
	public static final String ME_resUrl = "resUrl";
	public static final String ME_Administer="Administer";

	/**
	 * All sixteen fields go into one editor and one commit, so they are stored together; any null
	 * String field removes its key, and me must not be null.
	 */
	public static void setUserInfo(Context context, UserInfo me) {
		SharedPreferences settings = context.getSharedPreferences(ME_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(ME_uid, me.uid);
		edit.putString(ME_name, me.name);
		edit.putInt(ME_sex, me.sex);
		edit.putInt(ME_pid, me.pid);
		edit.putString(ME_phone, me.phone);
		edit.putString(ME_address, me.address);
		edit.putString(ME_remark, me.remark);
		edit.putString(ME_headIconUrl, me.headIconUrl);
		edit.putString(ME_companyName, me.companyName);
		edit.putString(ME_companyTel, me.companyTel);
		edit.putString(ME_printHeadLine, me.printHeadLine);
		edit.putString(ME_GpsDistance, me.GpsDistance);
		edit.putBoolean(ME_imageDownloaded, me.imageDownloaded);
		edit.putInt(ME_type, me.type);
		edit.putString(ME_resUrl, me.resUrl);
		edit.putString(ME_Administer, me.Administer);
		edit.commit();
	}

	/**
	 * Returns a new UserInfo in any case; unset strings read as null, ints as 0 and
	 * imageDownloaded as false, so sex defaults to 0 here but to 2 in getSearchSex, which reads a
	 * different file.
	 */
	public static UserInfo getUserInfo(Context context) {
		UserInfo user = new UserInfo();
		SharedPreferences settings = context.getSharedPreferences(ME_INFO,
				Context.MODE_PRIVATE);
		user.uid = settings.getString(ME_uid, null);
		user.name = settings.getString(ME_name, null);
		user.sex = settings.getInt(ME_sex, 0);
		user.pid = settings.getInt(ME_pid, 0);
		user.phone = settings.getString(ME_phone, null);
		user.address = settings.getString(ME_address, null);
		user.remark = settings.getString(ME_remark, null);
		user.headIconUrl = settings.getString(ME_headIconUrl, null);
		user.companyName = settings.getString(ME_companyName, null);
		user.companyTel = settings.getString(ME_companyTel, null);
		user.printHeadLine = settings.getString(ME_printHeadLine, null);
		user.GpsDistance = settings.getString(ME_GpsDistance, null);
		user.imageDownloaded = settings.getBoolean(ME_imageDownloaded, false);
		user.type = settings.getInt(ME_type, 0);
		user.resUrl = settings.getString(ME_resUrl, null);
		user.Administer=settings.getString(ME_Administer, null);
		return user;
	}
}
