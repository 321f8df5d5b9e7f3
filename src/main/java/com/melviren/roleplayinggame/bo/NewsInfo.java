/*
 * Holds one news entry as a mutable bean: title, detail and time as text, the initiating gang's id
 * and name, and a numeric type. Setters fill the fields and getters return them unchanged. No
 * field is derived from another.
 */
package com.melviren.roleplayinggame.bo;

/**
 * One news entry. The accessors of the type are spelled getNewstype and setnewsType.
 */
public class NewsInfo
{
	private long id;
	private String title;
	private String detail;
	private String time;
	/**
	 * initiatorId is a long gang id stored beside initiatorName. Neither value is checked against
	 * the other here.
	 */
	private long initiatorId;
	private String initiatorName;
	/**
	 * newsType is a plain int code, and this class defines no values for it.
	 */
	private int newsType;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDetail() {
		return detail;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public long getInitiatorId() {
		return initiatorId;
	}
	
	public void setInitiatorId(long initiatorId) {
		this.initiatorId = initiatorId;
	}
	
	public String getInitiatorName() {
		return initiatorName;
	}
	
	public void setInitiatorName(String initiatorName) {
		this.initiatorName = initiatorName;
	}
	
	public int getNewstype() {
		return newsType;
	}
	
	public void setnewsType(int newsType) {
		this.newsType = newsType;
	}
}
