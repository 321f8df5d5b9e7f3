/*
 * Plain holder for one offer: an id, description, value and respect points, plus an optional
 * weapon and promotional item. Each accessor reads or writes one field with no checks.
 */
package com.melviren.roleplayinggame.bo;

public class GodfatherOffer {
    private long id;
    
    private String description;
    
    private long offerValue;
    
    private int respectPoints;
    
    private WeaponInfo weapon;
    
    /**
     * Reached through getPromotionalItem and setPromotionalItem, not accessors named after the
     * field.
     */
    private PromotionalItem item;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getOfferValue() {
        return offerValue;
    }

    public void setOfferValue(long offerValue) {
        this.offerValue = offerValue;
    }

    public int getRespectPoints() {
        return respectPoints;
    }

    public void setRespectPoints(int respectPoints) {
        this.respectPoints = respectPoints;
    }

    public WeaponInfo getWeapon() {
        return weapon;
    }

    public void setWeapon(WeaponInfo weapon) {
        this.weapon = weapon;
    }

    public PromotionalItem getPromotionalItem() {
        return item;
    }

    public void setPromotionalItem(PromotionalItem item) {
        this.item = item;
    }
}
