/*
 * Serializable description of one job: its requirements (level, energy, gangsters, weapons,
 * properties, a prior job id), its rewards (payout, experience, a weapon, mastery) and a UI flag.
 * Each accessor reads or writes one field directly with no checks, so values such as mastery are
 * stored exactly as given. The boolean requirement flags are set on their own and not derived from
 * the lists.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;
import java.util.List;

public class JobInfo implements Serializable {
    /**
     * Fixed stream version; keep it when fields change compatibly, or jobs serialized earlier will
     * fail to load.
     */
    private static final long serialVersionUID = -55997124047131363L;

    private long id;

    private String name;
    
    /**
     * An int kept apart from the double payout; nothing here computes one from the other.
     */
    private int payoutInc;

    private double payout;

    private int levelRequired;

    private int energyRequired;

    private int gangstersRequired;

    /**
     * Set by callers through setHasRequiredWeapons, independent of weaponsRequired, which may be
     * null or empty whatever this holds.
     */
    private boolean hasRequiredWeapons;

    private List<WeaponInfo> weaponsRequired;

    private int experienceGained;
    
    /**
     * An int, while the id field is a long, so a job id beyond the int range cannot be stored
     * here.
     */
    private int requiredJobId;

    private WeaponInfo weaponGained;

    /**
     * Like hasRequiredWeapons, set directly and not checked against propertiesRequired.
     */
    private boolean hasRequiredProperties;

    private List<PropertyInfo> propertiesRequired;
    
    private int maxMastery;
    
    private int masteryGained;

    /**
     * No check relates this to maxMastery or masteryGained; setAchievedMastery stores any value,
     * including one above maxMastery.
     */
    private int achievedMastery;
    
    /**
     * Plain flag with no logic here; false until setUiUpdated(true).
     */
    private boolean uiUpdated;
    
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

    public double getPayout() {
        return payout;
    }

    public void setPayout(double payout) {
        this.payout = payout;
    }

    public int getLevelRequired() {
        return levelRequired;
    }

    public void setLevelRequired(int levelRequired) {
        this.levelRequired = levelRequired;
    }

    public int getEnergyRequired() {
        return energyRequired;
    }

    public void setEnergyRequired(int energyRequired) {
        this.energyRequired = energyRequired;
    }

    public int getGangstersRequired() {
        return gangstersRequired;
    }

    public void setGangstersRequired(int gangstersRequired) {
        this.gangstersRequired = gangstersRequired;
    }

    public boolean hasRequiredWeapons() {
        return hasRequiredWeapons;
    }

    public void setHasRequiredWeapons(boolean hasRequiredWeapons) {
        this.hasRequiredWeapons = hasRequiredWeapons;
    }

    /**
     * Returns the stored list reference, so changes through it change this job's list.
     */
    public List<WeaponInfo> getWeaponsRequired() {
        return weaponsRequired;
    }

    public void setWeaponsRequired(List<WeaponInfo> weaponsRequired) {
        this.weaponsRequired = weaponsRequired;
    }

    public int getExperienceGained() {
        return experienceGained;
    }

    public void setExperienceGained(int experienceGained) {
        this.experienceGained = experienceGained;
    }

    public WeaponInfo getWeaponGained() {
        return weaponGained;
    }

    public void setWeaponGained(WeaponInfo weaponGained) {
        this.weaponGained = weaponGained;
    }

    public boolean hasRequiredProperties() {
        return hasRequiredProperties;
    }

    public void setHasRequiredProperties(boolean hasRequiredProperties) {
        this.hasRequiredProperties = hasRequiredProperties;
    }

    public List<PropertyInfo> getPropertiesRequired() {
        return propertiesRequired;
    }

    public void setPropertiesRequired(List<PropertyInfo> propertiesRequired) {
        this.propertiesRequired = propertiesRequired;
    }
    
    public int getMaxMastery() {
        return maxMastery;
    }

    public void setMaxMastery(int maxMastery) {
        this.maxMastery = maxMastery;
    }
    
    public int getMasteryGained() {
        return masteryGained;
    }

    public void setMasteryGained(int masteryGained) {
        this.masteryGained = masteryGained;
    }

    public int getPayoutInc() {
        return payoutInc;
    }

    public void setPayoutInc(int payoutInc) {
        this.payoutInc = payoutInc;
    }

    public int getAchievedMastery() {
        return achievedMastery;
    }

    public void setAchievedMastery(int achievedMastery) {
        this.achievedMastery = achievedMastery;
    }
    
    
    public int getRequiredJobId() {
        return requiredJobId;
    }
    
    public void setRequiredJobId(int jobId) {
        this.requiredJobId = jobId;
    }

    public boolean isUiUpdated() {
        return uiUpdated;
    }

    public void setUiUpdated(boolean uiUpdated) {
        this.uiUpdated = uiUpdated;
    }
}
