/*
 * Holds one private wall message as a mutable bean filled by setters. MyWallView tags its 2020
 * buttons with senderId and its 3030 buttons with id. That lets a screen's onClick tell the
 * sending gang apart from the message itself.
 */
package com.melviren.roleplayinggame.bo;

/**
 * One private message. The accessors of the type are spelled getMessagetype and setMessageType.
 */
public class MessageInfo
{
	private long id;
	private long senderId;
	private String senderName;
	/**
	 * time is kept as the text it was given, and nothing here parses it.
	 */
	private String time;
	private String detail;
	private int messageType;
	/**
	 * senderArmyId is an int, while senderId is a long. Nothing here relates the two.
	 */
	private int senderArmyId;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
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
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public String getDetail() {
		return detail;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public int getMessagetype() {
		return messageType;
	}
	
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	
	public int getSenderArmyId() {
		return senderArmyId;
	}
	
	public void setSenderArmyId(int senderArmyId) {
		this.senderArmyId = senderArmyId;
	}
}
