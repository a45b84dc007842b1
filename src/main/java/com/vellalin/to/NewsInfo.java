/*
 * Plain holder for one news item's title, date and link; being Serializable lets the whole object
 * be written as a single value.
 */
package com.vellalin.to;

import java.io.Serializable;

/**
 * 官方消息, 可序列化以便OfficeInfo写入Parcel
 */
public class NewsInfo implements Serializable {
	private String news_title;   //标题
	private String news_date;    //发布时间
	private String news_url;     //链接

	public String getNews_title() {
		return news_title;
	}

	public void setNews_title(String news_title) {
		this.news_title = news_title;
	}

	public void setNews_date(String news_date) {
		this.news_date = news_date;
	}

	public String getNews_url() {
		return news_url;
	}

	public void setNews_url(String news_url) {
		this.news_url = news_url;
	}
}
