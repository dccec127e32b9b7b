package com.garrevan.base.domain;

/**
 * 资讯, cached in the INFORMATION table under a flag.
 */
public class LatestNews {
	private String title;
	private String time;
	private String url;
	private String id;
	private String flag;
	private String resource;
	private int orderNo;

	public LatestNews(String title, String time, String url, String id, String flag, String resource, int orderNo) {
		this.title = title;
		this.time = time;
		this.url = url;
		this.id = id;
		this.flag = flag;
		this.resource = resource;
		this.orderNo = orderNo;
	}

	public String getTitle() {
		return title;
	}
	public String getTime() {
		return time;
	}
	public String getUrl() {
		return url;
	}
	public String getId() {
		return id;
	}
	public String getResource() {
		return resource;
	}
	public int getOrderNo() {
		return orderNo;
	}
}
