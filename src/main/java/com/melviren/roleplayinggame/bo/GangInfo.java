/*
 * Holds one player's gang state: stats, fight and job tallies, money, weapon and property lists,
 * army and location. Most fields sit behind plain accessors, but id, cash in hand and nine stats
 * also keep an encoded partner field, and their getters decode the partner instead of reading the
 * plain field. Each guarded setter first checks that the plain field equals the decoded partner;
 * on a match it writes both, on a mismatch it sets both to zero and drops the argument, with setId
 * differing as noted there. Ints and longs are encoded by XOR with encryptKey, cash by adding
 * encryptKey and writing hex text.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;
import java.util.List;

public class GangInfo implements Serializable {
    /**
     * XOR mask for the int and long encoders and the offset added to cash before it becomes hex
     * text; changing it makes every encoded value held in an already serialized instance decode to
     * something else.
     */
    private static final int encryptKey = 786;
    
    /**
     * Fixed stream version; keep it when fields change compatibly, or instances serialized earlier
     * will fail to load.
     */
    private static final long serialVersionUID = -2121529027836775458L;

    /**
     * Plain copies of guarded stats, like skillPoints, id and cashInHand below: their getters
     * never read them, and their setters compare them with the decoded partner before writing.
     */
    private int maxEnergy;
    private int currentEnergy;

    private int maxStamina;
    private int currentStamina;

    private int maxHealth;
    private int currentHealth;

    private int attackStrength;
    private int defenceStrength;

    private int level;
    private int skillPoints;
    private int levelExperience;
    private int levelMaxExperience;

    private int energyCounter;
    private int staminaCounter;
    private int healthCounter;
    private int cashCounter;

    private long id;
    private long experiencePoints;

    private String name;
    private String friendCode;

    private int numberOfJobs;
    private int fightsWon;
    private int challengesWon;
    private int fightsLost;
    private int bountykills;
    private int killCount;
    private int deathCount;
    private int gangSize;
    
    private int securityWall;
    private int sucideAttackers;

    /**
     * bankBalance has no encoded partner; of the money fields, only cashInHand is guarded, through
     * hathMainPaisay.
     */
    private double bankBalance;
    private double cashInHand;

    private double income;
    private double upkeep;
    private double cashFlow;

    private int winArmy;
    private int fightArmy;
    private int strengthArmy;
    
    private int respectPoints;

    /**
     * Lists are held by reference: the getters return the stored list itself, so changes made
     * through a returned list change this object's list.
     */
    private List<WeaponInfo> weaponsList;
    private List<PropertyInfo> propertiesList;
    private UnderWorldArmy myArmy;

    private String themeInfo;

    private boolean canFight;
    
    private double halloweenCash;
    private int halloweenTotalJobs;
    private int halloweenItemsCount;
    
    private double latitude;
    
    private double longitude;
    
    // Encoded copies of the protected stats; the getters read these values
    private long shankhat;
    
    /**
     * Partners, one per guarded stat: majudaTawani/currentEnergy, majudaSehat/currentHealth,
     * majudaTaqat/currentStamina, hadTawani/maxEnergy, hadSehat/maxHealth, hadTaqat/maxStamina,
     * hamla/attackStrength, diffa/defenceStrength, nakatMaharat/skillPoints; hathMainPaisay holds
     * cashInHand as text.
     */
    private int majudaTawani;
    private int majudaSehat;
    private int majudaTaqat;
    private String hathMainPaisay;
    private int hadTaqat;
    private int hadSehat;
    private int hadTawani;
    private int hamla;
    private int diffa;
    private int nakatMaharat;
    
    /**
     * Seeds each partner with the encoding of zero (encode(0) is 0 ^ 786 = 786) to match the plain
     * fields' default of 0, so the first setter call on a new instance passes its check. Left at
     * 0, a partner would decode to 786 and the first set would reset the stat to zero; a null
     * hathMainPaisay would make getCashInHand throw.
     */
    public GangInfo() {
    	shankhat = encodeLong(0);
    	majudaTawani = encode(0);
		majudaSehat = encode(0);
		majudaTaqat = encode(0);
		// cashInHand is still 0.0 here, so the stored text and the plain field start out matching.
		hathMainPaisay = encodeDouble(cashInHand);
		hadTaqat = encode(0);
		hadSehat = encode(0);
		hadTawani = encode(0);
		hamla = encode(0);
		diffa = encode(0);
    	nakatMaharat = encode(0);
	}
    
    /**
     * @return the winArmy
     */
    public int getWinArmy() {
        return winArmy;
    }

    /**
     * @param winArmy
     *            the winArmy to set
     */
    public void setWinArmy(int winArmy) {
        this.winArmy = winArmy;
    }

    /**
     * @return the fightArmy
     */
    public int getFightArmy() {
        return fightArmy;
    }

    /**
     * @param fightArmy
     *            the fightArmy to set
     */
    public void setFightArmy(int fightArmy) {
        this.fightArmy = fightArmy;
    }

    /**
     * @return the strengthArmy
     */
    public int getStrengthArmy() {
        return strengthArmy;
    }

    /**
     * @param strengthArmy
     *            the strengthArmy to set
     */
    public void setStrengthArmy(int strengthArmy) {
        this.strengthArmy = strengthArmy;
    }

    /**
     * @return the myArmy
     */
    public UnderWorldArmy getMyArmy() {
        return myArmy;
    }

    /**
     * @param myArmy
     *            the myArmy to set
     */
    public void setMyArmy(UnderWorldArmy myArmy) {
        this.myArmy = myArmy;
    }

    /**
     * Returns the decoded shankhat, not the plain id field; a new instance returns 0.
     */
    public long getId() {
        return decodeLong(getShankhat());
    }

    public void setId(long id) {
    	// The encoded copy is rewritten only when the plain id still matches it; otherwise
    	// shankhat is left as it was and getId keeps returning its decoded value.
    	if(this.id == decodeLong(getShankhat())) {
    		setShankhat(encodeLong(id));
    		this.id = id;
    	} else {
    		this.id = decodeLong(getShankhat());
    	}
        // Runs after either branch, so the plain id ends up equal to the argument on every path.
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumberOfJobs() {
        return numberOfJobs;
    }

    public void setNumberOfJobs(int numberOfJobs) {
        this.numberOfJobs = numberOfJobs;
    }

    public int getFightsWon() {
        return fightsWon;
    }

    public void setFightsWon(int fightsWon) {
        this.fightsWon = fightsWon;
    }

    public int getChallengesWon() {
        return challengesWon;
    }

    public void setChallengesWon(int challengesWon) {
        this.challengesWon = challengesWon;
    }

    public int getFightsLost() {
        return fightsLost;
    }

    public void setFightsLost(int fightsLost) {
        this.fightsLost = fightsLost;
    }

    public int getBountykills() {
        return bountykills;
    }

    public void setBountykills(int bountykills) {
        this.bountykills = bountykills;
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
    
    public int getGangSize() {
        return gangSize;
    }
    
    public void setSuicideAttackers(int suicider) {
        this.sucideAttackers = suicider;
    }
    
    public int getSuicideAttackers() {
        return this.sucideAttackers;
    }

    public void setSecurityWall(int securityWall) {
        this.securityWall = securityWall;
    }
    
    public int getSecurityWall() {
        return this.securityWall;
    }

    public void setGangSize(int gangSize) {
        this.gangSize = gangSize;
    }

    public void setDeathCount(int deathCount) {
        this.deathCount = deathCount;
    }

    public double getBankBalance() {
        return bankBalance;
    }

    public void setBankBalance(double bankBalance) {
        this.bankBalance = bankBalance;
    }

    public double getCashInHand() {
        // Parses the hex text and removes the offset: with 14.0 stored the text is 0x1.9p9, which
        // parses to 800.0, and 800.0 - 786 gives 14.0.
        return decodeDouble(getHathMainPaisay());
    }

    /**
     * Writes only when the plain field's encoding still equals the stored copy. If they differ, both are
     * reset to 0.0 rather than accepting the new value.
     */
    public void setCashInHand(double cashInHand) {
    	if(encodeDouble(this.cashInHand).equals(getHathMainPaisay())) {
    		setHathMainPaisay(encodeDouble(cashInHand));
    		this.cashInHand = cashInHand;
    	} else {
    		this.cashInHand = 0.0d;
    		setHathMainPaisay(encodeDouble(0.0d));
    	}
    }

    /**
     * Adds encryptKey and writes the sum in Java's hex floating-point form, which
     * Double.parseDouble reads back; the catch leaves "0.0" as the result if the conversion
     * throws.
     */
    private String encodeDouble(double value) {
    	String doubleValu = "0.0";
    	try {
    		doubleValu = Double.toHexString(value + encryptKey);
    	} catch (Exception e) {
			// keeps the "0.0" fallback
		}
		return doubleValu;
	}
    
    /**
     * Any string that Double.parseDouble cannot read, null included, throws, so hathMainPaisay
     * must hold encodeDouble output before this is called.
     */
    private double decodeDouble(String value) {
    	return (Double.parseDouble(value) - encryptKey);
	}

    public int getCurrentEnergy() {
        return decode(getMajudaTawani());
    }

    /**
     * Example: with currentEnergy 10 and majudaTawani 792 (10 ^ 786), decode gives 10, the check
     * passes, and setting 25 stores 779 (25 ^ 786) and 25. If setMajudaTawani(0) ran in between,
     * the partner decodes to 786, the check fails, and both become 0.
     */
    public void setCurrentEnergy(int currentEnergy) {
    	if(this.currentEnergy == decode(getMajudaTawani())) {
    		setMajudaTawani(encode(currentEnergy));
    		this.currentEnergy = currentEnergy;
    	} else {
    		this.currentEnergy = 0;
    		setMajudaTawani(encode(0));
    	}
    }

    public int getMaxEnergy() {
        return decode(getHadTawani());
    }

    /**
     * Same check-then-write as setCurrentEnergy, against hadTawani.
     */
    public void setMaxEnergy(int maxEnergy) {
    	if(this.maxEnergy == decode(getHadTawani())) {
    		setHadTawani(encode(maxEnergy));
    		this.maxEnergy = maxEnergy;
    	} else {
    		this.maxEnergy = 0;
    		setHadTawani(encode(0));
    	}
    }

    public int getCurrentHealth() {
        return decode(getMajudaSehat());
    }

    /**
     * Same check-then-write as setCurrentEnergy, against majudaSehat.
     */
    public void setCurrentHealth(int currentHealth) {
    	if(this.currentHealth == decode(getMajudaSehat())) {
    		setMajudaSehat(encode(currentHealth));
    		this.currentHealth = currentHealth;
    	} else {
    		this.currentHealth = 0;
    		setMajudaSehat(encode(0));
    	}
    }

    public int getMaxHealth() {
        return decode(getHadSehat());
    }

    /**
     * Same check-then-write as setCurrentEnergy, against hadSehat.
     */
    public void setMaxHealth(int maxHealth) {
    	if(this.maxHealth == decode(getHadSehat())) {
    		setHadSehat(encode(maxHealth));
    		this.maxHealth = maxHealth;
    	} else {
    		this.maxHealth = 0;
    		setHadSehat(encode(0));
    	}
    }

    public int getCurrentStamina() {
        return decode(getMajudaTaqat());
    }

    /**
     * Same check-then-write as setCurrentEnergy, against majudaTaqat.
     */
    public void setCurrentStamina(int currentStamina) {
    	if(this.currentStamina == decode(getMajudaTaqat())) {
    		setMajudaTaqat(encode(currentStamina));
    		this.currentStamina = currentStamina;
    	} else {
    		this.currentStamina = 0;
    		setMajudaTaqat(encode(0));
    	}
    }

    public int getMaxStamina() {
        return decode(getHadTaqat());
    }

    /**
     * Same check-then-write as setCurrentEnergy, against hadTaqat.
     */
    public void setMaxStamina(int maxStamina) {
    	if(this.maxStamina == decode(getHadTaqat())) {
    		setHadTaqat(encode(maxStamina));
    		this.maxStamina = maxStamina;
    	} else {
    		this.maxStamina = 0;
    		setHadTaqat(encode(0));
    	}
    }

    public int getAttackStrength() {
        return decode(getHamla());
    }

    /**
     * Same check-then-write as setCurrentEnergy, against hamla.
     */
    public void setAttackStrength(int attackStrength) {
    	if(this.attackStrength == decode(getHamla())) {
    		setHamla(encode(attackStrength));
    		this.attackStrength = attackStrength;
    	} else {
    		this.attackStrength = 0;
    		setHamla(encode(0));
    	}
    }

    public int getDefenceStrength() {
        return decode(getDiffa());
    }

    /**
     * Same check-then-write as setCurrentEnergy, against diffa.
     */
    public void setDefenceStrength(int defenceStrength) {
    	if(this.defenceStrength == decode(getDiffa())) {
    		setDiffa(encode(defenceStrength));
    		this.defenceStrength = defenceStrength;
    	} else {
    		this.defenceStrength = 0;
    		setDiffa(encode(0));
    	}
    }

    /**
     * Experience, level and level progress live only in their plain fields, with no match check.
     */
    public long getExperiencePoints() {
        return experiencePoints;
    }

    public void setExperiencePoints(long experiencePoints) {
        this.experiencePoints = experiencePoints;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevelExperience() {
        return levelExperience;
    }

    public void setLevelExperience(int levelExperience) {
        this.levelExperience = levelExperience;
    }

    public int getLevelMaxExperience() {
        return levelMaxExperience;
    }

    public void setLevelMaxExperience(int levelMaxExperience) {
        this.levelMaxExperience = levelMaxExperience;
    }

    public int getSkillPoints() {
        return decode(getNakatMaharat());
    }

    /**
     * Same check-then-write as setCurrentEnergy, against nakatMaharat.
     */
    public void setSkillPoints(int skillPoints) {
    	if(this.skillPoints == decode(getNakatMaharat())) {
    		setNakatMaharat(encode(skillPoints));
    		this.skillPoints = skillPoints;
    	} else {
    		this.skillPoints = 0;
    		setNakatMaharat(encode(0));
    	}
    }

    public int getRespectPoints() {
        return respectPoints;
    }

    public void setRespectPoints(int respectPoints) {
        this.respectPoints = respectPoints;
    }

    public String getFriendCode() {
        return friendCode;
    }

    public void setFriendCode(String friendCode) {
        this.friendCode = friendCode;
    }

    public int getCashCounter() {
        return cashCounter;
    }

    public void setCashCounter(int cashCounter) {
        this.cashCounter = cashCounter;
    }

    public int getEnergyCounter() {
        return energyCounter;
    }

    public void setEnergyCounter(int energyCounter) {
        this.energyCounter = energyCounter;
    }

    public int getHealthCounter() {
        return healthCounter;
    }

    public void setHealthCounter(int healthCounter) {
        this.healthCounter = healthCounter;
    }

    public int getStaminaCounter() {
        return staminaCounter;
    }

    public void setStaminaCounter(int staminaCounter) {
        this.staminaCounter = staminaCounter;
    }

    /**
     * Returns the stored reference, null until setWeaponsList is called.
     */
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

    public double getCashFlow() {
        return cashFlow;
    }

    public void setCashFlow(double cashFlow) {
        this.cashFlow = cashFlow;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getThemeInfo() {
        return themeInfo;
    }

    public void setThemeInfo(String themeInfo) {
        this.themeInfo = themeInfo;
    }
    
    public void setCanFight(boolean canFight) {
        this.canFight = canFight;
    }
    
    /**
     * Named without a get or is prefix; false until setCanFight(true).
     */
    public boolean canFight() {
        return canFight;
    }
    
    /**
     * The three halloween values are plain fields with no partner.
     */
    public void setHalloweenCash(double cash) {
        this.halloweenCash = cash;
    }
    
    public void setHalloweenTotalJobs(int jobs) {
        this.halloweenTotalJobs = jobs;
    }
    
    public void setHalloweenItemsCount(int count) {
        this.halloweenItemsCount = count;
    }
    
    public double getHalloweenCash() {
        return this.halloweenCash;
    }
    
    public int getHalloweenTotalJobs() {
        return this.halloweenTotalJobs;
    }
    
    public int getHalloweenItemsCount() {
        return this.halloweenItemsCount;
    }
    
    /**
     * These partner accessors are public and move raw encoded values. A write here that does not
     * go through the class's own encoding leaves the plain field and partner out of step, and the
     * next guarded set of that stat then resets it to zero.
     */
    public int getMajudaTawani() {
		return majudaTawani;
	}

	public void setMajudaTawani(int majudaTawani) {
		this.majudaTawani = majudaTawani;
	}

	public int getMajudaSehat() {
		return majudaSehat;
	}

	public void setMajudaSehat(int majudaSehat) {
		this.majudaSehat = majudaSehat;
	}

	public int getMajudaTaqat() {
		return majudaTaqat;
	}

	public void setMajudaTaqat(int majudaTaqat) {
		this.majudaTaqat = majudaTaqat;
	}

	public String getHathMainPaisay() {
		return hathMainPaisay;
	}

	public void setHathMainPaisay(String hathMainPaisay) {
		this.hathMainPaisay = hathMainPaisay;
	}

	public int getHadTaqat() {
		return hadTaqat;
	}

	public void setHadTaqat(int hadTaqat) {
		this.hadTaqat = hadTaqat;
	}

	public int getHadSehat() {
		return hadSehat;
	}

	public void setHadSehat(int hadSehat) {
		this.hadSehat = hadSehat;
	}

	public int getHadTawani() {
		return hadTawani;
	}

	public void setHadTawani(int hadTawani) {
		this.hadTawani = hadTawani;
	}

	public int getHamla() {
		return hamla;
	}

	public void setHamla(int hamla) {
		this.hamla = hamla;
	}
	
	public int getDiffa() {
		return diffa;
	}

	public void setDiffa(int diffa) {
		this.diffa = diffa;
	}

	public int getNakatMaharat() {
		return nakatMaharat;
	}

	public void setNakatMaharat(int nakatMaharat) {
		this.nakatMaharat = nakatMaharat;
	}
	
	/**
	 * Raw encoded id; getId and setId pass it through decodeLong and encodeLong.
	 */
	public long getShankhat() {
		return shankhat;
	}

	public void setShankhat(long shankhat) {
		this.shankhat = shankhat;
	}

	/**
	 * XOR with encryptKey; applying it twice restores every bit, so decode is the same operation
	 * and any int round-trips, negatives included: encode(10) = 792, decode(792) = 10.
	 */
	private int encode(int value) {
		return value ^ encryptKey;
	}
    
    private int decode(int strValue) {
		return strValue ^ encryptKey;
	}
    
    /**
     * The int key is widened to long before the XOR, so only the low bits change and any long
     * round-trips; encodeLong(0) = 786.
     */
    private long encodeLong(long value) {
		return (long)encryptKey ^ value;
	}
    
    private long decodeLong(long strValue) {
		return (long)encryptKey ^ strValue;
	}
}
