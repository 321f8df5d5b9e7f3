/*
 * Summarizes the jobs in one sync as three totals plus a list of per-job records. ToXML renders
 * them as nested XML by wrapping the fragment that each record's toXML returns. SyncInfo creates
 * one of these up front as its syncJobs field.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SyncJobsPerformed implements Serializable
{

	private static final long serialVersionUID = 7079724023859229452L;
	
	double cashDelta = 0;
	int totalJobsPerformed = 0;
	int totalEnergyConsumed = 0;
	/**
	 * The list starts empty and can be swapped with setJobsPerformedList. The getter returns the
	 * live list, so entries added through it appear in the next ToXML output.
	 */
	List<SyncIndivisualJobPerformed> jobsPerformedList = new ArrayList<SyncIndivisualJobPerformed>();
	public double getCashDelta() {
		return cashDelta;
	}
	public void setCashDelta(double cashDelta) {
		this.cashDelta = cashDelta;
	}
	public int getTotalJobsPerformed() {
		return totalJobsPerformed;
	}
	public void setTotalJobsPerformed(int totalJobsPerformed) {
		this.totalJobsPerformed = totalJobsPerformed;
	}
	public int getTotalEnergyConsumed() {
		return totalEnergyConsumed;
	}
	public void setTotalEnergyConsumed(int totalEnergyConsumed) {
		this.totalEnergyConsumed = totalEnergyConsumed;
	}
	public List<SyncIndivisualJobPerformed> getJobsPerformedList() {
		return jobsPerformedList;
	}
	public void setJobsPerformedList(
			List<SyncIndivisualJobPerformed> jobsPerformedList) {
		this.jobsPerformedList = jobsPerformedList;
	}
	
	public StringBuffer ToXML()
	{
		StringBuffer jobsPerformed = new StringBuffer();
		
		jobsPerformed.append("<JobsPerformed>");
		
		// The three totals are written as stored and are not summed from the list entries, so they
		// can disagree with the per-job elements.
		jobsPerformed.append("<totalCashDelta>"+getCashDelta()+"</totalCashDelta>");
		jobsPerformed.append("<totalJobsPerformed>"+getTotalJobsPerformed()+"</totalJobsPerformed>");
		jobsPerformed.append("<totalEnergyConsumed>"+getTotalEnergyConsumed()+"</totalEnergyConsumed>");
		
		jobsPerformed.append("<IndivisualJobPerformed>");
		
		// With an empty list the output still contains an empty
		// <IndivisualJobPerformed></IndivisualJobPerformed> element. If a null list was set
		// through the setter, size() throws NullPointerException.
		for(int i=0; i<jobsPerformedList.size();i++)
		{
			SyncIndivisualJobPerformed job = jobsPerformedList.get(i);
			jobsPerformed.append(job.toXML());
		}
		
		jobsPerformed.append("</IndivisualJobPerformed>");
		
		jobsPerformed.append("</JobsPerformed>");
		
		return jobsPerformed;	
	}
	
	
	
	
}
