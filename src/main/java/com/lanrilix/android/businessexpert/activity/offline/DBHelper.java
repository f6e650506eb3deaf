/*
 * Tells whether a named database file exists by turning the app's files directory path into its
 * sibling databases directory.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.content.Context;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class DBHelper {

	
	private Context mContext;
	public DBHelper(Context context){
		mContext=context;
	}
	public boolean exist(String dbname){
	    String path = mContext.getFilesDir().toString(); 
	    // Everything from the first "files" on is cut, so "/data/user/0/app/files" becomes
	    // "/data/user/0/app/".
	    path = StringUtils.substringBefore(path, "files");
		path = path +"databases/"+dbname ; 
		File dbfile = new File(path);
		return dbfile.exists();
	}
}
