/*
 * Plain holder of one file's path, size, permissions and flags; unlike its neighbours it is not
 * Serializable.
 */
package com.lanrilix.android.businessexpert.entity;

public class FileInfo {
	public String filePath;
	public String fileName;
	public long fileSize;
	public boolean canRead;
	public boolean canWrite;
	public long ModifiedDate;
	public boolean isHidden;
	public boolean IsDir;
	public boolean Selected;
	public int Count;
	public long	dbId;	//用于将文件信息与数据库关联
}
