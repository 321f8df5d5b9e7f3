/*
 * Holds one job's results within a sync and renders them as an XML fragment.
 * SyncJobsPerformed.ToXML calls toXML on each entry of its list and appends the fragments in list
 * order.
 */
package com.melviren.roleplayinggame.bo;

import com.melviren.roleplayinggame.utils.CoreConstants;

import java.io.Serializable;

public class SyncIndivisualJobPerformed implements Serializable
{

	private static final long serialVersionUID = 8435182538243572894L;
	/**
	 * The four job fields have package access, so other classes in this package can read or change
	 * them without going through the setters.
	 */
	int jobId;
	int jobsPerformedCount;
	int energyConsumed;
	double cashPayout;
	private int achievedMastery;

	        

	public int getJobId() {
		return jobId;
	}
	public void setJobId(int jobId) {
		this.jobId = jobId;
	}
	public int getJobsPerformedCount() {
		return jobsPerformedCount;
	}
	public void setJobsPerformedCount(int jobsPerformedCount) {
		this.jobsPerformedCount = jobsPerformedCount;
	}
	public int getEnergyConsumed() {
		return energyConsumed;
	}
	public void setEnergyConsumed(int energyConsumed) {
		this.energyConsumed = energyConsumed;
	}
	public double getCashPayout() {
		return cashPayout;
	}
	public void setCashPayout(double cashPayout) {
		this.cashPayout = cashPayout;
	}

	public int getAchievedMastery() {
		return achievedMastery;
	}
	public void setAchievedMastery(int achievedMastery) {
		this.achievedMastery = achievedMastery;
	}
	public StringBuffer toXML()
	{
		StringBuffer indivisualJob = new StringBuffer();
		
		indivisualJob.append("<job>");
		indivisualJob.append("<JobId>"+getJobId()+"</JobId>");
		// String concatenation renders the double the way Java prints it, so a payout of 100
		// becomes 100.0 inside the element.
		indivisualJob.append("<JobCashDelta>"+getCashPayout()+"</JobCashDelta>");
		indivisualJob.append("<JobPerformedCount>"+getJobsPerformedCount()+"</JobPerformedCount>");
		indivisualJob.append("<JobTotalEnergyConsumed>"+getEnergyConsumed()+"</JobTotalEnergyConsumed>");



		// The mastery element is written only when CoreConstants.DB_NAME equals
		// CoreConstants.GamesNames.WORLD_WAR. Otherwise it is left out, so for job 7 run 3 times
		// for 12.5 cash and 30 energy the result is
		// <job><JobId>7</JobId><JobCashDelta>12.5</JobCashDelta><JobPerformedCount>3</JobPerformedCount><JobTotalEnergyConsumed>30</JobTotalEnergyConsumed></job>.
		if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR))
		{
			indivisualJob.append("<achivedMastery>"+getAchievedMastery()+"</achivedMastery>");
		}

		indivisualJob.append("</job>");
		return indivisualJob;
	}
	
	
}
