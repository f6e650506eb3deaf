package com.lanrilix.android.logic.database;

/**
 * 客户连接客户端的数据库表名称的常量
 * 
 */
public interface IDBHelper {

	// 数据库名称
	public static final String DB_NAME = "business.db";

	// 版本号
	public static final int version = 1;

	// 用户信息数据表
	public static final String TABLE_CUSTOMER = "customer";

	// 签到信息
	public static final String TABLE_SIGN = "signTable";

	// 厂家导购主表版本号
	public static final String TABLE_VERSION = "verTable";

	// 规则单信息
	public static final String TABLE_RULE = "ruleTable";

	// 企业规则
	public static final String TABLE_COMPANY_RULE = "company_rule";

	// 企业规则 - 报厂
	public static final String TABLE_COMPANY_RULE_FACTORY = "company_rule_factory";

	// 企业规则 - 报分类
	public static final String TABLE_COMPANY_RULE_CATEGORY = "company_rule_category";

	// 企业规则 - 报品牌
	public static final String TABLE_COMPANY_RULE_BRAND = "company_rule_brand";

	// 采集签到记录表
	public static final String TABLE_SIGN_RECORD = "signRecord";

	// 报备订单零时单表
	public static final String TABLE_TEMP_ORDER = "temp_order_Record";

	// 报备记录表
	public static final String TABLE_ORDER_RECORD = "orderRecord";
	// 消息
	public static final String TABLE_CHAT_RECORD = "chat_record";
	// 聊天
	public static final String TABLE_CONVERSATION = "conversation";

	// 创建一个记录（主单和从单）
	public static final String TABLE_OFFLINE_ORDER = "offline_order";

	// 图片上传记录表
	public static final String TABLE_OFFLINE_IMAGE_UPLOAD = "offline_image_upload";

	// 报单中单品的记录
	public static final String TABLE_OFFLINE_ORDER_LIST = "offline_order_list";
	
	
}
