package com.melviren.roleplayinggame.utils;

import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.JobInfo;
import com.melviren.roleplayinggame.bo.WeaponInfo;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Methods {

	private static GangInfo ganginfo;

	/** updateAllTimers it reduces one second from each timer
	 * 
	 */
	public static synchronized void updateAllTimers() {
		try {
			//First of reset all timers
			resetTimer();
			//It reduces one second off each timer 
			if(CoreConstants.GANG_INFO != null && 
					CoreConstants.Timers.ENERGY_TIMER != null && 
					CoreConstants.Timers.HEALTH_TIMER != null && 
					CoreConstants.Timers.STAMINA_TIMER != null) {
				// The cash timer counts down only while any of its hour, minute or second is
				// nonzero, so it stops at 00:00:00 and never goes negative. It is not part of the
				// null check above, so a null CASH_TIMER throws here and the catch below swallows
				// it.
				if (CoreConstants.Timers.CASH_TIMER.get(Calendar.HOUR) != 0 || CoreConstants.Timers.CASH_TIMER.get(Calendar.MINUTE) != 0
						|| CoreConstants.Timers.CASH_TIMER.get(Calendar.SECOND) != 0) {
					CoreConstants.Timers.CASH_TIMER.add(Calendar.SECOND, -1);
				}

				// A timer that has reached zero re-arms for a full gain period only while the stat
				// is below its maximum. The *_UPDATE_REQUIRED flag set here is what
				// updateTimelyStats reads to grant one point.
				if(CoreConstants.Timers.ENERGY_TIMER.getTime(Enums.Time.MINUTES) == 0  && 
						CoreConstants.Timers.ENERGY_TIMER.getTime(Enums.Time.SECONDS) == 0) {
					if(CoreConstants.GANG_INFO.getCurrentEnergy() < CoreConstants.GANG_INFO.getMaxEnergy()) {
						//Reset the timer if energy points are less than max energy counters
						CoreConstants.ENERGY_UPDATE_REQUIRED = true;
						CoreConstants.Timers.ENERGY_TIMER.setTimeInSeconds(CoreConstants.Timers.ENERGY_GAIN_TIME*60);
					} else {
						//Dont update the energy points anymore as we reached limit
						CoreConstants.ENERGY_UPDATE_REQUIRED = false;
					}
				} else {
					CoreConstants.Timers.ENERGY_TIMER.addTime(-1);
				}


				if(CoreConstants.Timers.HEALTH_TIMER.getTime(Enums.Time.MINUTES) == 0  && 
						CoreConstants.Timers.HEALTH_TIMER.getTime(Enums.Time.SECONDS) == 0) {
					if(CoreConstants.GANG_INFO.getCurrentHealth() < CoreConstants.GANG_INFO.getMaxHealth()) {
						//Reset the timer if HEALTH points are less than max HEALTH counters
						CoreConstants.HEALTH_UPDATE_REQUIRED = true;
						CoreConstants.Timers.HEALTH_TIMER.setTimeInSeconds(CoreConstants.Timers.HEALTH_GAIN_TIME*60);
					} else {
						//Dont update the HEALTH points anymore as we reached limit
						CoreConstants.HEALTH_UPDATE_REQUIRED = false;
					}
				} else {
					CoreConstants.Timers.HEALTH_TIMER.addTime(-1);
				}

				if(CoreConstants.Timers.STAMINA_TIMER.getTime(Enums.Time.MINUTES) == 0  && 
						CoreConstants.Timers.STAMINA_TIMER.getTime(Enums.Time.SECONDS) == 0) {
					if(CoreConstants.GANG_INFO.getCurrentStamina() < CoreConstants.GANG_INFO.getMaxStamina()) {
						//Reset the timer if STAMINA points are less than max STAMINA counters
						CoreConstants.STAMINA_UPDATE_REQUIRED = true;
						CoreConstants.Timers.STAMINA_TIMER.setTimeInSeconds(CoreConstants.Timers.STAMINA_GAIN_TIME*60);
					} else {
						//Dont update the STAMINA points anymore as we reached limit
						CoreConstants.STAMINA_UPDATE_REQUIRED = false;
					}
				} else {
					CoreConstants.Timers.STAMINA_TIMER.addTime(-1);
				}
			}
		} catch(Exception e) {
			//Consume exception
		}
	}

	/**
	 * Reset the timer if counter is full
	 */
	public static synchronized void resetTimer() {
		try {
			if(CoreConstants.GANG_INFO != null) {
				if(CoreConstants.GANG_INFO.getCurrentEnergy() == CoreConstants.GANG_INFO.getMaxEnergy()) {
					CoreConstants.Timers.ENERGY_TIMER.setTimeInSeconds(0);
				}

				if(CoreConstants.GANG_INFO.getCurrentHealth() == CoreConstants.GANG_INFO.getMaxHealth()) {
					CoreConstants.Timers.HEALTH_TIMER.setTimeInSeconds(0);
				}

				if(CoreConstants.GANG_INFO.getCurrentStamina() == CoreConstants.GANG_INFO.getMaxStamina()) {
					CoreConstants.Timers.STAMINA_TIMER.setTimeInSeconds(0);
				}
			}
		} catch(Exception e) {
			System.out.print(e.getMessage());
		}
	}

	/**
	 * Returns updated Energy Health Stamina points 
	 */
	public static synchronized int[] getUpdateTimelyStats() {
		int[] data = new int[4];
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		if(CoreConstants.GANG_INFO != null) {
			data[0] = CoreConstants.GANG_INFO.getCurrentEnergy();
			data[1] = CoreConstants.GANG_INFO.getCurrentHealth();
			data[2] = CoreConstants.GANG_INFO.getCurrentStamina();
		}
		return data;
	}

	/**
	 * This method updates the timely stats like increase in energy, health and stamina
	 */
	public static synchronized void updateTimelyStats() {
		try {
			// Any missing timer or gang aborts the whole tick, so no stat is granted until all of
			// them are set.
			if(CoreConstants.GANG_INFO == null || 
					CoreConstants.Timers.ENERGY_TIMER == null ||
					CoreConstants.Timers.HEALTH_TIMER == null ||
					CoreConstants.Timers.STAMINA_TIMER == null) {
				return;
			}
			int mins = CoreConstants.Timers.ENERGY_TIMER.getTime(Enums.Time.MINUTES);
			int secs = CoreConstants.Timers.ENERGY_TIMER.getTime(Enums.Time.SECONDS);
			int energy = CoreConstants.GANG_INFO.getCurrentEnergy();
			// A point is granted only on the tick when the timer reads 0:00, the stat is below its
			// maximum, and updateAllTimers flagged it. Calling this after updateAllTimers in the
			// same tick relies on that flag.
			if(mins == 0 && secs == 0 && 
					energy < CoreConstants.GANG_INFO.getMaxEnergy()  && CoreConstants.ENERGY_UPDATE_REQUIRED) {
				energy++;
				CoreConstants.SYNCDATA.setIsChanged(true);
				CoreConstants.GANG_INFO.setCurrentEnergy(energy);
			}

			mins = CoreConstants.Timers.HEALTH_TIMER.getTime(Enums.Time.MINUTES);
			secs = CoreConstants.Timers.HEALTH_TIMER.getTime(Enums.Time.SECONDS);
			int health = CoreConstants.GANG_INFO.getCurrentHealth();
			if(mins == 0 && secs == 0 && health < CoreConstants.GANG_INFO.getMaxHealth() && CoreConstants.HEALTH_UPDATE_REQUIRED) {
				health ++;
				CoreConstants.GANG_INFO.setCurrentHealth(health);
				CoreConstants.SYNCDATA.setIsChanged(true);
				// Only health also accumulates a delta on SYNCDATA, and each regenerated point
				// adds 1 to it.
				CoreConstants.SYNCDATA.setHealthDelta(CoreConstants.SYNCDATA.getHealthDelta() + 1);
			}

			mins = CoreConstants.Timers.STAMINA_TIMER.getTime(Enums.Time.MINUTES);
			secs = CoreConstants.Timers.STAMINA_TIMER.getTime(Enums.Time.SECONDS);
			int stamina = CoreConstants.GANG_INFO.getCurrentStamina();
			// The single & still evaluates both comparisons, and with booleans the result equals
			// &&.
			if((mins == 0 & secs == 0) && stamina < CoreConstants.GANG_INFO.getMaxStamina() && CoreConstants.STAMINA_UPDATE_REQUIRED) {
				stamina ++;
				CoreConstants.SYNCDATA.setIsChanged(true);
				CoreConstants.GANG_INFO.setCurrentStamina(stamina);
			}
		}  catch(Exception e) {
			//Consume the exception
		}
	}

	/**
	 * Returns the time strings left on the timers,
	 * or the stat names where a timer has nothing left
	 */
	public static synchronized String[] updateCounters() {
		// The array slots are 0 cash, 1 energy, 2 health and 3 stamina. Each slot holds either
		// "mm:ss" or the stat name when nothing is counting down. GANG_INFO is not null-checked
		// here.
		String[] countersValues = new String[4];

		String time = getTimeString(CoreConstants.Timers.CASH_TIMER);
		if(time.equals("")) {
			countersValues[0] = CoreConstants.StatsNames.CASH;
		} else {
			countersValues[0] = time;
		}

		time = getTimeStringForCustomTime(CoreConstants.Timers.ENERGY_TIMER);
		// A full stat shows its name even if its timer still holds time.
		if(time.equals("") || CoreConstants.GANG_INFO.getCurrentEnergy() == CoreConstants.GANG_INFO.getMaxEnergy()) {
			countersValues[1] = CoreConstants.StatsNames.ENRGY;
		} else {
			countersValues[1] = time;
		}

		time = getTimeStringForCustomTime(CoreConstants.Timers.HEALTH_TIMER);
		if(time.equals("") || CoreConstants.GANG_INFO.getCurrentHealth() == CoreConstants.GANG_INFO.getMaxHealth()) {
			countersValues[2] = CoreConstants.StatsNames.HEALTH;
		} else {
			countersValues[2] = time;
		}


		time = getTimeStringForCustomTime(CoreConstants.Timers.STAMINA_TIMER);
		if(time.equals("") || CoreConstants.GANG_INFO.getCurrentStamina() == CoreConstants.GANG_INFO.getMaxStamina()) {
			countersValues[3] = CoreConstants.StatsNames.STAMINA;
		} else {
			countersValues[3] = time;
		}

		return countersValues;
	}

	/**
	 * Updates the values of current stats
	 * @param gang - GangInfo bo that is used to update the values of Stats
	 */
	public static synchronized void updateStats(GangInfo gang) {
		// Unlike updateStatsAndTimers, this also copies suicide attackers, leaves the timers
		// untouched, and has no null check.
		CoreConstants.GANG_INFO.setCurrentHealth(gang.getCurrentHealth());
		CoreConstants.GANG_INFO.setCurrentEnergy(gang.getCurrentEnergy());
		CoreConstants.GANG_INFO.setCurrentStamina(gang.getCurrentStamina());
		CoreConstants.GANG_INFO.setCashInHand(gang.getCashInHand());
		CoreConstants.GANG_INFO.setGangSize(gang.getGangSize());
		CoreConstants.GANG_INFO.setSuicideAttackers(gang.getSuicideAttackers());
	}

	private static boolean CheckNullBO() {
		boolean IsSuscess = true;
		if (CoreConstants.GANG_INFO == null) {
			IsSuscess = false;
		} else if (CoreConstants.Timers.CASH_TIMER == null) {
			IsSuscess = false;
		} else if (CoreConstants.Timers.ENERGY_TIMER == null) {
			IsSuscess = false;
		} else if (CoreConstants.Timers.HEALTH_TIMER == null) {
			IsSuscess = false;
		} else if (CoreConstants.Timers.STAMINA_TIMER == null) {
			IsSuscess = false;
		}
		return IsSuscess;
	}

	/**
	 * Updates the values of Current Stats
	 * Caution: use this method with care as it also resets the Timers
	 * from the counters in gang
	 * @param gang - GangInfo bo that is used to update the values of Current Stats
	 */
	public static synchronized void updateStatsAndTimers(GangInfo gang) {
		try {
			// Nothing is applied unless the gang and all four timers exist. A null gang argument
			// throws inside the try and is swallowed.
			if (CheckNullBO()) {
				//Update Stats
				CoreConstants.GANG_INFO.setCurrentHealth(gang.getCurrentHealth());
				CoreConstants.GANG_INFO.setCurrentEnergy(gang.getCurrentEnergy());
				CoreConstants.GANG_INFO.setCurrentStamina(gang.getCurrentStamina());
				CoreConstants.GANG_INFO.setCashInHand(gang.getCashInHand());
				CoreConstants.GANG_INFO.setGangSize(gang.getGangSize());
				//Reset Timers
				CoreConstants.GANG_INFO.setCashCounter(gang.getCashCounter());
				CoreConstants.GANG_INFO.setEnergyCounter(gang.getEnergyCounter());
				CoreConstants.GANG_INFO.setHealthCounter(gang.getHealthCounter());
				CoreConstants.GANG_INFO.setStaminaCounter(gang.getStaminaCounter());
				// Only the hour, minute and second fields are cleared, which matches the fields
				// updateAllTimers checks on the cash timer.
				CoreConstants.Timers.CASH_TIMER.set(Calendar.HOUR_OF_DAY, 0);
				CoreConstants.Timers.CASH_TIMER.set(Calendar.MINUTE, 0);
				CoreConstants.Timers.CASH_TIMER.set(Calendar.SECOND, 0);
				// the cash timer resumes, like the others, with what remains of its period
				CoreConstants.Timers.CASH_TIMER.add(Calendar.SECOND, CoreConstants.Timers.CASH_GAIN_TIME*60 - gang.getCashCounter());
	
				CoreConstants.Timers.ENERGY_TIMER.setTimeInSeconds(0);
				CoreConstants.Timers.HEALTH_TIMER.setTimeInSeconds(0);
				CoreConstants.Timers.STAMINA_TIMER.setTimeInSeconds(0);
				//Energy
				int totalSeconds = CoreConstants.Timers.ENERGY_GAIN_TIME*60;
				// The counters hold seconds already elapsed in the current gain period, so the
				// timer resumes with what remains. Example: a 5-minute gain time and a counter of
				// 70 give 300 - 70 = 230 s, shown as 03:50.
				totalSeconds = totalSeconds - gang.getEnergyCounter();
				CoreConstants.Timers.ENERGY_TIMER.setTimeInSeconds(totalSeconds);
	
				//Health
				totalSeconds = CoreConstants.Timers.HEALTH_GAIN_TIME*60;
				totalSeconds = totalSeconds - gang.getHealthCounter();
				CoreConstants.Timers.HEALTH_TIMER.setTimeInSeconds(totalSeconds);
	
				//Stamina
				totalSeconds = CoreConstants.Timers.STAMINA_GAIN_TIME*60;
				totalSeconds = totalSeconds - gang.getStaminaCounter();
				CoreConstants.Timers.STAMINA_TIMER.setTimeInSeconds(totalSeconds);
				// A stat below its maximum regains a point when its timer runs out.
				CoreConstants.ENERGY_UPDATE_REQUIRED |= gang.getCurrentEnergy() < CoreConstants.GANG_INFO.getMaxEnergy();
				CoreConstants.HEALTH_UPDATE_REQUIRED |= gang.getCurrentHealth() < CoreConstants.GANG_INFO.getMaxHealth();
				CoreConstants.STAMINA_UPDATE_REQUIRED |= gang.getCurrentStamina() < CoreConstants.GANG_INFO.getMaxStamina();
			}
		} catch(Exception e) {
			//consume exception here
		}
	}

	/**
	 * Returns Formatted time string used to show on UI
	 * @param c - Calendar bo that is used to return a formatted time string
	 * @return - formatted time string used to show on UI
	 */
	public static String getTimeString(Calendar c) {
		String time;
		int minutes = c.get(Calendar.MINUTE);
		int seconds = c.get(Calendar.SECOND);
		// Hours are ignored, so 01:00:00 shows as "" just like a finished timer. Callers treat ""
		// as "nothing left".
		if(minutes == 0 && seconds == 0) {
			time = "";
		} else {
			if(minutes < 10 && seconds < 10) {
				time = "0" + minutes + ":0" + seconds;
			} else {
				if(minutes < 10) {
					time = "0" + minutes + ":" + seconds;
				} else if(seconds < 10) {
					time = minutes + ":" + "0" + seconds;
				} else {
					time = minutes + ":" + seconds;
				}
			}
		}
		return time;
	}


	/**
	 * Returns Formatted time string used to show on UI
	 * @param time - custom time bo that is used to return a formatted time string
	 * @return - formatted time string used to show on UI
	 */
	public static String getTimeStringForCustomTime(CustomTime time) {
		String reqtime;
		int minutes = time.getTime(Enums.Time.MINUTES);
		int seconds = time.getTime(Enums.Time.SECONDS);
		if(minutes == 0 && seconds == 0) {
			reqtime = "";
		} else {
			if(minutes < 10 && seconds < 10) {
				reqtime = "0" + minutes + ":0" + seconds;
			} else {
				if(minutes < 10) {
					reqtime = "0" + minutes + ":" + seconds;
				} else if(seconds < 10) {
					reqtime = minutes + ":" + "0" + seconds;
				} else {
					reqtime = minutes + ":" + seconds;
				}
			}
		}
		return reqtime;
	}

	/**
	 * Returns formatted cash
	 * @param amount - double value of cash that needs to be formatted
	 * @return - formatted string of cash
	 */
	public static String getFormattedCash(double amount) {
		String cash;
		if(amount >= 0) {
			NumberFormat usFormat = NumberFormat.getCurrencyInstance(Locale.US);   
			cash = usFormat.format(amount);
			// This drops the last three characters, the cents part, so 1234.56 becomes "$1,234".
			// The value is not truncated; the rounded output is cut, so 9.99 formats as "$9.99"
			// and shows "$9".
			cash = cash.substring(0, cash.length() - 3);
		} else {
			// The absolute value is formatted and the sign is prepended, giving "-$5" rather than
			// the locale's own negative form.
			amount = (amount * -1);
			NumberFormat usFormat = NumberFormat.getCurrencyInstance(Locale.US);   
			cash = usFormat.format(amount);
			cash = cash.substring(0, cash.length() - 3);
			cash = "-" + cash;
		}
		return cash;
	}


	/**
	 * returns weapons list of given type
	 * @param weaponType - type of weapon ex weapon, armor etc
	 * @return - list of weapons of given type
	 */
	public static List<WeaponInfo> getWeaponsList(int weaponType) {
		// Types 0 to 3 map to the weapons, armor, vehicles and special lists. Any other type, or a
		// missing map key, returns null.
		List<WeaponInfo> weaponList = null;
		switch (weaponType) {
		case 0:
			weaponList = CoreConstants.WEAPONS.get("weapons");
			break;

		case 1:
			weaponList = CoreConstants.WEAPONS.get("armor");
			break;
		case 2:
			weaponList = CoreConstants.WEAPONS.get("vehicles");
			break;
		case 3:
			weaponList = CoreConstants.WEAPONS.get("special");
			break;
		default:
			break;
		}
		return weaponList;
	}

	/**
	 * Returns formatted date value from given calendar
	 * @param c - calendar object that needs to be formatted
	 * @return - date in String format
	 */
	public static String getDateString(Calendar c) {
		// Calendar.MONTH is zero-based, so 0 is January. Example output: "March 05, 2020".
		String date = "";
		int month = c.get(Calendar.MONTH);
		switch(month) {
		case Calendar.JANUARY:
			date = "January";
			break;
		case Calendar.FEBRUARY:
			date = "February";
			break;
		case Calendar.MARCH:
			date = "March";
			break;
		case Calendar.APRIL:
			date = "April";
			break;
		case Calendar.MAY:
			date = "May";
			break;
		case Calendar.JUNE:
			date = "June";
			break;
		case Calendar.JULY:
			date = "July";
			break;
		case Calendar.AUGUST:
			date = "August";
			break;
		case Calendar.SEPTEMBER:
			date = "September";
			break;
		case Calendar.OCTOBER:
			date = "October";
			break;
		case Calendar.NOVEMBER:
			date = "November";
			break;
		case Calendar.DECEMBER: 
			date = "December";
			break;
		default:
			break;
		}
		int day = c.get(Calendar.DAY_OF_MONTH);
		if(day < 10) {
			date += " 0" + day + ", ";
		} else {
			date += " " + day + ", ";
		}
		date += (c.get(Calendar.YEAR));

		return date;
	}

	public static synchronized void avoidNegativeStats() {
		// Only values below zero are clamped. Values above the maximums are left as they are.
		if( CoreConstants.GANG_INFO.getCurrentEnergy() < 0) {
			CoreConstants.GANG_INFO.setCurrentEnergy(0);
		}

		if(CoreConstants.GANG_INFO.getCurrentHealth() < 0) {
			CoreConstants.GANG_INFO.setCurrentHealth(0);
		}

		if(CoreConstants.GANG_INFO.getCurrentStamina() < 0) {
			CoreConstants.GANG_INFO.setCurrentStamina(0);
		}
	}

	/**
	 * 
	 * @param exp - User's Experience points
	 * @return - User's Level
	 */
	public static long getUserLevel(long exp) {
		long experience = 0;
		long finalLevel = 0;
		long level = -1;

		for(int i=0;i<CoreConstants.levels.length; i++) { 
			// Each tier adds levels[i] levels at experiencePerLevel[i] points apiece. Example:
			// tiers {10, 20} at {100, 200} give thresholds 1000 and 5000.
			experience = experience + CoreConstants.levels[i]*CoreConstants.experiencePerLevel[i];
			finalLevel += CoreConstants.levels[i];
			// The loop stops at the first tier whose running total passes exp. The level is then
			// that tier's last level minus the levels that exp has not yet paid for.
			if(experience > exp) {
				long remainingExperience = experience - exp;
				// Math.ceil rounds the unpaid levels up, so a partly paid level still counts as
				// unpaid. Example: 250 remaining at 100 per level gives 3.
				long remainingLevels = (long) (Math.ceil((double) remainingExperience/CoreConstants.experiencePerLevel[i]));
				level = finalLevel - remainingLevels;
				break;
			}
		}

		// A level of -1 means exp reached or passed the total of every tier. The result is then
		// extended at the last tier's per-level rate.
		if(level == -1) {
			//more than last level
			level = (exp - experience)/CoreConstants.experiencePerLevel[CoreConstants.levels.length-1];
			// The levels of every tier are added to the levels gained past the final tier.
			level = level + finalLevel;
		}

		// The arithmetic above counts from zero, so one is added to give a level that starts at 1.
		return (level+1);
	}

	public static long getUserLevelNaw(long exp) {
		// This computes sqrt(0.16 * exp). Example: exp 2500 gives 400, and its square root is 20.
		double dExp = (16*exp)/100.0;
		dExp = Math.sqrt(dExp);
		
		return (long) (dExp);
	}


	/**
	 * Find experience points for given level
	 * @param level - User's level 
	 * @return - Experience points for given level
	 */
	public static long getExperiencePoints(int level) {
		long experience = 0;
		long finalLevel = 0;
		boolean levelFound = false;
		try {
			for(int i=0;i<CoreConstants.levels.length; i++) { 
				int currentLevel = CoreConstants.levels[i];
				long currentExperience = CoreConstants.levels[i]*CoreConstants.experiencePerLevel[i];
				// This is the tier that holds the requested level. Only the levels needed inside
				// it are charged, at this tier's rate.
				if(currentLevel + finalLevel >= level) {
					long neededLevels = level - finalLevel;
					experience = experience + neededLevels*CoreConstants.experiencePerLevel[i];
					levelFound = true;
					break;
				}
				experience = experience + currentExperience;
				finalLevel += currentLevel;
			}

			if(levelFound == false) {
				// This compares level with the size of the last tier, not with the summed levels.
				if(level > CoreConstants.levels[CoreConstants.levels.length-1]) {
					//more than last level
					long neededLevels = level - finalLevel;
					// Levels past the final tier are charged at the last tier's rate.
					int lastExperience = CoreConstants.experiencePerLevel[CoreConstants.experiencePerLevel.length-1];
					experience = experience + neededLevels * lastExperience;
				}
			}
	
			return experience;
		} catch(Exception e) {
			return experience;
		}
	}
	
	public static long getExperiencePointsNaw(int level) {

		// This is level squared over 16, times 100, which is the inverse of getUserLevelNaw.
		// Example: level 20 gives 400 / 16 * 100 = 2500.
		double dLevel = (level*level)/((double)16);
		dLevel = dLevel * 100;

		return (long) (dLevel);
		
	}

	public static int calculateDialogBoxShowValue(int levelNumber) {
		int number = 0;
		// Level 1750 already matches the 1500 to 1750 band, so the last branch only covers levels
		// above it. A negative level returns 0.
		if (levelNumber >= 0 && levelNumber <= 100) {
			number = 30;
		} else if (levelNumber > 100 && levelNumber <= 250) {
			number = 40;
		} else if (levelNumber > 250 && levelNumber <= 500) {
			number = 50;
		} else if (levelNumber > 500 && levelNumber <= 750) {
			number = 60;
		} else if (levelNumber > 750 && levelNumber <= 1000) {
			number = 70;
		} else if (levelNumber > 1000 && levelNumber <= 1250) {
			number = 80;
		} else if (levelNumber > 1250 && levelNumber <= 1500) {
			number = 90;
		} else if (levelNumber > 1500 && levelNumber <= 1750) {
			number = 100;
		} else if (levelNumber >= 1750) {
			number = 110;
		}
		return number;
	}

	/**
	 * Returns the rank of the user for the given experience points
	 */
	public static String getRank(long getExpPoint) {
		String rank = "Recruit";
		// A negative value falls through every branch and keeps the default "Recruit".
		if (getExpPoint >= 0 && getExpPoint <= 499) {
			rank = "Recruit";
		} else if (getExpPoint >= 500 && getExpPoint <= 999) {
			rank = "Private";
		} else if (getExpPoint >= 1000 && getExpPoint <= 1999) {
			rank = "Private 1st Class";
		} else if (getExpPoint >= 2000 && getExpPoint <= 3499) {
			rank = "Specialist";
		} else if (getExpPoint >= 3500 && getExpPoint <= 5499) {
			rank = "2nd Lt.";
		} else if (getExpPoint >= 5500 && getExpPoint <= 7499) {
			rank = "Lt.";
		} else if (getExpPoint >= 7500 && getExpPoint <= 10999) {
			rank = "Captain";
		} else if (getExpPoint >= 11000 && getExpPoint <= 17499) {
			rank = "Major";
		} else if (getExpPoint >= 17500 && getExpPoint <= 29999) {
			rank = "Lt. Colonol";
		} else if (getExpPoint >= 30000 && getExpPoint <= 49999) {
			rank = "Colonol";
		} else if (getExpPoint >= 50000 && getExpPoint <= 199999) {
			rank = "Brig General";
		} else if (getExpPoint >= 200000 && getExpPoint <= 499999) {
			rank = "Major General";
		} else if (getExpPoint >= 500000 && getExpPoint <= 4999999) {
			rank = "Lt General";
		} else if (getExpPoint >= 5000000 && getExpPoint <= 24999999) {
			rank = "General";
		} else if (getExpPoint >= 25000000) {
			rank = "Field Marshal";
		}
		return rank;
	}


	public static double getPayout(JobInfo jobInfo) {
		double payOut = jobInfo.getPayout();
		if (jobInfo.getAchievedMastery() >= 300) {
			// Each 100 mastery tier, up to 3, adds payoutInc percent. Example: payout 100 with inc
			// 10 at mastery 250 gives 100 * 1.2 = 120, then floored.
			payOut *= 3.0 * jobInfo.getPayoutInc() / 100 + 1;
		} else if (jobInfo.getAchievedMastery() >= 200) {
			payOut *= 2.0 * jobInfo.getPayoutInc() / 100 + 1;
		} else if (jobInfo.getAchievedMastery() >= 100) {
			payOut *= jobInfo.getPayoutInc() * 1.0 / 100 + 1;
		}
		payOut = Math.floor(payOut);
		return payOut;
	}

	public static void incServerCallCounter() {
		// This read-modify-write is not synchronized, so concurrent calls can lose a count.
		CoreConstants.SERVER_CALL_COUNTER = CoreConstants.SERVER_CALL_COUNTER + 1;
	}

	public static void decServerCallCounter() {
		CoreConstants.SERVER_CALL_COUNTER = CoreConstants.SERVER_CALL_COUNTER - 1;
	}



	/**
	 * This will get the time in HH:mm:ss format from seconds.
	 * @param seconds - Total number of seconds.
	 */
	public static String getFormattedTime(int seconds) {
		int hours = 0;
		int minutes = 0;
		int minutesLeft = 0;
		int secondsLeft = 0;

		if(seconds >= 0){
			if(seconds < 60){
				hours = 0;
				minutes = 0;
				secondsLeft = seconds;
			}
			else if(seconds < 3600){
				hours = 0;
				minutes = seconds/60;
				secondsLeft = seconds % 60;
			}
			else{
				hours = (seconds/3600);
				minutesLeft = (seconds%3600);
				minutes = minutesLeft / 60;
				// Taking seconds % 60 of the full total equals the remainder within the minute.
				// Example: 3725 gives 01:02:05. A negative input stays at 00:00:00, and hours keep
				// growing past 99 without wrapping.
				secondsLeft = (seconds % 60);
			}
		}

		String time = "";
		String sHours = "";
		String sMinutes = "";
		String sSeconds = "";

		if(secondsLeft < 10){
			sSeconds = "0" + secondsLeft;
		}
		else{
			sSeconds = "" + secondsLeft;
		}

		if(minutes < 10){
			sMinutes = "0" + minutes;
		}
		else{
			sMinutes = "" + minutes;
		}

		if(hours < 10){
			sHours = "0" + hours;
		}
		else{
			sHours = "" + hours;
		}


		time = "" + sHours + ":" + sMinutes + ":" + sSeconds;
		return time;
	}

	public static boolean validatePassword(String passwd) {
        // This matches 6 to 10 characters drawn only from letters, digits, '_' and '-'. A null
        // argument throws NullPointerException from matcher.
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]{6,10}$");
        Matcher matcher = pattern.matcher(passwd);
        return matcher.matches();

	}
}
