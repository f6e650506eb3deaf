/*
 * Value object for one topic: ids, author name, post time, counters, content, anonymity flag and
 * head icon URL, all as strings, plus a download flag. Being Serializable, it can travel in an
 * Intent extra or a Bundle. The fixed serialVersionUID keeps stored instances readable while the
 * fields stay compatible. imageDownloaded is public and not transient, so its value is serialized
 * along with the rest.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

/**
 * 广场的一条话题。Every value, counts included, is kept as a string; supportNum and commentNum
 * must parse as int.
 */
public class TopicInfo implements Serializable {

	private static final long serialVersionUID = 3268047259170410617L;
	/**
	 * Getters and setters do no parsing, so counts such as supportNum keep exactly the text that
	 * was set.
	 */
	private String topicId;			//对应服务器中id
	private String userId;			//发帖人ID
	private String postName;		//发帖人名称,对应服务器中accountName
	private String postTime;		//发帖时间
	private String supportNum;		//点赞数,对应服务器中likeCount
	private String commentNum;		//评论数,对应服务器中replyCount
	private String commentContent;	//话题内容,对应服务器中topicContent
	private String anonymity;		//是否匿名 "0"/"1"
	private String headIconUrl;		//发帖人头像url
	/**
	 * 图象是否已经下载
	 */
	public boolean imageDownloaded = false;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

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

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getAnonymity() {
		return anonymity;
	}

	public void setAnonymity(String anonymity) {
		this.anonymity = anonymity;
	}

	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}
}
