/*
 * Holds one job's id, run count, achieved mastery and payout, for the syncJobInfoList of SyncInfo,
 * with no logic beyond getters and setters.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;

/**
 * Serializable, as it is stored and sent within SyncInfo.
 */
public class SyncJobInfo implements Serializable{


	private static final long serialVersionUID = -2121529027836175458L;

	private int id;
	private int count;
	private int achievedMastery;
	
	
	/**
	 * As a double, payout keeps fractional amounts such as 12.5 as they are. All four fields read
	 * 0 until set.
	 */
	private double payout;

	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public int getAchievedMastery()
	{
		return achievedMastery;
	}
	public void setAchievedMastery(int achievedMastery)
	{
		this.achievedMastery = achievedMastery;
	}
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public double getPayout() {
		return payout;
	}
	public void setPayout(double payout) {
		this.payout = payout;
	}
	
}
