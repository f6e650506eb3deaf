/*
 * Base type for requests that HttpUtil runs in a fixed order: createRequestBody fills
 * requestParas, getUrl names the endpoint, and parseResponse reads responseContent, which HttpUtil
 * writes between those steps. The static fields hold session and address values shared by all
 * requests.
 */
package com.lanrilix.android.logic.http;

import org.json.JSONException;

/**
 * 所有业务请求的基类：子类生成请求体、给出地址并解析应答，由 HttpUtil 发送。
 */
public abstract class HttpRequest {

	// 登录后由 LoginRequest 赋值
	public static String BUSINESS_URL;
	public static String CONNECTION_STRING;
	public static String token;
	public static String serviceToken;
	public static String resUrl;

	// 营销秀图片地址前缀，后接 resUrl + "/" + 文件名
	public static String dailshow_PIC = "http://203.0.113.10:77/";
	// 计划/总结图片的下载前缀（后接文件名）与上传地址
	public static String plan_dowloadUrlString = "http://203.0.113.10:77/plan/";
	public static String plan_pic_uploadUrl = "http://203.0.113.10:66/PlanUpload.ashx";

	// 未收到应答前不为 0
	protected int resultCode = -1;
	protected String responseContent;
	protected String requestParas;

	public HttpRequest() {
	}

	public abstract void createRequestBody() throws JSONException;

	public abstract void parseResponse() throws JSONException;

	public abstract String getUrl();

	public int getResultCode() {
		return resultCode;
	}
}
