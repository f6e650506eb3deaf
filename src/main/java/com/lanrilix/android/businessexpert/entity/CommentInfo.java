/*
 * Serializable bean for one comment as exchanged with the server: private fields reached through
 * getter and setter pairs, most mapped to the server field named in their comment. Every value,
 * counts and flags included, is kept as a String, so callers parse numbers themselves and get null
 * for any field never set. imageDownloaded is the one public field, a flag starting false that
 * callers set directly instead of through an accessor.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class CommentInfo implements Serializable{
	/**
	 * Fixed serial version; changing it makes CommentInfo objects serialized before the change
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -796789989195417330L;
	private String commentInfoId;	//评论ID,对应服务器中commentInfoId
	private String commentUserId;	//评论用户ID,对应服务器中commentUserId
	private String commentUserName;	//评论用户名,对应服务器中commentUserName
	private String accountIconUrl;	//评论用户头像url,对应服务器中icon_url
	private String commentContent;	//评论内容,对应服务器中commentContent
	private String commentTime;		//评论时间,对应服务器中createTime
	private String topicId;			//对应服务器中topicInfoId
	private String touserId;		//对应服务器中toUserId
	private String tonickName;		//对应服务器中toNickName
	/**
	 * The anonymity flags are strings, not booleans; nothing here gives their values a meaning,
	 * and the setters store whatever they receive.
	 */
	private String anonymity;		//评论人是否匿名
	private String toAnonymity;		//被评论人是否匿名
	private String toAccountIconUrl;//被评论人的头像url
	private String originContent;	//被回复
	/**
	 * No meaning is fixed here for status; it is stored and returned unchanged.
	 */
	private String status;			
	/**
	 * Counts are held as strings, so a missing count reads as null rather than zero, and any
	 * arithmetic needs a parse first.
	 */
	private String commentNum;
	private String supportNum;
	/**
	 * 图象是否已经下载
	 */
	public boolean imageDownloaded = false;
	
	/**
	 * Returns the stored string as is, with no default, so it is null until setSupportNum is
	 * called.
	 */
	public String getSupportNum() {
		return supportNum;
	}
	public void setSupportNum(String supportNum) {
		this.supportNum = supportNum;
	}
	public String getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	public String getToAnonymity() {
		return toAnonymity;
	}
	public void setToAnonymity(String toAnonymity) {
		this.toAnonymity = toAnonymity;
	}
	public String getOriginContent() {
		return originContent;
	}
	public void setOriginContent(String originContent) {
		this.originContent = originContent;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * 评论ID,对应服务器中commentInfoId
	 */
	public String getCommentInfoId() {
		return commentInfoId;
	}
	/**
	 * Setters accept null or any value without checks.
	 */
	public void setCommentInfoId(String commentInfoId) {
		this.commentInfoId = commentInfoId;
	}
	/**
	 * 评论用户ID,对应服务器中commentUserId
	 */
	public String getCommentUserId() {
		return commentUserId;
	}
	public void setCommentUserId(String commentUserId) {
		this.commentUserId = commentUserId;
	}
	/**
	 * 评论用户名,对应服务器中commentUserName
	 */
	public String getCommentUserName() {
		return commentUserName;
	}
	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}
	/**
	 * 评论用户头像url,对应服务器中icon_url
	 */
	public String getAccountIconUrl() {
		return accountIconUrl;
	}
	public void setAccountIconUrl(String accountIconUrl) {
		this.accountIconUrl = accountIconUrl;
	}
	/**
	 * 评论内容,对应服务器中commentContent
	 */
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	/**
	 * 评论时间,对应服务器中createTime
	 */
	public String getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
	/**
	 * 对应服务器中topicInfoId
	 */
	public String getTopicId() {
		return topicId;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	/**
	 * The reply-target fields touserId and tonickName are independent of commentUserId; nothing
	 * here keeps them consistent.
	 */
	public String getTouserId() {
		return touserId;
	}
	public void setTouserId(String touserId) {
		this.touserId = touserId;
	}
	public String getTonickName() {
		return tonickName;
	}
	public void setTonickName(String tonickName) {
		this.tonickName = tonickName;
	}
	public String getAnonymity() {
		return anonymity;
	}
	public void setAnonymity(String anonymity) {
		this.anonymity = anonymity;
	}
	public String getToAccountIconUrl() {
		return toAccountIconUrl;
	}
	public void setToAccountIconUrl(String toAccountIconUrl) {
		this.toAccountIconUrl = toAccountIconUrl;
	}
}
