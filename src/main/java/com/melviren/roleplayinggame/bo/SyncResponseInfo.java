/*
 * Holds the server's reply to a stats sync as a mutable bean. It carries a status and reason as
 * text, then the gang's cash, income, upkeep, fight and kill tallies, skill and experience points,
 * and current energy, health and stamina. Each field is set from the parsed reply and read back
 * unchanged. None is computed from another, so keeping the values consistent with each other is up
 * to the sender.
 */
package com.melviren.roleplayinggame.bo;

/**
 * The server's answer to a stats sync: status, reason and the gang's stats as the server holds them.
 */
public class SyncResponseInfo
{
	/**
	 * Both status and reason stay null until set. This class defines no status values and does not
	 * compare them.
	 */
	private String status;
	private String reason;
	/**
	 * The money values (cash, income and upkeep) are doubles. The tallies and points below are
	 * ints, except experience.
	 */
	private double cashInHand;
	private double income;
	private double upkeep;
	private int fightsWon;
	private int fightsLost;
	private int killCount;
	private int deathCount;
	private int skillPoints;
	/**
	 * experiencePoints is a long, unlike the other counters, so it can hold values above the int
	 * maximum of 2147483647.
	 */
	private long experiencePoints;
	/**
	 * The three current values are stored as given, with no clamp against a maximum or against
	 * zero.
	 */
	private int currentEnergy;
	private int currentHealth;
	private int currentStamina;
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getReason() {
		return reason;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	public double getCashInHand() {
		return cashInHand;
	}
	
	public void setCashInHand(double cashInHand) {
		this.cashInHand = cashInHand;
	}
	
	public double getIncome() {
		return income;
	}
	
	public void setIncome(double income) {
		this.income = income;
	}
	
	public double getUpkeep() {
		return upkeep;
	}
	
	public void setUpkeep(double upkeep) {
		this.upkeep = upkeep;
	}
	
	public int getFightsWon() {
		return fightsWon;
	}
	
	public void setFightsWon(int fightsWon) {
		this.fightsWon = fightsWon;
	}
	
	public int getFightsLost() {
		return fightsLost;
	}
	
	public void setFightsLost(int fightsLost) {
		this.fightsLost = fightsLost;
	}
	
	public int getKillCount() {
		return killCount;
	}
	
	public void setKillCount(int killCount) {
		this.killCount = killCount;
	}
	
	public int getDeathCount() {
		return deathCount;
	}
	
	public void setDeathCount(int deathCount) {
		this.deathCount = deathCount;
	}
	
	public int getSkillPoints() {
		return skillPoints;
	}
	
	public void setSkillPoints(int skillPoints) {
		this.skillPoints = skillPoints;
	}
	
	public long getExperiencePoints() {
		return experiencePoints;
	}
	
	public void setExperiencePoints(long experiencePoints) {
		this.experiencePoints = experiencePoints;
	}
	
	public int getCurrentEnergy() {
		return currentEnergy;
	}
	
	public void setCurrentEnergy(int currentEnergy) {
		this.currentEnergy = currentEnergy;
	}
	
	public int getCurrentHealth() {
		return currentHealth;
	}
	
	public void setCurrentHealth(int currentHealth) {
		this.currentHealth = currentHealth;
	}
	
	public int getCurrentStamina() {
		return currentStamina;
	}
	
	public void setCurrentStamina(int currentStamina) {
		this.currentStamina = currentStamina;
	}
}
