package com.lanrilix.android.businessexpert.util;

public class AppConfig {
	// 版本名，启动时由 MyApplication 读取
	public static String version;
	// true 时使用调试用的地图 key 并输出日志
	public static boolean debugMode = false;
	// 拜访星标的天数上限，启动时由服务器设置
	public static int visitDay = 15;
}
