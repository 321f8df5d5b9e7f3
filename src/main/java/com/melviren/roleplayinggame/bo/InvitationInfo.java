/*
 * Holds one gang invitation as a mutable bean. InvitationsView reads getId to tag both row
 * buttons, ids 1020 and 1010.
 */
package com.melviren.roleplayinggame.bo;

/**
 * One invitation to join a gang.
 */
public class InvitationInfo
{
	private long id;
	private long invitorId;
	private String invitorName;
	private String email;
	/**
	 * status is a plain int code, and this class defines no values for it.
	 */
	private int status;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setInvitorId(long invitorId) {
		this.invitorId = invitorId;
	}
	
	public String getInvitorName() {
		return invitorName;
	}
	
	public void setInvitorName(String invitorName) {
		this.invitorName = invitorName;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
}
