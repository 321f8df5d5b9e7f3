/*
 * Holds one weapon as a Serializable bean: attack, defense, buy, sell and upkeep amounts, image,
 * required level, status, category and active flag. Two counts live side by side, and each can be
 * set outright or moved by a signed delta through its addTo method. JobView builds its weapon
 * tiles from the id, count and image URL of such entries.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;

/**
 * Weapon bean. count is the number held, or for a weapon a job requires, the number required;
 * userWeaponCount is then how many of it the gang holds. type is the weapon category id.
 */
public class WeaponInfo implements Serializable
{

	/**
	 * The fixed serialVersionUID keeps serialized copies readable across compatible class changes.
	 * Changing it breaks reading copies written under the old value.
	 */
	private static final long serialVersionUID = 1615659596466767352L;
	private long id;
	private String name;
	private int count;
	private int userWeaponCount;
	private int attack;
	private int defense;
	/**
	 * The three amounts are doubles, so they are held as floating-point values.
	 */
	private double buyingAmount;
	private double sellingAmount;
	private double upkeepAmount;
	private String imageUrl;
	private int requiredLevel;
	/**
	 * status is a plain int code, and this class defines no values for it.
	 */
	private int status;
	private int type;
	private boolean isActive;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public int getUserWeaponCount() {
		return userWeaponCount;
	}
	
	public void setUserWeaponCount(int userWeaponCount) {
		this.userWeaponCount = userWeaponCount;
	}
	
	public int getAttack() {
		return attack;
	}
	
	public void setAttack(int attack) {
		this.attack = attack;
	}
	
	public int getDefense() {
		return defense;
	}
	
	public void setDefense(int defense) {
		this.defense = defense;
	}
	
	public double getBuyingAmount() {
		return buyingAmount;
	}
	
	public void setBuyingAmount(double buyingAmount) {
		this.buyingAmount = buyingAmount;
	}
	
	public void setSellingAmount(double sellingAmount) {
		this.sellingAmount = sellingAmount;
	}
	
	public double getUpkeepAmount() {
		return upkeepAmount;
	}
	
	public void setUpkeepAmount(double upkeepAmount) {
		this.upkeepAmount = upkeepAmount;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public int getRequiredLevel() {
		return requiredLevel;
	}
	
	public void setRequiredLevel(int requiredLevel) {
		this.requiredLevel = requiredLevel;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public boolean isActive() {
		return isActive;
	}
	
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	/**
	 * Adds a signed delta to count. For example, a count of 2 after addToCount(3) is 5. There is
	 * no floor at zero, and int overflow wraps around.
	 */
	public void addToCount(int count) {
		this.count += count;
	}
	
	/**
	 * Moves userWeaponCount by a signed delta and leaves count alone. For example, userWeaponCount
	 * 1 after addToUserWeaponCount(-1) is 0.
	 */
	public void addToUserWeaponCount(int count) {
		this.userWeaponCount += count;
	}
}
