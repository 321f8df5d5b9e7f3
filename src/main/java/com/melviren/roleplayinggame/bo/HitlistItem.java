/*
 * Holds one hitlist bounty as a mutable bean that setters fill and the hitlist screen reads.
 * HitlistView tags each attack button (id 1010) with the HitlistItem object itself. A click
 * therefore hands the screen the whole entry, and getTargetId gives the gang to attack.
 */
package com.melviren.roleplayinggame.bo;

import java.util.Calendar;

/**
 * One bounty on the hitlist: the target, who paid, the amount and when it was placed.
 */
public class HitlistItem
{
	private long id;
	private long targetId;
	private String targetName;
	private long payerId;
	private String payerName;
	/**
	 * The bounty amount is a double, so it is held as a floating-point value rather than an exact
	 * integer sum.
	 */
	private double bountyAmount;
	/**
	 * Stores the passed Calendar itself, and getBountyDate returns that same object. The tests
	 * give every item a date before building the view.
	 */
	private Calendar bountyDate;
	private int armyId;
	
	public long getId() {
		return id;
	}
	
	public long getTargetId() {
		return targetId;
	}
	
	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}
	
	public String getTargetName() {
		return targetName;
	}
	
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	
	public void setPayerId(long payerId) {
		this.payerId = payerId;
	}
	
	public String getPayerName() {
		return payerName;
	}
	
	public void setPayerName(String payerName) {
		this.payerName = payerName;
	}
	
	public double getBountyAmount() {
		return bountyAmount;
	}
	
	public void setBountyAmount(double bountyAmount) {
		this.bountyAmount = bountyAmount;
	}
	
	public Calendar getBountyDate() {
		return bountyDate;
	}
	
	public void setBountyDate(Calendar bountyDate) {
		this.bountyDate = bountyDate;
	}
	
	public void setArmyId(int armyId) {
		this.armyId = armyId;
	}
}
