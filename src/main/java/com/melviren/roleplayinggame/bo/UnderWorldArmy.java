/*
 * Holds an army's profile and standing as a Serializable bean with no logic: name, secret code,
 * leader, member count, war and fight tallies, points and ratios. Points and both ratios are
 * stored as given and not derived from warsWon, warsLost or totalFights, so changing the tallies
 * leaves them unchanged.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;
import java.util.List;

public class UnderWorldArmy implements Serializable 
{

	private static final long serialVersionUID = -8121527027936785498L;
	private List<ArmyIncentives> armyIncentives;
	private String recruitingText;
	/**
	 * A new army starts active. Its secret code, name and image URL start as empty strings and its
	 * counts as zero, while recruitingText, incentive and armyIncentives start null.
	 */
	private boolean isActive = true;
	private String incentive;
	private int armyId = 0;
	private String secretCode="";
	private String armyName = "";
	private int warsWon = 0;
	private int warsLost = 0;
	private int totalMembers = 0;
	private int leaderId = 0;
	private String imageUrl = "";
	private long totalFights;
	private double points=0;
	private double wonRatio=0;
	private double totalFightsRatio=0;
	
	/**
	 * The accessor pair isActive and setActive gives JavaBean tools a boolean property named
	 * active.
	 */
	public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	public String getRecruitingText() {
		return recruitingText;
	}
	public void setRecruitingText(String recruitingText) {
		this.recruitingText = recruitingText;
	}
	public List<ArmyIncentives> getArmyIncentives() {
		return armyIncentives;
	}
	public void setArmyIncentives(List<ArmyIncentives> armyIncentives) {
		this.armyIncentives = armyIncentives;
	}
	public String getIncentive() {
		return incentive;
	}
	public void setIncentive(String incentive) {
		this.incentive = incentive;
	} 
	
	public int getArmyId() {
		return armyId;
	}

	public String getSecretCode() {
		return secretCode;
	}
	
	public String getArmyName() {
		return armyName;
	}

	public int getWarsWon() {
		return warsWon;
	}

	public int getWarsLost() {
		return warsLost;
	}

	public int getTotalMembers() {
		return totalMembers;
	}

	public int getLeaderId() {
		return leaderId;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setArmyId(int armyid) {
		this.armyId = armyid;
	}
	
	public void setSecretCode(String secretcode) {
		this.secretCode = secretcode;
	}

	public void setArmyName(String armyname) {
		this.armyName = armyname;
	}

	public void setWarsWon(int warswon) {
		this.warsWon = warswon;
	}

	public void setWarsLost(int warslost) {
		this.warsLost = warslost;
	}

	public void setTotalMembers(int members) {
		this.totalMembers = members;
	}

	/**
	 * The setter is named setLeadersId while the getter is getLeaderId. JavaBean tools that match
	 * accessors by name therefore see leadersId as write-only and leaderId as read-only.
	 */
	public void setLeadersId(int leaderid) {
		this.leaderId = leaderid;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	public long getTotalFights() {
		return totalFights;
	}

	public void setTotalFights(long totalFights) {
		this.totalFights = totalFights;
	}

	public double getPoints() {
		return points;
	}

	public void setPoints(double points) {
		this.points = points;
	}

	public double getWonRatio() {
		return wonRatio;
	}

	public void setWonRatio(double wonRatio) {
		this.wonRatio = wonRatio;
	}

	public double getTotalFightsRatio() {
		return totalFightsRatio;
	}

	public void setTotalFightsRatio(double totalFightsRatio) {
		this.totalFightsRatio = totalFightsRatio;
	}
	
}
