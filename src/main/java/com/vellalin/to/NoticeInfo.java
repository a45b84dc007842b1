/*
 * Plain holder for one notice's text, link and type, filled through setters; nothing is checked,
 * so each field stays null until it is set.
 */
package com.vellalin.to;

/**
 * 公告信息
 */
public class NoticeInfo {
	private String noticeContent;   //公告内容
	private String noticeUrl;       //公告链接
	private String noticeType;      //公告类型, "2"为链接

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}
}
