/*
 * Checked exception that keeps its message a second time, in a field callers can read and replace.
 */
package com.melviren.roleplayinggame.exception;

public class GWException extends Exception {

	private static final long serialVersionUID = 1L;
	private String customMessage;
	
	/**
	 * Leaves the custom message null.
	 */
	public GWException(){
		
	}
	
	 public GWException(String msg) {
	        super(msg);
	        customMessage = msg == null?"":msg;
	    }


	public String getCustomMessage() {
		return customMessage;
	}


	public void setCustomMessage(String customMessage) {
		this.customMessage = customMessage;
	}

	

}
