package com.lanrilix.android.businessexpert.activity.offline;

import android.content.Context;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks whether a named database file exists in the app's databases directory, which it derives
 * from the files directory path.
 */
public class OfflineDBHelper {

	
	private Context mContext;
	public OfflineDBHelper(Context context){
		mContext=context;
	}
	public boolean exist(String dbname){
	    String path = mContext.getFilesDir().toString(); 
	    // The part from the first "files" on is dropped, so "/data/user/0/app/files" becomes
	    // "/data/user/0/app/".
	    path = StringUtils.substringBefore(path, "files");
		path = path +"databases/"+dbname ; 
		File dbfile = new File(path);
		return dbfile.exists();
	}
}
