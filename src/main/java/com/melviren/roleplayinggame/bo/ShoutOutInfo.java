/*
 * Holds one shout-out as a mutable bean. ArmyShoutOutView tags its 6060 buttons with each sender's
 * id. The tests read that tag back as text with Long.parseLong.
 */
package com.melviren.roleplayinggame.bo;

/**
 * One shout-out. detail starts as an empty string, since the view trims it unchecked.
 */
public class ShoutOutInfo
{
	private long senderId;
	private String senderName;
	/**
	 * setDetail stores whatever it receives, so passing null replaces this empty default.
	 */
	private String detail = "";
	private String time;
	/**
	 * The URL is a plain String with no format check here.
	 */
	private String URL;
	private int armyId;
	
	public long getSenderId() {
		return senderId;
	}
	
	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}
	
	public String getSenderName() {
		return senderName;
	}
	
	public void setSenderName(String senderName) {
		this.senderName = senderName;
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
	
	public String getURL() {
		return URL;
	}
	
	public void setURL(String URL) {
		this.URL = URL;
	}
	
	public void setArmyId(int armyId) {
		this.armyId = armyId;
	}
}
