/*
 * Holds one respect-point offer as a Serializable bean, so Java serialization can write it, for
 * example into an Intent extra. Setters fill the id, name, count, attack, defence, type, image URL
 * and respect cost. Getters return them unchanged, and none is derived from another.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;

/**
 * Item offered by the Godfather for respect points. Its defence accessors are spelled getDefence
 * and setDefence.
 */
public class PromotionalItem implements Serializable
{

	/**
	 * The fixed serialVersionUID keeps serialized copies readable across compatible class changes.
	 * Changing the value makes copies serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -4295500321478930739L;
	private long itemId;
	private String itemName;
	private int itemCount;
	private int attack;
	private int defence;
	/**
	 * itemType is a plain int code, and this class defines no values for it.
	 */
	private int itemType;
	private String imageUrl;
	/**
	 * This is the respect-point cost of the item. Nothing here compares it with what the gang
	 * holds.
	 */
	private int requiredRespectPoints;
	
	public long getItemId() {
		return itemId;
	}
	
	public void setItemId(long itemId) {
		this.itemId = itemId;
	}
	
	public String getItemName() {
		return itemName;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	
	public int getAttack() {
		return attack;
	}
	
	public void setAttack(int attack) {
		this.attack = attack;
	}
	
	public int getDefence() {
		return defence;
	}
	
	public void setDefence(int defence) {
		this.defence = defence;
	}
	
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public int getRequiredRespectPoints() {
		return requiredRespectPoints;
	}
	
	public void setRequiredRespectPoints(int requiredRespectPoints) {
		this.requiredRespectPoints = requiredRespectPoints;
	}
}
