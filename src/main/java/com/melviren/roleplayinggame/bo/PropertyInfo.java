/*
 * Holds one property as a Serializable bean: price, buy and sell amounts, income, image, active
 * flag and how many units the gang owns. The owned count can be set outright with setCount or
 * moved by a signed delta with addToCount, so buy and sell code can adjust it in place. builtOn
 * and builtOnName record the property a unit stands on.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;

/**
 * Property bean. builtOn is the id of the property each unit is built on (0 for none) and
 * builtOnName that property's name.
 */
public class PropertyInfo implements Serializable
{

	/**
	 * The fixed serialVersionUID keeps serialized copies readable across compatible class changes.
	 * Changing it breaks reading copies written under the old value.
	 */
	private static final long serialVersionUID = 2132119618617863593L;

	/**
	 * There are two property types. type stays null until setType is called.
	 */
	public enum PropertyType {UNDEVELOPED, DEVELOPED}

	private long id;
	private String name;
	private PropertyType type;
	/**
	 * count starts at 0, and both setCount and addToCount accept any int, including negatives.
	 */
	private int count;
	private double basePrice;
	private long builtOn;
	private String builtOnName;
	private double buyingAmount;
	private double sellingAmount;
	private String imageUrl;
	private double income;
	/**
	 * The boolean uses bean naming: it is read with isActive() and written with setActive.
	 */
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
	
	public PropertyType getType() {
		return type;
	}
	
	public void setType(PropertyType type) {
		this.type = type;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public double getBasePrice() {
		return basePrice;
	}
	
	public void setBasePrice(double basePrice) {
		this.basePrice = basePrice;
	}
	
	public long getBuiltOn() {
		return builtOn;
	}
	
	public void setBuiltOn(long builtOn) {
		this.builtOn = builtOn;
	}
	
	public String getBuiltOnName() {
		return builtOnName;
	}
	
	public void setBuiltOnName(String builtOnName) {
		this.builtOnName = builtOnName;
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
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public double getIncome() {
		return income;
	}
	
	public void setIncome(double income) {
		this.income = income;
	}
	
	public boolean isActive() {
		return isActive;
	}
	
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	/**
	 * Adds a signed delta to count. For example, a count of 3 after addToCount(2) is 5, and a
	 * later addToCount(-1) gives 4. Nothing keeps the result at or above zero, and int overflow
	 * wraps around.
	 */
	public void addToCount(int count) {
		this.count += count;
	}
}
