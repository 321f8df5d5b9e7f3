/*
 * Gathers a player's state changes for one sync under a UUID: stat values, cash deltas, fight
 * tallies, weapons and properties gained, and a SyncJobsPerformed summary of jobs. Callers fill it
 * through setters and through the appending methods setWeaponGained and setProperty, then read it
 * back through the getters. It computes nothing itself, and no field is derived from another.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SyncInfo implements  Serializable{

	private static final long serialVersionUID = -94913138896523308L;

	private int fightsWon;
	private int fightsLost;

	/**
	 * Each new instance gets a fresh random UUID, so separate SyncInfo objects carry different ids
	 * unless setSyncId copies one over.
	 */
	private UUID syncId = UUID.randomUUID();

	private int numberOfJobs;

	/**
	 * weaponsList, propertiesList and syncJobInfoList start null and stay null until their setters
	 * run, so their getters can return null.
	 */
	private List<WeaponInfo> weaponsList;
	private List<PropertyInfo> propertiesList;

	private List<SyncJobInfo> syncJobInfoList;



	/**
	 * The scalar fields start at zero and the flags at false, so an untouched field reads as 0 or
	 * false rather than signalling that it was never set.
	 */
	private double cashInHand = 0;
	private double jobCashDelta = 0; 
	private double propertyCashDelta = 0;
	private double weaponCashDelta = 0;
	private int currentEnergy = 0;
	private int maxEnergy = 0;
	private int energyDelta = 0;
	private int currentHealth = 0;
	private int maxHealth = 0;
	private int healthDelta = 0;
	private int currentStamina = 0;
	private int maxStamina = 0;
	private int attackStrength = 0;
	private int defenceStrength = 0;
	private long experiencePoints = 0;
	private int skillPoints = 0;
	private long cashFlow = 0;
	private double income = 0;
	private double upkeep = 0;
	private int respectPoints = 0;
	private int hoursConsumed = 0;	
	private boolean isChanged = false;
	private boolean isNeedToSync = false;
	/**
	 * tradeWeapon, tradeProperty and syncJobs are public and created up front, so the appending
	 * methods work on a fresh instance. Their getters hand out these same live objects, so changes
	 * made through them show up here.
	 */
	public List<SyncWeaponInfo> tradeWeapon = new ArrayList<SyncWeaponInfo>();
	public List<SyncPropertyInfo> tradeProperty = new ArrayList<SyncPropertyInfo>();
	public SyncJobsPerformed syncJobs = new SyncJobsPerformed();

	private double halloweenJobCash = 0;
	private int halloweenJobsCount = 0;

	public UUID getSyncId() {
		return syncId;
	}
	public void setSyncId(UUID newId)
	{
		syncId = newId;
	}
	public int getNumberOfJobs() {
		return numberOfJobs;
	}


	public void setFightsWon(int fightsWon) {
		this.fightsWon = fightsWon;
	}
	public int getFightsWon() {
		return fightsWon;
	}

	public void setFightsLost(int fightsLost) {
		this.fightsLost = fightsLost;
	}
	public int getFightsLost() {
		return fightsLost;
	}
	public void setNumberOfJobs(int numberOfJobs) {
		this.numberOfJobs = numberOfJobs;
	}
	public double getJobCashDelta() {
		return jobCashDelta;
	}
	public void setJobCashDelta(double jobCashDelta) {
		this.jobCashDelta = jobCashDelta;
	}
	public double getPropertyCashDelta() {
		return propertyCashDelta;
	}
	public void setPropertyCashDelta(double propertyCashDelta) {
		this.propertyCashDelta = propertyCashDelta;
	}
	public double getWeaponCashDelta() {
		return weaponCashDelta;
	}
	public void setWeaponCashDelta(double weaponCashDelta) {
		this.weaponCashDelta = weaponCashDelta;
	}
	public double getCashInHand() {
		return cashInHand;
	}
	public void setCashInHand(double cashInHand) {
		this.cashInHand = cashInHand;
	}
	public int getCurrentEnergy() {
		return currentEnergy;
	}
	public void setCurrentEnergy(int currentEnergy) {
		this.currentEnergy = currentEnergy;
	}
	/**
	 * getEnergyDelat and setEnergyDelat read and write energyDelta, so JavaBean tools see this
	 * property under the name energyDelat.
	 */
	public int getEnergyDelat() {
		return energyDelta;
	}
	public void setEnergyDelat(int energyDelta) {
		this.energyDelta = energyDelta;
	}
	public int getMaxEnergy() {
		return maxEnergy;
	}
	public void setMaxEnergy(int maxEnergy) {
		this.maxEnergy = maxEnergy;
	}
	public int getCurrentHealth() {
		return currentHealth;
	}
	public void setCurrentHealth(int currentHealth) {
		this.currentHealth = currentHealth;
	}
	public int getMaxHealth() {
		return maxHealth;
	}
	public void setMaxHealth(int maxHealth) {
		this.maxHealth = maxHealth;
	}
	public int getHealthDelta() {
		return healthDelta;
	}
	public void setHealthDelta(int health) {
		this.healthDelta = health;
	}
	public int getCurrentStamina() {
		return currentStamina;
	}
	public void setCurrentStamina(int stamina) {
		this.currentStamina = stamina;
	}
	public int getMaxStamina() {
		return maxStamina;
	}
	public void setMaxStamina(int maxStamina) {
		this.maxStamina = maxStamina;
	}
	public int getAttackStrength() {
		return attackStrength;
	}
	public void setAttackStrength(int attackStrength) {
		this.attackStrength = attackStrength;
	}
	public int getDefenceStrength() {
		return defenceStrength;
	}
	public void setDefenceStrength(int defenceStrength) {
		this.defenceStrength = defenceStrength;
	}
	public long getExperiencePoints() {
		return experiencePoints;
	}
	public void setExperiencePoints(long experiencePoints) {
		this.experiencePoints = experiencePoints;
	}
	public int getSkillPoints() {
		return skillPoints;
	}
	public void setSkillPoints(int skillPoints) {
		this.skillPoints = skillPoints;
	}

	public List<WeaponInfo> getWeaponsList() {
		return weaponsList;
	}
	public List<PropertyInfo> getPropertiesList() {
		return propertiesList;
	}
	public void setPropertiesList(List<PropertyInfo> propertiesList) {
		this.propertiesList = propertiesList;
	}
	public void setWeaponsList(List<WeaponInfo> weaponsList) {
		this.weaponsList = weaponsList;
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
	/**
	 * Returns the long field widened to double, so values beyond 2^53 lose precision.
	 */
	public double getCashFlow() {
		return cashFlow;
	}
	/**
	 * isChanged is a plain flag that no other setter touches, so it changes only when setIsChanged
	 * is called.
	 */
	public void setIsChanged(boolean ischanged)
	{
		isChanged = ischanged;
	}
	public boolean getIsChanged()
	{
		return isChanged;
	}
	public int getHourConsumed()
	{
		return hoursConsumed;
	}
	public void setHourConsumed(int hour)
	{
		hoursConsumed = hour;
	}
	public int getRespectPoints() {
		return respectPoints;
	}
	public void setRespectPoints(int respectPoints) {
		this.respectPoints = respectPoints;
	}
	/**
	 * Despite the set prefix, each call appends to tradeWeapon rather than replacing it. Passing
	 * the same weapon twice lists it twice, and ArrayList stores a null argument as an entry.
	 */
	public void setWeaponGained(SyncWeaponInfo weapon)
	{
		this.tradeWeapon.add(weapon);
	}
	public List<SyncWeaponInfo> getWeaponGained()
	{
		return tradeWeapon;
	}
	/**
	 * This also appends rather than replaces. property.getId() runs first, so a null argument
	 * throws NullPointerException before the list changes.
	 */
	public void setProperty(SyncPropertyInfo property)
	{
		property.getId(); 
		this.tradeProperty.add(property);
	}
	public List<SyncPropertyInfo> getProperty()
	{
		return tradeProperty;
	}
	public double getHalloweenJobCash() {
		return halloweenJobCash;
	}
	public int getHalloweenJobsCount() {
		return halloweenJobsCount;
	}
	/**
	 * The halloween cash and count are stored apart from jobCashDelta and numberOfJobs, and
	 * nothing here keeps the two pairs in step.
	 */
	public void setHalloweenJobCash(double cash) {
		halloweenJobCash = cash;
	}
	public void setHalloweenJobsCount(int count) {
		halloweenJobsCount = count;
	}
	public List<SyncJobInfo> getSyncJobInfoList() {
		return syncJobInfoList;
	}
	public void setSyncJobInfoList(List<SyncJobInfo> syncJobInfoList) {
		this.syncJobInfoList = syncJobInfoList;
	}
	

	public SyncJobsPerformed getSyncJobs() {
		return syncJobs;
	}
	/**
	 * Replaces the summary created up front. After passing null, getSyncJobs returns null.
	 */
	public void setSyncJobs(SyncJobsPerformed syncJobs) {
		this.syncJobs = syncJobs;
	}
	
}
