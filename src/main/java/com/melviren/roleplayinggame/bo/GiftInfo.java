/*
 * Holds the daily gift as a mutable bean: a day counter, a numeric type, a text value, and slots
 * for a weapon or a property. Each field is set and read independently, and nothing here ties
 * giftType to which of the two object slots is filled.
 */
package com.melviren.roleplayinggame.bo;

/**
 * The daily gift: its day counter, type and value. Type 4 gives a weapon and type 5 a property.
 */
public class GiftInfo
{
	private int giftDayCounter;
	private int giftType;
	private String giftValue;
	/**
	 * Both object slots stay null unless set. The setters do not look at giftType, so a caller
	 * must check the type before reading either slot.
	 */
	private WeaponInfo giftWeapon;
	private PropertyInfo giftProperty;
	
	public int getGiftDayCounter() {
		return giftDayCounter;
	}
	
	public void setGiftDayCounter(int giftDayCounter) {
		this.giftDayCounter = giftDayCounter;
	}
	
	public int getGiftType() {
		return giftType;
	}
	
	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}
	
	public String getGiftValue() {
		return giftValue;
	}
	
	public void setGiftValue(String giftValue) {
		this.giftValue = giftValue;
	}
	
	public WeaponInfo getGiftWeapon() {
		return giftWeapon;
	}
	
	public void setGiftWeapon(WeaponInfo giftWeapon) {
		this.giftWeapon = giftWeapon;
	}
	
	public PropertyInfo getGiftProperty() {
		return giftProperty;
	}
	
	public void setGiftProperty(PropertyInfo giftProperty) {
		this.giftProperty = giftProperty;
	}
}
