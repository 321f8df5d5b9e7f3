/*
 * Turns the game server's XML responses into client objects and shared game state. The public
 * methods strip tab characters, build a JDOM document with SAXBuilder, and mostly read one named
 * child of the root that holds a status and a reason. Most of them first pass an optional
 * gangStats child to updateUserStats, which merges it with CoreConstants.GANG_INFO and hands the
 * merged snapshot to Methods.updateStats. Results are either returned or stored by replacing
 * CoreConstants fields such as WEAPONS, JOBS, PROPERTIES, GANG_INFO and the challenge globals,
 * which later reads depend on. Parse errors surface as GWException carrying the underlying
 * message, while sections marked optional swallow their errors and keep earlier values.
 */
package com.melviren.roleplayinggame.bl;

import android.util.Log;

import com.melviren.roleplayinggame.bo.ApplicationInfo;
import com.melviren.roleplayinggame.bo.ArmyIncentives;
import com.melviren.roleplayinggame.bo.ChallengeInfo;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.GiftInfo;
import com.melviren.roleplayinggame.bo.GodfatherOffer;
import com.melviren.roleplayinggame.bo.HackingSoftwareInfo;
import com.melviren.roleplayinggame.bo.HitlistItem;
import com.melviren.roleplayinggame.bo.InvitationInfo;
import com.melviren.roleplayinggame.bo.JobInfo;
import com.melviren.roleplayinggame.bo.MessageInfo;
import com.melviren.roleplayinggame.bo.NationsMapInfo;
import com.melviren.roleplayinggame.bo.NationsTask;
import com.melviren.roleplayinggame.bo.NewsInfo;
import com.melviren.roleplayinggame.bo.OfferInfo;
import com.melviren.roleplayinggame.bo.PlayerInfo;
import com.melviren.roleplayinggame.bo.PromotionalItem;
import com.melviren.roleplayinggame.bo.PropertyInfo;
import com.melviren.roleplayinggame.bo.ShoutOutInfo;
import com.melviren.roleplayinggame.bo.SyncInfo;
import com.melviren.roleplayinggame.bo.SyncResponseInfo;
import com.melviren.roleplayinggame.bo.UnderWorldArmy;
import com.melviren.roleplayinggame.bo.WeaponInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Enums;
import com.melviren.roleplayinggame.utils.Methods;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This Class is used for to parse all the data sent by Server through Web Services in both situations 
 * that is when the response is success and when response is failure.
 */

public class XMLResponseParser{
	
	/**
	 * This Method will get call to when user perform Login Task with required parameters.
	 * @param serverResponse  String - Server Response.
	 * @return String Array
	 * @throws GWException
	 */
	public static String[] login(String serverResponse) throws GWException {
		// Shares registerAndLogin with registration; false selects the login wrapper and lets the
		// app info and daily gift sections be read after the common part.
		return registerAndLogin(serverResponse, false);
	}
	
	/**
	 * This Method will get call to when user perform Register Task with required parameters.
	 * @param serverResponse  String - Server Response.
	 * @return String Array
	 * @throws GWException
	 */
	public static String[] registration(String serverResponse) throws GWException {
		// true selects the registration wrapper and makes registerAndLogin return right after the
		// gang info and hacking software list, so app info and daily gift are never read for a new
		// account.
		return registerAndLogin(serverResponse, true);
	}
	
	/**
	 * This Method will called from Login and Register XMLParser methods to parse 
	 * the required response comes by server.
	 * @param serverResponse  String - Server Response.
	 * @param registerUser boolean - true for registration, false for login.
	 * @return String Array
	 * @throws GWException
	 */
	private static String[] registerAndLogin(String serverResponse, boolean registerUser) throws GWException {
		// Slot 0 receives the status text, slot 1 the reason and slot 2 the army id; slot 2 stays
		// null when the status is failure or the gangInfo element carries no armyId child.
		String[] results = new String[3];
		try {
			SAXBuilder builder = new SAXBuilder();
			// Every tab is removed before parsing, including any inside text values, so
			// indentation sent by the server does not end up as whitespace inside element values
			// read with getValue.
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement();
			// The wrapper name follows the caller's mode; if the response carries the other
			// wrapper, getChild returns null and the status read below throws, which ends as
			// GWException.
			if (registerUser) {
				e = e.getChild("registration");
			} else {
				e = e.getChild("login");
			}
			// status and reason are both required, even for a failure; a missing one throws a
			// NullPointerException that the outer catch turns into GWException.
			results[0] = e.getChild("status").getValue();
			results[1] = e.getChild("reason").getValue();
			// Any status other than the exact text failure, not only success, makes the code read
			// gangInfo and its armyId, so such a response must contain a gangInfo element or the
			// whole call fails.
			if (!results[0].equals("failure")) {
				Element armyId = e.getChild("gangInfo").getChild("armyId");
				if (armyId != null) {
					results[2] = armyId.getValue();
				}
			}
			// Only an exact success replaces the global GANG_INFO; login mode makes parseGangInfo
			// read energy, stamina, strength and income from the element instead of copying them
			// from the previous GANG_INFO.
			if (results[0].equals("success")) {
				CoreConstants.GANG_INFO = parseGangInfo(e.getChild("gangInfo"), true);
			}
		
			
			// The hacking software list is optional; when it is absent, HACKING_SOFTWARE_INFO
			// keeps whatever it held before this call.
			Element hackingSoftwareList = e.getChild("hackingSoftwareList");
			if(hackingSoftwareList != null){
				List<?> hackingSoftware = hackingSoftwareList.getChildren();
				
				// A new HackingSoftwareInfo is created only when the list has entries, so an empty
				// list leaves the earlier object and its version number in place.
				if(hackingSoftware.size() != 0){
					CoreConstants.HACKING_SOFTWARE_INFO = new HackingSoftwareInfo();
				}
				
				// Each entry adds its package name and raises the stored version to the largest
				// hackingNumber seen; for numbers 3, 7 and 5 in that order the version ends at 7
				// if it began lower. A malformed entry prints its stack trace and is skipped
				// without stopping the loop or the login.
				for (int item = 0; item < hackingSoftware.size(); item++) {
						try {
							Element elem = (Element)hackingSoftware.get(item);
							// getChildText gives null for an absent packageName, so such an entry
							// still adds a null name as long as hackingNumber parses.
							String packageName = elem.getChildText("packageName");
							int hackingNumber = Integer.parseInt(elem.getChild("hackingNumber").getValue());
						
							CoreConstants.HACKING_SOFTWARE_INFO.getHackingSoftware().add(packageName);
							
							if(CoreConstants.HACKING_SOFTWARE_INFO.getHackingVerNo() < hackingNumber){
								CoreConstants.HACKING_SOFTWARE_INFO.setHackingVerNo(hackingNumber);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
				}
			}
			
			
			// Registration ends here; the app info and daily gift blocks below run only for login.
			if (registerUser) {
				return results;
			}
			
			// The app info and daily gift section is best effort: any exception inside it is
			// swallowed, so a bad field can leave APPLICATION_INFO or DAILY_GIFT only partly
			// filled while the login itself still succeeds.
			try {
				Element appInfo = e.getChild("appInfo");
				if (appInfo != null) {
					// A fresh ApplicationInfo replaces the old one only when appInfo is present;
					// every child read below must exist and parse, otherwise the fields after the
					// failing one keep their defaults.
					CoreConstants.APPLICATION_INFO = new ApplicationInfo();
					CoreConstants.APPLICATION_INFO.setUpdateAvailable(Boolean.parseBoolean(appInfo.getChild(
																	"isUpdateAvailable").getValue()));
					CoreConstants.APPLICATION_INFO.setResetLists(Boolean.parseBoolean(appInfo.getChild(
																			"clearList").getValue()));
					CoreConstants.APPLICATION_INFO.setAppId(Integer.parseInt(appInfo.getChild("appId").getValue()));
					CoreConstants.APPLICATION_INFO.setAppType(Integer.parseInt(appInfo.getChild("appType").getValue()));
					CoreConstants.APPLICATION_INFO.setLatestBuildNumber(Long.parseLong(appInfo.getChild(
															"latestBuildNumber").getValue()));
					CoreConstants.APPLICATION_INFO.setMessage(appInfo.getChild("alertMessage").getValue());
					CoreConstants.APPLICATION_INFO.setMarketURL(appInfo.getChild("appURL").getValue());
				}
				// DAILY_GIFT is cleared first so a gift from an earlier login cannot survive; if
				// dailyGift is missing, the next read throws, the exception is swallowed and
				// DAILY_GIFT stays null.
				CoreConstants.DAILY_GIFT = null;
				Element gift = e.getChild("dailyGift");
				// Boolean.parseBoolean accepts true in any letter case and treats every other text
				// as false, so only a status of true creates a gift object.
				if (Boolean.parseBoolean(gift.getChild("status").getValue())) {
					CoreConstants.DAILY_GIFT = new GiftInfo();
					CoreConstants.DAILY_GIFT.setGiftDayCounter(Integer.parseInt(gift.getChild("dayCounter").getValue()));
					CoreConstants.DAILY_GIFT.setGiftType(Integer.parseInt(gift.getChild("giftType").getValue()));
					CoreConstants.DAILY_GIFT.setGiftValue(gift.getChild("value").getValue());
					// Gift type 4 carries its weapon in a nested item element whose name, attack,
					// defense and imageUrl must all be present.
					if (CoreConstants.DAILY_GIFT.getGiftType() == 4) {
						WeaponInfo giftweapon = new WeaponInfo();
						Element weapon = gift.getChild("item");
						giftweapon.setName(weapon.getChild("name").getValue());
						giftweapon.setAttack(Integer.parseInt(weapon.getChild("attack").getValue()));
						giftweapon.setDefense(Integer.parseInt(weapon.getChild("defense").getValue()));
						giftweapon.setImageUrl(weapon.getChild("imageUrl").getValue());
						CoreConstants.DAILY_GIFT.setGiftWeapon(giftweapon);
					}
					// Gift type 5 reads the property's name, image and income from the dailyGift
					// element itself, not from a nested item.
					if (CoreConstants.DAILY_GIFT.getGiftType() == 5) {
						PropertyInfo giftproperty = new PropertyInfo();
						giftproperty.setName(gift.getChild("name").getValue());
						giftproperty.setImageUrl(gift.getChild("imageUrl").getValue());
						giftproperty.setIncome(Double.parseDouble(gift.getChild("income").getValue()));
						CoreConstants.DAILY_GIFT.setGiftProperty(giftproperty);
					}
				}
			} catch (Exception ex) {
				
			}
			
			
			
		} catch (JDOMException je) {
			// A JDOM parse error and any other exception both become GWException with the original
			// message, and the partly filled result array is discarded.
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return results;
	}
	
	/**
	 * This Method parse the Gang Information comes with the server's response. 
	 * This is also a part of login and registration process.
	 * @param elem Element - Server Response.
	 * @param isLogin boolean
	 * @return GangInfo
	 * @throws GWException
	 */
	private static GangInfo parseGangInfo(Element elem, boolean isLogin) throws GWException {
		// The result is always a new object. Every field read sits in its own try block, so a
		// missing or malformed child leaves only that field at its default, and even a null elem
		// yields an object instead of an exception because each failing getChild call is caught
		// where it happens.
		GangInfo gang = new GangInfo();
		try {
			// Login mode reads energy, stamina, strengths, skill points, income, upkeep and max
			// health from the response; other modes take these from the current GANG_INFO.
			if (isLogin) {
				try {
					// An armyId of 0 means no army, so myArmy is only created for a nonzero id; a
					// missing armyId also leaves it unset.
					int armyId = Integer.parseInt(elem.getChild("armyId").getValue());	
					if (armyId != 0) {
						UnderWorldArmy army = new UnderWorldArmy();
						army.setArmyId(armyId);
						gang.setMyArmy(army);
					}						
				} catch (Exception ex) {
					
				}
				try {
					gang.setNumberOfJobs(Integer.parseInt(elem.getChild("numberOfJobs").getValue()));
				} catch (Exception ex) {
					
				}
				try {
					gang.setCurrentEnergy(Integer.parseInt(elem.getChild("currentEnergy").getValue()));
				} catch (Exception ex) {
					
				}
				try {
					gang.setMaxEnergy(Integer.parseInt(elem.getChild("maxEnergy").getValue()));
				} catch (Exception ex) {
					
				}
				try {
					gang.setCurrentStamina(Integer.parseInt(elem.getChild("currentStamina").getValue()));
				} catch (Exception ex) {
					
				}
				try {
					gang.setMaxStamina(Integer.parseInt(elem.getChild("maxStamina").getValue()));
				} catch (Exception ex) {
					
				}
				try {
					gang.setAttackStrength(Integer.parseInt(elem.getChild("attackStrength").getValue()));
				} catch (Exception ex) {
					
				}
				try {
					gang.setDefenceStrength(Integer.parseInt(elem.getChild("defenseStrength").getValue()));
				} catch (Exception ex) {
					
				}
				try {
					gang.setSkillPoints(Integer.parseInt(elem.getChild("skillPoints").getValue()));
				} catch (Exception ex) {
					
				}
				try {
					gang.setIncome(Double.parseDouble(elem.getChild("totalIncome").getValue()));
				} catch (Exception ex) {
					
				}
				try {
					gang.setUpkeep(Double.parseDouble(elem.getChild("totalUpkeep").getValue()));
				} catch (Exception ex) {
					
				}
				// Cash flow is derived as income minus upkeep from the same two children; for
				// totalIncome 500 and totalUpkeep 120 it becomes 380. If either child is missing,
				// cash flow keeps its default while the other field may still have been set above.
				try {
					gang.setCashFlow(	Double.parseDouble(elem.getChild("totalIncome").getValue())
									   -Double.parseDouble(elem.getChild("totalUpkeep").getValue()));
				} catch (Exception ex) {
					
				}
				try {
					gang.setMaxHealth(Integer.parseInt(elem.getChild("maxHealth").getValue()));
				} catch (Exception ex) {
					
				}
				try {
					// SUPPORTED_ID and CHALLENGE_ID are globals; when these children are present a
					// login overwrites them, otherwise they keep their previous values.
					CoreConstants.SUPPORTED_ID = Integer.parseInt(elem.getChild("supportedId").getValue());
				} catch (Exception ex) {
					
				}
				try {
					CoreConstants.CHALLENGE_ID = Integer.parseInt(elem.getChild("challengeId").getValue());
				} catch (Exception ex) {
					
				}
				
			} else {
				// Outside login these stats are copied from the current GANG_INFO rather than read
				// from the element, and cash flow is recomputed from the copied income and upkeep;
				// with no GANG_INFO they stay at their defaults.
				if (CoreConstants.GANG_INFO != null) {
					gang.setNumberOfJobs(CoreConstants.GANG_INFO.getNumberOfJobs());
					gang.setCurrentEnergy(CoreConstants.GANG_INFO.getCurrentEnergy());
					gang.setMaxEnergy(CoreConstants.GANG_INFO.getMaxEnergy());
					gang.setCurrentStamina(CoreConstants.GANG_INFO.getCurrentStamina());
					gang.setMaxStamina(CoreConstants.GANG_INFO.getMaxStamina());
					gang.setAttackStrength(CoreConstants.GANG_INFO.getAttackStrength());
					gang.setDefenceStrength(CoreConstants.GANG_INFO.getDefenceStrength());
					gang.setSkillPoints(CoreConstants.GANG_INFO.getSkillPoints());
					gang.setIncome(CoreConstants.GANG_INFO.getIncome());
					gang.setUpkeep(CoreConstants.GANG_INFO.getUpkeep());
					gang.setCashFlow(CoreConstants.GANG_INFO.getIncome() - CoreConstants.GANG_INFO.getUpkeep());
					gang.setMaxHealth(CoreConstants.GANG_INFO.getMaxHealth());
				}
			}
			// From here on the fields are read from the element in both modes, so health, level,
			// experience, cash, respect points and the counters reflect this response.
			try {
				gang.setCurrentHealth(Integer.parseInt(elem.getChild("currentHealth").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setId(Long.parseLong(elem.getChild("gangId").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setName(elem.getChild("name").getValue());
			} catch (Exception ex) {
				
			}
			try {
				gang.setFightsWon(Integer.parseInt(elem.getChild("fightsWon").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setFightsLost(Integer.parseInt(elem.getChild("fightsLost").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setBountykills(Integer.parseInt(elem.getChild("bountyKills").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setKillCount(Integer.parseInt(elem.getChild("killCount").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setDeathCount(Integer.parseInt(elem.getChild("deathCount").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setGangSize(Integer.parseInt(elem.getChild("gangSize").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setSuicideAttackers(Integer.parseInt(elem.getChild("suiCideAttackers").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setBankBalance(Double.parseDouble(elem.getChild("bankBalance").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setCashInHand(Double.parseDouble(elem.getChild("cashInHand").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setExperiencePoints(Long.parseLong(elem.getChild("experiencePoints").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setLevel(Integer.parseInt(elem.getChild("gangLevel").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setLevelExperience(Integer.parseInt(elem.getChild("levelExp").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setLevelMaxExperience(Integer.parseInt(elem.getChild("levelMaxExp").getValue()));
			} catch (Exception ex) {
				
			}
			try {
				gang.setRespectPoints(Integer.parseInt(elem.getChild("respectPoints").getValue()));
			}  catch (Exception ex) {
				
			}
			
			try {
				gang.setFriendCode(elem.getChild("friendCode").getValue());
			}  catch (Exception ex) {
				
			}
			
			try {
				gang.setCashCounter(Integer.parseInt(elem.getChild("cashCounter").getValue()));
			}  catch (Exception ex) {
				
			}
			
			try {
				gang.setEnergyCounter(Integer.parseInt(elem.getChild("energyCounter").getValue()));
			}  catch (Exception ex) {
				
			}
			try {
				gang.setHealthCounter(Integer.parseInt(elem.getChild("healthCounter").getValue()));
			}  catch (Exception ex) {
				
			}
			try {
				gang.setStaminaCounter(Integer.parseInt(elem.getChild("staminaCounter").getValue()));
			}  catch (Exception ex) {
				
			}
			
			// Theme defaults to an empty string and canFight to true; only a teamSelected value of
			// exactly 0 turns fighting off, and a missing teamSelected keeps it on.
			String themeInfo = "";
			boolean canFight = true;
			try {
				Element theme = elem.getChild("themeUrl");
				if(theme != null) themeInfo = theme.getValue();
				
				Element fightElem = elem.getChild("teamSelected");
				if(fightElem != null && fightElem.getValue().equals("0")) canFight = false;
			}  catch (Exception ex) {
				
			}
			// These two setters sit after the guarded block, so both always receive a value,
			// either the parsed one or the default.
			gang.setCanFight(canFight);
			gang.setThemeInfo(themeInfo);
			
		} catch (NullPointerException np) {
			throw new GWException("Null Pinter Exception - " + np.getMessage());
		}  catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return gang;
	}
	
	/**
	 * This Method updates the locally held user's stats from the given stats element.
	 * Values missing from the element are taken from the current gang info.
	 * @param stats Element - Server Response.
	 * @throws GWException
	 */
	private static synchronized void updateUserStats(Element stats) throws GWException {
		// Builds a snapshot of health, energy, stamina, cash, gang size, suicide attackers,
		// security wall and the four counters. Each value comes from the stats element when
		// present and numeric, otherwise from the current GANG_INFO, so a null stats element
		// simply resends the current values. If GANG_INFO is null, a fallback throws a
		// NullPointerException that escapes; every call in this class wraps it and ignores
		// failures.
		GangInfo gangInfo = new GangInfo();
		try {
			// A missing currentHealth, or one that is not a whole number such as an empty element,
			// falls back to the health already held in GANG_INFO.
			int health = Integer.parseInt(stats.getChild("currentHealth").getValue());
			gangInfo.setCurrentHealth(health);
		} catch (Exception ex) {
			gangInfo.setCurrentHealth(CoreConstants.GANG_INFO.getCurrentHealth());
		}
		try {
			int energy = Integer.parseInt(stats.getChild("currentEnergy").getValue());
			gangInfo.setCurrentEnergy(energy);
		} catch (Exception ex) {
			gangInfo.setCurrentEnergy(CoreConstants.GANG_INFO.getCurrentEnergy());
		}
		try {
			int stamina = Integer.parseInt(stats.getChild("currentStamina").getValue());
			gangInfo.setCurrentStamina(stamina);
		} catch (Exception ex) {
			gangInfo.setCurrentStamina(CoreConstants.GANG_INFO.getCurrentStamina());
		}
		try {
			double cash = Double.parseDouble(stats.getChild("cashInHand").getValue());
			gangInfo.setCashInHand(cash);
		} catch (Exception ex) {
			gangInfo.setCashInHand(CoreConstants.GANG_INFO.getCashInHand());
		}
		try {
			int gangSize = Integer.parseInt(stats.getChild("gangSize").getValue());
			gangInfo.setGangSize(gangSize);
		} catch (Exception ex) {
			gangInfo.setGangSize(CoreConstants.GANG_INFO.getGangSize());
		}
		try {
			int suicider = Integer.parseInt(stats.getChild("suiCideAttackers").getValue());
			gangInfo.setSuicideAttackers(suicider);
		} catch (Exception ex) {
			gangInfo.setSuicideAttackers(CoreConstants.GANG_INFO.getSuicideAttackers());
		}
		try {
			// securityWall is refreshed here even though parseGangInfo does not read it, so it is
			// only updated through these stats responses.
			int securityWall = Integer.parseInt(stats.getChild("securityWall").getValue());
			gangInfo.setSecurityWall(securityWall);
		} catch (Exception ex) {
			gangInfo.setSecurityWall(CoreConstants.GANG_INFO.getSecurityWall());
		}	
		// The cash, energy and stamina counters are always copied from GANG_INFO and never read
		// from the element; only the health counter below can come from the response.
		try {		
			gangInfo.setCashCounter(CoreConstants.GANG_INFO.getCashCounter());		
		} catch (Exception ex) {		
			gangInfo.setCashCounter(CoreConstants.GANG_INFO.getCashCounter());		
		}
		try {		
			int healthCounter = Integer.parseInt(stats.getChild("healthCounter").getValue());
			gangInfo.setHealthCounter(healthCounter);		
		} catch (Exception ex) {		
			gangInfo.setHealthCounter(CoreConstants.GANG_INFO.getHealthCounter());		
		}
		try {		
			gangInfo.setEnergyCounter(CoreConstants.GANG_INFO.getEnergyCounter());		
		} catch (Exception ex) {		
			gangInfo.setEnergyCounter(CoreConstants.GANG_INFO.getEnergyCounter());		
		}
		try {		
			gangInfo.setStaminaCounter(CoreConstants.GANG_INFO.getStaminaCounter());		
		} catch (Exception ex) {		
			gangInfo.setStaminaCounter(CoreConstants.GANG_INFO.getStaminaCounter());		
		}
		
		// Methods.updateStats receives the merged snapshot; this method writes nothing to
		// GANG_INFO itself. Being static synchronized, it also serializes with the other
		// synchronized methods of this class.
		Methods.updateStats(gangInfo);
	}
	
	/**************** Section - Store ********************/
	
	/**
	 * This Method parse resopnse and call method to extract weapons information.
	 * @param serverResponse String
	 * @return String
	 * @throws GWException
	 */
	public static synchronized String getWeaponsList(String serverResponse) throws GWException {
		String errorMessage = "";
		// The raw response is logged at info level before parsing.
		Log.i("Server RESposn", serverResponse);
		
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			// Weapons is the wrapper for store listings; getWeaponTradeResult reads a wrapper of
			// the same name.
			Element e = doc.getRootElement().getChild("Weapons");
			
			// Stat refresh is best effort; any failure, including a missing gangStats or a null
			// GANG_INFO, is ignored and parsing continues.
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			// Income stats are required here: a missing incomeStats or child fails the call with
			// GWException, even when the status below is a failure. The three values overwrite
			// GANG_INFO directly, so GANG_INFO must not be null.
			Element incomeStats = e.getChild("incomeStats");
			double income = Double.parseDouble(incomeStats.getChild("totalIncome").getValue());
			CoreConstants.GANG_INFO.setIncome(income);
			
			double upkeep = Double.parseDouble(incomeStats.getChild("totalUpkeep").getValue());
			CoreConstants.GANG_INFO.setUpkeep(upkeep);
			
			double cashFlow = Double.parseDouble(incomeStats.getChild("cashFlow").getValue());
			CoreConstants.GANG_INFO.setCashFlow(cashFlow);
		
						
			// For any status other than success the reason text is returned and WEAPONS keeps its
			// previous map.
			if (!e.getChild("status").getValue().equals("success")) {
				errorMessage = e.getChild("reason").getValue();
			} else {				
				Element elem = e.getChild("items");
				// WEAPONS is replaced before the categories are read, so if a later category
				// fails, the global map holds only the categories read up to that point.
				CoreConstants.WEAPONS = new HashMap<String, List<WeaponInfo>>();
				List<WeaponInfo> weaponsList = new ArrayList<WeaponInfo>();
				List<WeaponInfo> allWeapons = new ArrayList<WeaponInfo>();
				
				// Categories are read in a fixed order and appended to allWeapons in that order;
				// some map keys differ from the XML tags, such as vehicle stored under vehicles
				// and specialItems under special. Each category element must exist, because
				// extractWeaponsFromList calls getChildren on it without a null check.
				weaponsList = extractWeaponsFromList(elem.getChild("weapons"), false);
				CoreConstants.WEAPONS.put("weapons", weaponsList);
				allWeapons.addAll(weaponsList);
				
				weaponsList = extractWeaponsFromList(elem.getChild("armor"), false);
				CoreConstants.WEAPONS.put("armor", weaponsList);
				allWeapons.addAll(weaponsList);
				
				weaponsList = extractWeaponsFromList(elem.getChild("vehicle"), false);
				CoreConstants.WEAPONS.put("vehicles", weaponsList);
				allWeapons.addAll(weaponsList);
				
				weaponsList = extractWeaponsFromList(elem.getChild("specialItems"), false);
				CoreConstants.WEAPONS.put("special", weaponsList);
				allWeapons.addAll(weaponsList);
				
				weaponsList = extractWeaponsFromList(elem.getChild("gift"), false);
				CoreConstants.WEAPONS.put("gifts", weaponsList);
				allWeapons.addAll(weaponsList);
				
				// Medals are read only when the game database is the world war variant; other
				// variants get no medals key.
				if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)){
					weaponsList = extractWeaponsFromList(elem.getChild("medal"), false);
					CoreConstants.WEAPONS.put("medals", weaponsList);
					allWeapons.addAll(weaponsList);
				}
				
				// GANG_INFO's weapon list becomes the concatenation of all categories, holding the
				// same WeaponInfo objects as the map.
				CoreConstants.GANG_INFO.setWeaponsList(allWeapons);

			}
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return errorMessage;
	}
	
	/**
	 * This Method extracts weapons information from the each child element.
	 * @param e Element
	 * @param checkExistence boolean
	 * @return List<WeaponInfo>
	 * @throws GWException
	 */
	private static List<WeaponInfo> extractWeaponsFromList(Element e, boolean checkExistence) throws GWException {
		// Turns each child item into a WeaponInfo. Every child read from itemId to imageUrl is
		// required; the first missing or malformed one aborts the whole list with GWException
		// instead of skipping that item. A null e throws a NullPointerException at getChildren,
		// before the guarded loop.
		WeaponInfo weapon = null;
		Element elem = null;
		Element elemIsActive = null;
		List<WeaponInfo> weaponsList = new ArrayList<WeaponInfo>();
		List<?> elements = e.getChildren();
		if (elements != null) {
			for (int item = 0; item < elements.size(); item++) {
				try {
					elem = (Element)elements.get(item);
					weapon = new WeaponInfo();
					weapon.setId(Long.parseLong(elem.getChild("itemId").getValue()));
					weapon.setName(elem.getChild("name").getValue());
					weapon.setCount(Integer.parseInt(elem.getChild("itemCount").getValue()));
					weapon.setAttack(Integer.parseInt(elem.getChild("attack").getValue()));
					weapon.setDefense(Integer.parseInt(elem.getChild("defense").getValue()));
					weapon.setBuyingAmount(Double.parseDouble(elem.getChild("buyingAmount").getValue()));
					weapon.setSellingAmount(Double.parseDouble(elem.getChild("sellingAmount").getValue()));
					weapon.setUpkeepAmount(Double.parseDouble(elem.getChild("upkeepAmount").getValue()));
					weapon.setType(Integer.parseInt(elem.getChild("type").getValue()));
					weapon.setRequiredLevel(Integer.parseInt(elem.getChild("levelRequired").getValue()));
					weapon.setImageUrl(elem.getChild("imageUrl").getValue());
					// isActive is optional and only the exact text 1 marks the weapon active;
					// anything else leaves the default.
					elemIsActive = elem.getChild("isActive");
					if (elemIsActive != null && elemIsActive.getValue().equals("1")) {
						weapon.setActive(true);			
					}
					// With checkExistence true, items whose count is 0 are dropped so only owned
					// items remain; with false every item is kept. Every call in this class passes
					// false.
					if (checkExistence && weapon.getCount() != 0) {
						weaponsList.add(weapon);
					} else if (!checkExistence) {
						weaponsList.add(weapon);
					}
				} catch (NullPointerException np) {
					throw new GWException("Null Pinter Exception - " + np.getMessage());
				} catch (Exception ex) {
					throw new GWException(ex.getMessage());
				}
			}
		}
		return weaponsList;
	}
	
	/**************** Section - Team Management ********************/
	
	/**
	 * This Method parses Team Management module response. It extracts the players of either team.
	 * @param serverResponse String
	 * @param isMyTeam boolean
	 * @return HashMap<String, List<PlayerInfo>>
	 * @throws GWException
	 */
	public static synchronized HashMap<String, List<PlayerInfo>> getPlayersList(String serverResponse, boolean isMyTeam) throws GWException {
		// Stays null unless the status is success, so a failure response returns null rather than
		// an empty map.
		HashMap<String, List<PlayerInfo>> players = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement();
			// isMyTeam picks between the user's own squad wrapper and the full player pool, and
			// later decides whether each player's position is read.
			if (isMyTeam) {
				e = e.getChild("GangPlayers");
			} else {
				e = e.getChild("ALLPlayers");
			}
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			// Income stats are optional here: a missing block is ignored and GANG_INFO keeps its
			// previous income, upkeep and cash flow.
			try {
				
				Element incomeStats = e.getChild("incomeStats");
				double income = Double.parseDouble(incomeStats.getChild("totalIncome").getValue());
				CoreConstants.GANG_INFO.setIncome(income);
				
				double upkeep = Double.parseDouble(incomeStats.getChild("totalUpkeep").getValue());
				CoreConstants.GANG_INFO.setUpkeep(upkeep);
				
				double cashFlow = Double.parseDouble(incomeStats.getChild("cashFlow").getValue());
				CoreConstants.GANG_INFO.setCashFlow(cashFlow);
			
			} catch (Exception ex) {
				
			}								
			if (e.getChild("status").getValue().equals("success")) {
				
				
				
				Element elem = e.getChild("players");

				// A filled map always has four keys, goalKeepers, defenders, midfielders and
				// forwards, each built from its own XML group; every group element must exist or
				// the call fails.
				players = new HashMap<String, List<PlayerInfo>>();
				
				List<PlayerInfo> playersList = new ArrayList<PlayerInfo>();
				
				playersList = extractPlayersFromList(elem.getChild("goalKeeper"), isMyTeam);
				players.put("goalKeepers", playersList);
				
				playersList = extractPlayersFromList(elem.getChild("defender"), isMyTeam);
				players.put("defenders", playersList);
				
				playersList = extractPlayersFromList(elem.getChild("midfielder"), isMyTeam);
				players.put("midfielders", playersList);
				
				playersList = extractPlayersFromList(elem.getChild("forwards"), isMyTeam);
				players.put("forwards", playersList);
			}
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return players;
	}
	
	/**
	 * This Method extracts Player's information from respository players list of Team XMl response.
	 * @param e Element
	 * @param isMyTeam boolean
	 * @return List<PlayerInfo>
	 * @throws GWException
	 */
	private static List<PlayerInfo> extractPlayersFromList(Element e, boolean isMyTeam) throws GWException {
		// Builds one PlayerInfo per child. As with weapons, any missing or malformed child aborts
		// the whole list with GWException, and a null e throws at getChildren before the loop.
		PlayerInfo player = null;
		Element elem = null;
		List<PlayerInfo> playersList = new ArrayList<PlayerInfo>();
		List<?> elements = e.getChildren();
		if (elements != null) {
			for (int item = 0; item < elements.size(); item++ ) {
				try {
					elem = (Element)elements.get(item);
					player = new PlayerInfo();
					player.setId(Long.parseLong(elem.getChild("id").getValue()));
					// Names and club names are trimmed of surrounding whitespace, unlike most
					// other text values in this class.
					player.setName(elem.getChild("name").getValue().trim());
					player.setSalary(Double.parseDouble(elem.getChild("salary").getValue()));
					player.setAttack(Integer.parseInt(elem.getChild("attack").getValue()));
					player.setDefense(Integer.parseInt(elem.getChild("defense").getValue()));
					player.setInitialPrice(Double.parseDouble(elem.getChild("initialPrice").getValue()));
					// currentPrice is stored as the transfer cost, next to the separate initial
					// price.
					player.setTransferCost(Double.parseDouble(elem.getChild("currentPrice").getValue()));
					player.setRating(Float.parseFloat(elem.getChild("rating").getValue()));
					player.setClubName(elem.getChild("clubName").getValue().trim());
					player.setRequiredLevel(Integer.parseInt(elem.getChild("levelRequired").getValue()));
					player.setImageUrl(elem.getChild("imageUrl").getValue());
					int type = Integer.parseInt(elem.getChild("type").getValue()); 
					// Type codes 1 to 4 map to goalkeeper, defender, midfielder and forward; any
					// other code leaves the type unset and the player is still added.
					switch(type) {
					case 1:
						player.setType(PlayerInfo.PlayerType.GOAL_KEEPER);
						break;
					case 2:
						player.setType(PlayerInfo.PlayerType.DEFENDER);
						break;
					case 3:
						player.setType(PlayerInfo.PlayerType.MID_FIELDER);
						break;
					case 4:
						player.setType(PlayerInfo.PlayerType.FORWARD);
						break;
					}
					// Only the user's own team carries a position element; players from the full
					// pool always get position 0.
					int position = 0;
					if (isMyTeam) {
						position = Integer.parseInt(elem.getChild("position").getValue());
					} 
					player.setPosition(position);
					playersList.add(player);
				}  catch (NullPointerException np) {
					throw new GWException("Null Pinter Exception - " + np.getMessage());
				} catch (Exception ex) {
					throw new GWException(ex.getMessage());
				}
			}
		}
		return playersList;
	}
	
	/**************** Section - Weapon Management ********************/
	
	/**
	 * This Method parse the response of a weapon trade.
	 * @param serverResponse String
	 * @return String
	 * @throws GWException
	 */
	public static synchronized String getWeaponTradeResult(String serverResponse) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("Weapons");
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			// Income stats are read before the status, so they must be present even in a failure
			// response; they overwrite GANG_INFO's income, upkeep and cash flow.
			Element incomeStats = e.getChild("incomeStats");
			double income = Double.parseDouble(incomeStats.getChild("totalIncome").getValue());
			CoreConstants.GANG_INFO.setIncome(income);
			
			double upkeep = Double.parseDouble(incomeStats.getChild("totalUpkeep").getValue());
			CoreConstants.GANG_INFO.setUpkeep(upkeep);
			
			double cashFlow = Double.parseDouble(incomeStats.getChild("cashFlow").getValue());
			CoreConstants.GANG_INFO.setCashFlow(cashFlow);
			
			// The trade result is the literal success or the server's reason text.
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {				
				result = "success";
			}						
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	//Section ======================== My Gang Methods
	
	/**
	 * This Method parse resopnse and call method to extract My Gang Members information.
	 * @param serverResponse String
	 * @return List<GangInfo>
	 * @throws GWException
	 */
	public static List<GangInfo> getMyGangMembers(String serverResponse) throws GWException {
		// An empty list comes back for a failure status and for a missing or empty gangMembers
		// element alike.
		List<GangInfo> gangsList = new ArrayList<GangInfo>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("myGang");
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
										
			if (e.getChild("status").getValue().equals("success")) {
				Element e1 = e.getChild("gangMembers");
				// Returns early when gangMembers is absent or has no content at all.
				if (e1 == null || e1.getContentSize() == 0) return gangsList;
				List<?> children = e1.getChildren();
				GangInfo gang = null;
				Element child = null;
				for (int i = 0; i < children.size(); i++) {
					child = (Element)children.get(i);
					try {
						gang = new GangInfo();
						gang.setId(Long.parseLong(child.getChild("memberId").getValue()));
						gang.setName(child.getChild("name").getValue());
						gang.setLevel(Integer.parseInt(child.getChild("Level").getValue()));
						// The member's bounty amount is stored in the cashInHand field of
						// GangInfo, and the level tag is capitalized as Level in this response.
						gang.setCashInHand(Double.parseDouble(child.getChild("bountyAmount").getValue()));
						// Only the world war variant requires an armyId for each member; elsewhere
						// myArmy stays unset.
						if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)){
							int armyId = Integer.parseInt(child.getChild("armyId").getValue());
							UnderWorldArmy army = new UnderWorldArmy();
							army.setArmyId(armyId);
							gang.setMyArmy(army);
						}
						gangsList.add(gang);
					} catch (NullPointerException np) {
						throw new GWException("Null Pinter Exception - " + np.getMessage());
					} catch (Exception ex) {
						throw new GWException(ex.getMessage());
					}			
				}
			}
			
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return gangsList;
	}
	
	/**
	 * This Method parse resopnse and call method to extract My Gang Member's Detail information.
	 * @param serverResponse String
	 * @return GangInfo
	 * @throws GWException
	 */
	public static GangInfo getMyGangMembersDetail(String serverResponse) throws GWException {
		// Reads another gang's profile: its stats block, then its weapons and properties. Every
		// child read here is required except experiencePoints outside world war, and the user's
		// own stats are not refreshed by this response.
		GangInfo gang = new GangInfo();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("gangMember");
			try {
			
				Element elem = e.getChild("gangStats");
				gang.setName(elem.getChild("name").getValue());	
				
				gang.setNumberOfJobs(Integer.parseInt(elem.getChild("numberOfJobs").getValue()));
				gang.setFightsWon(Integer.parseInt(elem.getChild("fightsWon").getValue()));
				gang.setFightsLost(Integer.parseInt(elem.getChild("fightsLost").getValue()));	
				gang.setBountykills(Integer.parseInt(elem.getChild("bountyKills").getValue()));
				gang.setKillCount(Integer.parseInt(elem.getChild("killCount").getValue()));
				gang.setDeathCount(Integer.parseInt(elem.getChild("deathCount").getValue()));
				
				gang.setGangSize(Integer.parseInt(elem.getChild("gangSize").getValue()));
				// Experience points are read only in the world war variant.
				if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)){
					gang.setExperiencePoints(Long.parseLong(elem.getChild("experiencePoints").getValue()));
				}
				
				gang.setLevel(Integer.parseInt(elem.getChild("gangLevel").getValue()));
				
				gang.setSuicideAttackers(Integer.parseInt(elem.getChild("suiCideAttackers").getValue()));
				
				// Weapons here use different tag names from the store list, such as weaponID,
				// imageURL and weaponType, and gangWeapons must exist.
				Element elem1 = e.getChild("gangWeapons");				
				WeaponInfo weapon = null;				
				List<WeaponInfo> weaponsList = new ArrayList<WeaponInfo>();
				List<?> children = elem1.getChildren();
				for (int i = 0; i < children.size(); i++) {
					weapon = new WeaponInfo();
					Element e1 = (Element)children.get(i);				
				
					weapon.setId(Long.parseLong(e1.getChild("weaponID").getValue()));
					weapon.setName(e1.getChild("name").getValue());
					weapon.setImageUrl(e1.getChild("imageURL").getValue());
					weapon.setType(Integer.parseInt(e1.getChild("weaponType").getValue()));
					weapon.setCount(Integer.parseInt(e1.getChild("itemCount").getValue()));

					weaponsList.add(weapon);
				}								
				
				Element elem2 = e.getChild("gangProperty");				
				PropertyInfo property = null;				
				List<PropertyInfo> propertyList = new ArrayList<PropertyInfo>();
				List<?> children1 = elem2.getChildren();
				for (int i = 0; i < children1.size(); i++) {
					property = new PropertyInfo();
					Element e2 = (Element)children1.get(i);	
					property.setId(Long.parseLong(e2.getChild("propertyId").getValue()));
					property.setName(e2.getChild("name").getValue());
					property.setImageUrl(e2.getChild("imageUrl").getValue());
					property.setCount(Integer.parseInt(e2.getChild("count").getValue()));
					// Byte.parseByte accepts only -128 to 127, so a type such as 300 throws and
					// fails the call; 0 is undeveloped and every other byte value counts as
					// developed.
					int type = Byte.parseByte(e2.getChild("type").getValue()); 
					if (type == 0) {
						property.setType(PropertyInfo.PropertyType.UNDEVELOPED);
					} else {
						property.setType(PropertyInfo.PropertyType.DEVELOPED);
					}
					propertyList.add(property);
				
				}
				
				gang.setWeaponsList(weaponsList);
				gang.setPropertiesList(propertyList);
			} catch (NullPointerException np) {
				throw new GWException("Null Pointer Exception - " + np.getMessage());
			} catch (Exception ex) {
				throw new GWException(ex.getMessage());
			}				
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return gang;
	}
	
	/**
	 * This Method parse resopnse and call method to extract My Watch Member information which added.
	 * @param serverResponse String
	 * @return String
	 * @throws GWException
	 */
	public static String addToWatchList(String serverResponse) throws GWException {
		String status = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("addToWatchList");
			status = e.getChild("status").getValue();
			// A status other than success returns the reason; otherwise the added member is parsed
			// and appended to the shared GANG_MEMBERS list, and the status text success is
			// returned.
			if (status != null && !status.equals("success")) {
				status = e.getChild("reason").getValue();
			} else {
				Element e2 = e.getChild("addedMember");
				try {
					GangInfo gang = new GangInfo();
					String memid = e2.getChild("gangId").getValue();
					Long id = Long.parseLong(memid);
					gang.setId(id);
					// Tags in addedMember are capitalized as Name and Level, while gangMembers
					// uses a lowercase name tag.
					gang.setName(e2.getChild("Name").getValue());	
					gang.setLevel(Integer.parseInt(e2.getChild("Level").getValue()));
					gang.setCashInHand(Double.parseDouble(e2.getChild("bountyAmount").getValue()));
					// In world war the added member's armyId is required and stored as its army.
					if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)){
						int armyId = Integer.parseInt(e2.getChild("armyId").getValue());
						UnderWorldArmy army = new UnderWorldArmy();
						army.setArmyId(armyId);
						gang.setMyArmy(army);
					}
					// GANG_MEMBERS must already exist; the append does not look for an entry with
					// the same id, so repeating the call adds another copy.
					CoreConstants.GANG_MEMBERS.add(gang);
				} catch (NullPointerException np) {
					throw new GWException("Null Pinter Exception - " + np.getMessage());
				} catch (Exception ex) {
					throw new GWException(ex.getMessage());
				}
			}
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return status;
	}
	
	/**
	 * This Method parse the response of adding a member to the Watch List from the news.
	 * @param serverResponse String
	 * @return String
	 * @throws GWException
	 */
	public static String addToWatchListFromNews(String serverResponse) throws GWException {
		String status = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("addToWatchList");
			status = e.getChild("status").getValue();
			// Only the status is used and the added member is not parsed. Non-JDOM exceptions are
			// swallowed, so a missing wrapper or status returns an empty string, and a failure
			// without a reason element returns the status text itself.
			if (status != null) {
				if (!status.equals("success")) {
					status = e.getChild("reason").getValue();
				}
			}
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			
		}
		return status;
	}
	
	/**
	 * This Method parses response from server to delete member from Watch List.
	 * @param serverResponse String 
	 * @return String 
	 * @throws GWException 
	 */
	public static String deleteGangMember(String serverResponse) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("deleteWatchListMember");
			// Returns success or the server's reason; no stats are refreshed for this response.
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	//Section ======================== Doctor Methods
	
	/**
	 * This Method parse resopnse and call method to extract Doctor's information.
	 * @param serverResponse String
	 * @return HashMap<String, String>
	 * @throws GWException
	 */
	public static HashMap<String, String> getDoctorInfo(String serverResponse) throws GWException {
		HashMap<String, String> hospital = new HashMap<String, String>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("hospitalInfo");
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			// status, reason and healingAmount are all required, even on failure, and are returned
			// as raw strings for the caller to parse.
			String status = e.getChild("status").getValue();
			String reason = e.getChild("reason").getValue();
			String healingAmount = e.getChild("healingAmount").getValue();
			
			hospital.put("status", status);
			hospital.put("reason", reason);
			hospital.put("healingAmount", healingAmount);
			
		}  catch (NullPointerException np) {
			throw new GWException("Null Pinter Exception - " + np.getMessage());
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return hospital;
	}
	
	/**
	 * This Method parse resopnse for hospital.
	 * @param serverResponse String
	 * @return HashMap<String, String>
	 * @throws GWException
	 */
	public static HashMap<String, String> healCharacter(String serverResponse) throws GWException {
		HashMap<String, String> doctor = new HashMap<String, String>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("healCharacter");
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			String status = e.getChild("status").getValue();
			String reason = e.getChild("reason").getValue();
			String currentHealth = e.getChild("currentHealth").getValue();
			// The bankBanlance tag and map key both use this exact spelling, so the map must be
			// read with the same key.
			String bankBanlance = e.getChild("bankBanlance").getValue();
			
			doctor.put("status", status);
			doctor.put("reason", reason);
			doctor.put("currentHealth", currentHealth);
			doctor.put("bankBanlance", bankBanlance);
			
		}  catch (NullPointerException np) {
			throw new GWException("Null Pointer Exception - " + np.getMessage());
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return doctor;
	}
	
	//Section ======================== Job Methods
	
	/**
	 * This Method parse resopnse and call method to extract jobs list information.
	 * @param serverResponse String
	 * @return String
	 * @throws GWException
	 */
	public static String getJobsList(String serverResponse) throws GWException {
		// Returns success or the reason; on success the parsed jobs replace CoreConstants.JOBS,
		// and a parse error in any job fails the whole call and leaves JOBS unchanged.
		String status = "";
		List<JobInfo> jobsList = new ArrayList<JobInfo>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("jobs");
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
										
			status = e.getChild("status").getValue();
			if (status != null && !status.equals("success")) {
				status = e.getChild("reason").getValue();
			} else {
				// jobList must exist on success; each job's children are read without per-field
				// guards.
				List<?> children = e.getChild("jobList").getChildren();
				for (int i = 0; i < children.size(); i++) {
				Element elem = (Element)children.get(i);
				JobInfo job = new JobInfo();
				job.setId(Long.parseLong(elem.getChild("jobId").getValue()));
				// The job's display name comes from the description element.
				job.setName(elem.getChild("description").getValue());
				job.setLevelRequired(Integer.parseInt(elem.getChild("levelRequired").getValue()));
				job.setEnergyRequired(Integer.parseInt(elem.getChild("energyRequired").getValue()));
				job.setGangstersRequired(Integer.parseInt(elem.getChild("gangsterRequired").getValue()));
				job.setExperienceGained(Integer.parseInt(elem.getChild("experienceGained").getValue()));
				
				// World war jobs carry mastery data, and the achieved mastery is read before the
				// payout so the bonus can use it.
				if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)){
					job.setMaxMastery(Integer.parseInt(elem.getChild("maxMastery").getValue()));
					job.setMasteryGained(Integer.parseInt(elem.getChild("masteryGain").getValue()));
					job.setPayoutInc(Integer.parseInt(elem.getChild("payoutInc").getValue()));
					job.setRequiredJobId(Integer.parseInt(elem.getChild("requiredJobId").getValue()));
					
					job.setAchievedMastery(Integer.parseInt(elem.getChild("gangRequirementStatus").getChild("achievedMastery").getValue()));
					// Payout grows with mastery tiers: at least 300 adds three times payoutInc
					// percent, at least 200 twice, at least 100 once, below 100 nothing, then it
					// is floored. Payout 1000 with payoutInc 10 and mastery 250 gives 1000 * 1.20
					// = 1200; payout 999 with payoutInc 5 and mastery 100 gives 1048.95, stored as
					// 1048.
					double payout = Double.parseDouble(elem.getChild("payout").getValue());
					if(job.getAchievedMastery() >= 300) payout = payout * (1.00 + (3.00 * job.getPayoutInc())/100);
					else if(job.getAchievedMastery() >= 200) payout = payout * (1.00 + (2.00 * job.getPayoutInc())/100);
					else if(job.getAchievedMastery() >= 100) payout = payout * (1.00 + (1.00 * job.getPayoutInc())/100);
					job.setPayout(Math.floor(payout));
				}
				else job.setPayout(Double.parseDouble(elem.getChild("payout").getValue()));
								
				// itemChance is required for every job; when positive, only the first item of
				// itemGained is kept and its count field is overwritten with the chance value.
				int itemChance = Integer.parseInt(elem.getChild("itemChance").getValue());
				if (itemChance > 0) {
					List<WeaponInfo> gainedWeaponsList = extractWeaponsFromList(elem.getChild("itemGained"), false);
					if (gainedWeaponsList.size() > 0) {
						WeaponInfo w = gainedWeaponsList.get(0);
						w.setCount(itemChance);
						job.setWeaponGained(w);
					}
				} else {
					job.setWeaponGained(null);
				}
				// Both requirement lists may be absent; the helpers return empty lists for a null
				// element.
				job.setWeaponsRequired(extractAndFindWeapons(elem.getChild("ItemsRequired")));
				job.setPropertiesRequired(extractPropertiesFromList(elem.getChild("PropertiesRequired")));
				Element jobRequirements = elem.getChild("gangRequirementStatus");
				// itemsRequirement must be present and only 1 means the user holds the required
				// items; propertiesRequirement may be absent, in which case the empty default
				// makes it false.
				job.setHasRequiredWeapons((jobRequirements.getChild("itemsRequirement").getValue()).equals("1") ? true : false);
				String jobPropertiesStatus = "";
				Element reqPropertyElem = jobRequirements.getChild("propertiesRequirement");
				if (reqPropertyElem != null) {
					jobPropertiesStatus = reqPropertyElem.getValue();
				}
				job.setHasRequiredProperties(jobPropertiesStatus.equals("1") ? true : false);
				
				if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)){
					job.setAchievedMastery(Integer.parseInt(jobRequirements.getChild("achievedMastery").getValue()));
				}
				jobsList.add(job);
			}
			// JOBS is replaced only after every job parsed.
			CoreConstants.JOBS = jobsList;
			}
		} catch (NullPointerException np) {
			throw new GWException("Null Pointer Exception - " + np.getMessage());
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return status;
	}
	
	/**
	 * This Method extracts weapons information in the required weapons list of the job.
	 * @param e Element
	 * @return List<WeaponInfo>
	 * @throws GWException
	 */
	private static List<WeaponInfo> extractAndFindWeapons(Element e) throws GWException {
		// Parses the items a job requires, including userWeaponCount and a numeric status that the
		// store list lacks. A null element gives an empty list; otherwise every child read is
		// required and any missing one aborts with GWException.
		WeaponInfo weapon = null;
		Element elem = null;
		List<WeaponInfo> weaponsList = new ArrayList<WeaponInfo>();
		if (e != null) {
			try {
				List<?> elements = e.getChildren();
				if (elements != null) {
					for (int item = 0; item < elements.size(); item++) {
						elem = (Element)elements.get(item);
						weapon = new WeaponInfo();
						weapon.setId(Long.parseLong(elem.getChild("itemId").getValue()));
						weapon.setCount(Integer.parseInt(elem.getChild("itemCount").getValue()));
						weapon.setType(Integer.parseInt(elem.getChild("type").getValue()));
						weapon.setUserWeaponCount(Integer.parseInt(elem.getChild("userWeaponCount").getValue()));
						weapon.setName(elem.getChild("name").getValue());
						weapon.setAttack(Integer.parseInt(elem.getChild("attack").getValue()));
						weapon.setDefense(Integer.parseInt(elem.getChild("defense").getValue()));
						weapon.setBuyingAmount(Double.parseDouble(elem.getChild("buyingAmount").getValue()));
						weapon.setSellingAmount(Double.parseDouble(elem.getChild("sellingAmount").getValue()));
						weapon.setUpkeepAmount(Double.parseDouble(elem.getChild("upkeepAmount").getValue()));
						weapon.setRequiredLevel(Integer.parseInt(elem.getChild("levelRequired").getValue()));
						weapon.setImageUrl(elem.getChild("imageUrl").getValue());
						weapon.setStatus(Integer.parseInt(elem.getChild("status").getValue()));
						String url = "";
						try {
							url = elem.getChild("imageUrl").getValue();
						} catch (Exception ex2) {
							
						}
						weapon.setImageUrl(url);	
						weaponsList.add(weapon);							
					}	
				}
			} catch (NullPointerException np) {
				throw new GWException("Null Pinter Exception - " + np.getMessage());
			} catch (Exception ex) {
				throw new GWException(ex.getMessage());
			}	
		}
		return weaponsList;
	}
	
	/**
	 * This Method extracts required Properties information from the Property xml response.
	 * @param e Element
	 * @return List<PropertyInfo>
	 * @throws GWException
	 */
	private static List<PropertyInfo> extractPropertiesFromList(Element e) throws GWException {
		// A null element gives an empty list. Each property needs every child read except
		// builtOnName, which falls back to an empty string; the first failure aborts the list with
		// GWException.
		PropertyInfo property = null;
		Element elem = null;
		List<PropertyInfo> propertiesList = new ArrayList<PropertyInfo>();
		if (e == null) return propertiesList;
		try {
			List<?> children = e.getChildren();
			if (children != null) {
				for (int i = 0; i < children.size(); i++) {
					elem = (Element)children.get(i);
					property = new PropertyInfo();
					property.setId(Long.parseLong(elem.getChild("propertyId").getValue()));
					property.setName(elem.getChild("name").getValue());
					property.setCount(Integer.parseInt(elem.getChild("propertyCount").getValue()));
					property.setIncome(Double.parseDouble(elem.getChild("income").getValue()));
					property.setBasePrice(Double.parseDouble(elem.getChild("basePrice").getValue()));
					double basePrice = Double.parseDouble(elem.getChild("basePrice").getValue());
					// The buying price is computed on the client as basePrice raised by 10 percent
					// per owned unit and rounded to the nearest whole number: basePrice 1000 with
					// count 3 gives 1300, and basePrice 333 with count 1 gives 366.3, stored as
					// 366.
					property.setBuyingAmount(Math.round(basePrice * (1 + ((0.1 * Integer.parseInt(elem.getChild("propertyCount").getValue()))))));
					property.setSellingAmount(Double.parseDouble(elem.getChild("sellingAmount").getValue()));
					property.setBuiltOn(Long.parseLong(elem.getChild("builtOn").getValue()));
					try {
					    property.setBuiltOnName(elem.getChild("builtOnName").getValue());
					} catch (Exception ex) {
					    property.setBuiltOnName("");
					}
					// As in the gang detail, type 0 is undeveloped, any other byte value
					// developed, and values outside -128 to 127 throw.
					int type = Byte.parseByte(elem.getChild("type").getValue()); 
					if (type == 0) {
						property.setType(PropertyInfo.PropertyType.UNDEVELOPED);
					} else {
						property.setType(PropertyInfo.PropertyType.DEVELOPED);
					}							
					property.setImageUrl(elem.getChild("imageUrl").getValue());
					// isActive is required here, unlike in the weapon list; only 1 marks the
					// property active.
					if (elem.getChild("isActive").getValue().equals("1")) property.setActive(true);
					propertiesList.add(property);							
				}	
			}
		} catch (NullPointerException np) {
			throw new GWException("Null Pinter Exception - " + np.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}				
		return propertiesList;
	}
	
	/**
	 * This method is used for to parse the doJob result fro server . It will return the final result of the 
	 * doajob call in a hash map.
	 * @param serverResponse String
	 * @return HashMap<String, String>
	 * @throws GWException
	 */
	public static HashMap<String, String> getDoJobResult(String serverResponse) throws GWException {
		HashMap<String, String> jobResults = new HashMap<String, String>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			// The root is kept because gang info is read from it further down, not from the doJob
			// element.
			Element root = builder.build(r).getRootElement();
			Element e = root.getChild("doJob");
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			String status = e.getChild("status").getValue();
			String itemGained = "false";
			String result = "";
			// On failure the result key holds the reason and the reason key holds false; on
			// success result is success and the reason key carries the server's reason text.
			if (!status.equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
				itemGained = e.getChild("reason").getValue() + "";
			}
			jobResults.put("result", result);
			jobResults.put("reason", itemGained);
			// Gang info is parsed in non-login mode, so skill points and other core stats come
			// from GANG_INFO while level and experience come from the response. The numbers are
			// stored as strings under level, myExperience, maxExperience and skillPoints.
			GangInfo gangInfo = parseGangInfo(root.getChild("gangInfo"), false);
			if (gangInfo != null) {
				jobResults.put("level", gangInfo.getLevel() + "");
				jobResults.put("myExperience", gangInfo.getLevelExperience() + "");
				jobResults.put("maxExperience", gangInfo.getLevelMaxExperience() + "");
				jobResults.put("skillPoints", gangInfo.getSkillPoints() + "");
			} else {
				jobResults.put("level", "" + CoreConstants.GANG_INFO);
				jobResults.put("myExperience", CoreConstants.GANG_INFO.getLevelExperience() + "");
				jobResults.put("maxExperience", CoreConstants.GANG_INFO.getLevelMaxExperience() + "");
				jobResults.put("skillPoints", CoreConstants.GANG_INFO.getSkillPoints() + "");
			}
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return jobResults;
	}
	
	//=====================================Sync Methods
	
	/**
	 * This method extracts the synced stats from the server's response.
	 * @param serverResponse String
	 * @return SyncResponseInfo
	 * @throws GWException
	 */
	public static SyncResponseInfo getSyncResponse(String serverResponse) throws GWException {
		SyncResponseInfo syncResponse = new SyncResponseInfo();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			Element e = builder.build(r).getRootElement().getChild("SyncStatsResponse");
			syncResponse.setStatus(e.getChild("status").getValue() + "");
			syncResponse.setReason(e.getChild("reason").getValue() + "");
			// A success replaces SYNCDATA with an empty SyncInfo; a failure whose reason is
			// exactly Records are not synced. sets the global restart flag; other outcomes change
			// neither.
			if(syncResponse.getStatus().equals("success")) CoreConstants.SYNCDATA = new SyncInfo();
			else if(syncResponse.getStatus().equals("failure") && syncResponse.getReason().equals("Records are not synced.")) CoreConstants.restart = true;
			// A suicide attack marked exactly True is handled here: world war reads current
			// energy, health and stamina into the response, while other variants set those three
			// to 0 on GANG_INFO directly. Errors in this block are ignored.
			try {
				if (e.getChild("isSuicideAttack").getValue().equals("True")) {
					if (CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)) {
						syncResponse.setCurrentEnergy(Integer.parseInt(e.getChild("currentEnergy").getValue()));
						syncResponse.setCurrentHealth(Integer.parseInt(e.getChild("currentHealth").getValue()));
						syncResponse.setCurrentStamina(Integer.parseInt(e.getChild("currentStamina").getValue()));
					}
					else {
						CoreConstants.GANG_INFO.setCurrentEnergy(0);
						CoreConstants.GANG_INFO.setCurrentHealth(0);
						CoreConstants.GANG_INFO.setCurrentStamina(0);
					}
				}
			} catch (Exception ex) {
				
			}
			
			// The stats from cashInHand to experiencePoints are required even when the status is
			// failure; a missing one fails the call.
			syncResponse.setCashInHand(Double.parseDouble(e.getChild("cashInHand").getValue()));
			syncResponse.setFightsWon(Integer.parseInt(e.getChild("fightsWon").getValue()));
			syncResponse.setFightsLost(Integer.parseInt(e.getChild("fightsLost").getValue()));
			
			syncResponse.setKillCount(Integer.parseInt(e.getChild("killCount").getValue()));
			syncResponse.setDeathCount(Integer.parseInt(e.getChild("deathCount").getValue()));
			syncResponse.setIncome(Double.parseDouble(e.getChild("totalIncome").getValue()));
			syncResponse.setUpkeep(Double.parseDouble(e.getChild("totalUpkeep").getValue()));
			syncResponse.setSkillPoints(Integer.parseInt(e.getChild("skillPoints").getValue()));
			syncResponse.setExperiencePoints(Long.parseLong(e.getChild("experiencePoints").getValue()));
			
			// In world war the current values are also read when isSuicideAttack is exactly False;
			// any other text leaves them unset. This check runs outside the guarded block, so a
			// world war response without isSuicideAttack fails with GWException.
			if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR) && e.getChild("isSuicideAttack").getValue().equals("False")){
				syncResponse.setCurrentEnergy(Integer.parseInt(e.getChild("currentEnergy").getValue()));
				syncResponse.setCurrentHealth(Integer.parseInt(e.getChild("currentHealth").getValue()));
				syncResponse.setCurrentStamina(Integer.parseInt(e.getChild("currentStamina").getValue()));
			}
			
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return syncResponse;
	}
	
	/**************** Section - Store ********************/
	
	/**
	 * This Method parse resopnse and call method to extract properties information.
	 * @param serverResponse String
	 * @return String
	 * @throws GWException
	 */
	public static synchronized String getPropertiesList(String serverResponse) throws GWException {
		String status = "";
		List<PropertyInfo> propertiesList = new ArrayList<PropertyInfo>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("properties");
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
										
			status = e.getChild("status").getValue();
			// A failure returns the reason early, before the assignments at the end, so PROPERTIES
			// and GANG_INFO keep their old property lists.
			if (status != null && !status.equals("success")) {
				status = e.getChild("reason").getValue();
				return status;
			} else {
				// Income stats are read only on success here and must then be present.
				Element incomeStats = e.getChild("incomeStats");
				double income = Double.parseDouble(incomeStats.getChild("totalIncome").getValue());
				CoreConstants.GANG_INFO.setIncome(income);
				
				double upkeep = Double.parseDouble(incomeStats.getChild("totalUpkeep").getValue());
				CoreConstants.GANG_INFO.setUpkeep(upkeep);
				
				double cashFlow = Double.parseDouble(incomeStats.getChild("cashFlow").getValue());
				CoreConstants.GANG_INFO.setCashFlow(cashFlow);
				propertiesList = extractPropertiesFromList(e.getChild("propertyList"));
			}
		}  catch (NullPointerException np) {
			throw new GWException("Null Pinter Exception - " + np.getMessage());
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		// After a successful parse the global list and GANG_INFO refer to the same list object.
		CoreConstants.PROPERTIES = propertiesList;
		CoreConstants.GANG_INFO.setPropertiesList(propertiesList);
		return status;
	}
	
	/**
	 * This Method parse resopnse.
	 * @param serverResponse String
	 * @param action int
	 * @return String
	 * @throws GWException
	 */
	public static synchronized String getPropertyTradeResult(String serverResponse, int action) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement();
			
			Element e1 = null;
			// Action 1 reads the purchase response; any other value reads the sell response.
			if (action == 1) {
				e1 = e.getChild("purchaseProperty");
			} else {
				e1 = e.getChild("sellProperty");
			}
	
			try {
				updateUserStats(e1.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			if (!e1.getChild("status").getValue().equals("success")) {
				result = e1.getChild("reason").getValue();
			} else {				
				result = "success";
			}
			
			// Cash in hand and income stats are read after the status whatever it was, so they
			// must be present even in a failure response; they overwrite GANG_INFO.
			double cashInHand = Double.parseDouble(e1.getChild("cashInHand").getValue());
			CoreConstants.GANG_INFO.setCashInHand(cashInHand);
			
			Element incomeStats = e1.getChild("incomeStats");
			double income = Double.parseDouble(incomeStats.getChild("totalIncome").getValue());
			CoreConstants.GANG_INFO.setIncome(income);
			
			double upkeep = Double.parseDouble(incomeStats.getChild("totalUpkeep").getValue());
			CoreConstants.GANG_INFO.setUpkeep(upkeep);
			
			double cashFlow = Double.parseDouble(incomeStats.getChild("cashFlow").getValue());
			CoreConstants.GANG_INFO.setCashFlow(cashFlow);
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	//========================Bank Module Methods
	
	/**
	 * This Method parse resopnse and call method to extract Bank information.
	 * @param serverResponse String
	 * @return List<String>
	 * @throws GWException
	 */
	public static List<String> getBankInfo(String serverResponse) throws GWException {
		List<String> bankInfo = new ArrayList<String>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("bankInfo");
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			// No status is checked: the first entry is always success and the second the raw
			// bankBalance text; a missing bankBalance fails the call.
			bankInfo.add("success");
			bankInfo.add(e.getChild("bankBalance").getValue());
		
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return bankInfo;
	}
	
	//========================Fight Section Methods
	
	/**
	 * This Method parse resopnse and call method to extract Nation list to which User want to Fight.
	 * @param serverResponse String
	 * @return NationsMapInfo
	 * @throws GWException
	 */
	public static NationsMapInfo getSelectNationToFight(String serverResponse) throws GWException {
		NationsMapInfo nation = new NationsMapInfo();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("NationsMap");	
			String status = e.getChild("status").getValue();
			// Any status other than success returns null instead of a nation.
			if (status != null) {
				if (!status.equals("success")) return null;
			}
			
			Element nationParent = e.getChild("Nations");
			Element elem = null;
			List<?> children = nationParent.getChildren();
			// All nations write into the one NationsMapInfo, so the returned object holds the
			// values of the last child.
			for (int i = 0; i < children.size(); i++) {
				elem = (Element)children.get(i);
				nation.setNationId(Integer.parseInt(elem.getChild("nationId").getValue()));
				nation.setRedLights(Integer.parseInt(elem.getChild("redLights").getValue()));
				nation.setGreenLights(Integer.parseInt(elem.getChild("greenLights").getValue()));
				nation.setWinningNationId(Integer.parseInt(elem.getChild("winningNationId").getValue()));
				nation.setLoosingNationId(Integer.parseInt(elem.getChild("loosingNationId").getValue()));
				// The winning and losing differences are kept as raw strings, while the nation ids
				// and light counts are parsed as integers.
				nation.setWinningDiff(elem.getChild("winningDifference").getValue());
				nation.setLoosingDiff(elem.getChild("loosingDifference").getValue());
			}
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return nation;
	}
	
	/**
	 * This Method parse resopnse and call method to extract Transection result.
	 * @param serverResponse String
	 * @param action byte
	 * @return List<String>
	 * @throws GWException
	 */
	public static List<String> getTransactionResult(String serverResponse, byte action) throws GWException {
		List<String> transactionResults = new ArrayList<String>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement();
			// Action 1 selects the deposit response; any other value selects the withdraw
			// response.
			if (action == 1) {
				e = e.getChild("depositCash");
			} else {
				e = e.getChild("withdrawCash");
			}
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}										
			// The list has one entry, the reason, on failure, and three on success: success, the
			// new bank balance and the new cash in hand, both as raw text.
			if (!e.getChild("status").getValue().equals("success")) {
				transactionResults.add(e.getChild("reason").getValue());
			} else {
				transactionResults.add("success");
				transactionResults.add(e.getChild("bankBalance").getValue());
				transactionResults.add(e.getChild("cashInHand").getValue());
			}						
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return transactionResults;
	}
	
	/**
	 * This Method parse resopnse.
	 * @param serverResponse String
	 * @return List<GangInfo>
	 * @throws GWException
	 */
	public static List<GangInfo> getFightersList(String serverResponse) throws GWException {
		List<GangInfo> gangList = new ArrayList<GangInfo>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("getFights");
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			GangInfo gang = null;
			Element elem = null;			
			// A status other than success returns an empty list.
			String status = e.getChild("status").getValue();
			if (status != null) {
				if (status.equals("success")) {
					Element e1 = e.getChild("gangList");
					List<?> children = e1.getChildren();
					for (int i = 0; i < children.size(); i++) {
						elem = (Element)children.get(i);
						gang = new GangInfo();
						gang.setId(Long.parseLong(elem.getChild("gangId").getValue()));
						gang.setName(elem.getChild("name").getValue());
						gang.setGangSize(Integer.parseInt(elem.getChild("gangSize").getValue()));
						gang.setLevel(Integer.parseInt(elem.getChild("gangLevel").getValue()));
						// The target's bounty goes into cashInHand, and latitude and longitude are
						// required for each gang.
						gang.setCashInHand(Double.parseDouble(elem.getChild("bountyAmount").getValue()));
						gang.setLatitude(Double.parseDouble(elem.getChild("Latitude").getValue()));
						gang.setLongitude(Double.parseDouble(elem.getChild("Longitude").getValue()));
						// armyId is optional per gang; a missing or malformed one leaves myArmy
						// unset without dropping the gang.
						try {
							int armyId = Integer.parseInt(elem.getChild("armyId").getValue());
							UnderWorldArmy army = new UnderWorldArmy();
							army.setArmyId(armyId);
							gang.setMyArmy(army);
						} catch (Exception ex2) {
							
						}
						gangList.add(gang);
					}		
				}
			}
		} catch (NullPointerException np) {
			throw new GWException("Null Pinter Exception - " + np.getMessage());
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return gangList;
	}
	
	//Bounty Methods
	
	/**
	 * This Method parse response from server to extract result. If success, add user to Hit list, else
	 * show the proper error message.
	 * @param serverResponse String
	 * @return HashMap<String, String>
	 * @throws GWException
	 */
	public static HashMap<String, String> addToHistlistResult(String serverResponse) throws GWException {
		HashMap<String, String> results = new HashMap<String, String>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("addToHitlist");
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			String status = e.getChild("status").getValue();
			String success = "";
			// Only the exact status failure returns the reason; any other status reads
			// userCashInHand, which must then exist. The status and this value are returned under
			// status and result.
			if (status.equals("failure")) {
				success = e.getChild("reason").getValue();
			} else {
				success = e.getChild("userCashInHand").getValue();
			}
			results.put("status", status);
			results.put("result", success);
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return results;
	}
	
	//Attack Methods!
	
	/**
	 * This Method parse response from server to extract punch result.
	 * @param serverResponse String
	 * @return HashMap<String, String>
	 * @throws GWException
	 */
	public static synchronized HashMap<String, String> getPunchResult(String serverResponse) throws GWException {
		HashMap<String, String> results = new HashMap<String, String>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("punch");
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			String success = "";
			String status = e.getChild("status").getValue();
			// result stays empty unless the status is failure.
			if (status.equals("failure")) {
				success = e.getChild("reason").getValue();
			}
			results.put("status", status);
			results.put("result", success);
			
			Element targetStats = e.getChild("targetStats");
			// Target state is encoded as a string: 2 when dead, 1 when hospitalized, otherwise 0;
			// isDead is checked first, so a target marked both gets 2. Both flags must be present.
			String targetStatus = "0";
			if (targetStats.getChild("isDead").getValue().equals("1")) {
				targetStatus = "2";
			} else {
				if (targetStats.getChild("isHospitalized").getValue().equals("1")) {
					targetStatus = "1";
				}
			}
			results.put("targetStatus", targetStatus);
			
			// Punches always report 0 experience gained.
			results.put("experienceGained", "0");
			
			// Gang info comes from the punch element in non-login mode, as in getDoJobResult.
			GangInfo gangInfo = parseGangInfo(e.getChild("gangInfo"), false);
			if (gangInfo != null) {
				results.put("level", gangInfo.getLevel() + "");
				results.put("myExperience", gangInfo.getLevelExperience() + "");
				results.put("maxExperience", gangInfo.getLevelMaxExperience() + "");
				results.put("skillPoints", gangInfo.getSkillPoints() + "");
			} else {
				results.put("level", CoreConstants.GANG_INFO.getLevel() + "");
				results.put("myExperience", CoreConstants.GANG_INFO.getLevelExperience() + "");
				results.put("maxExperience", CoreConstants.GANG_INFO.getLevelMaxExperience() + "");
				results.put("skillPoints", CoreConstants.GANG_INFO.getSkillPoints() + "");
			}
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return results;
	}
	
	/**
	 * This Method parse response from server to extract Suicide attack result.
	 * @param serverResponse String
	 * @return HashMap<String, String>
	 * @throws GWException
	 */
	public static synchronized HashMap<String, String> getSuicideAttackResult(String serverResponse) throws GWException {
		HashMap<String, String> results = new HashMap<String, String>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("suiCideAttack");
			
			// No gangStats refresh is done for this response; GANG_INFO is adjusted locally
			// instead.
			String success = "";
			String status = e.getChild("status").getValue();
			if (status.equals("failure")) {
				success = e.getChild("reason").getValue();
			} else {
				// On any status but failure one suicide attacker is used up without going below
				// zero, so 1 becomes 0 and 0 stays 0, and the kill count rises by one.
				if (CoreConstants.GANG_INFO.getSuicideAttackers() > 0) {
					CoreConstants.GANG_INFO.setSuicideAttackers(CoreConstants.GANG_INFO.getSuicideAttackers() - 1);
				}
				CoreConstants.GANG_INFO.setKillCount(CoreConstants.GANG_INFO.getKillCount() + 1);
			}
			results.put("status", status);
			results.put("result", success);
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return results;
	}
	
	/**
	 * This Method parse response from server to extract Fight attack result.
	 * @param serverResponse String
	 * @param isFight boolean
	 * @return HashMap<String, String>
	 * @throws GWException
	 */
	public static HashMap<String, String> getFightAttackResult(String serverResponse, boolean isFight) throws GWException {
		HashMap<String, String> results = new HashMap<String, String>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement();
			// isFight picks the direct fight response; otherwise the hitlist attack response is
			// read, which also carries bountyStatus.
			if (isFight) {
				e = e.getChild("doFight");
			} else {
				e = e.getChild("attackToHitlist");
			}
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			String status = e.getChild("status").getValue();
			results.put("status", status);
			if (status.equals("failure")) {
				results.put("result", e.getChild("reason").getValue());
			} else {
				// On success every userStats child read here is required and copied as raw text;
				// level, myExperience and maxExperience come from gangLevel, levelExp and
				// levelMaxExp.
				results.put("result", e.getChild("result").getValue());
				Element myStats = e.getChild("userStats");
				results.put("damageToUser", myStats.getChild("damageToUser").getValue());
				results.put("experienceGained", myStats.getChild("experienceGained").getValue());
				results.put("cashGained", myStats.getChild("cashGained").getValue());
				results.put("deathCount", myStats.getChild("deathCount").getValue());
				results.put("killCount", myStats.getChild("killCount").getValue());
				results.put("level", myStats.getChild("gangLevel").getValue());
				results.put("myExperience", myStats.getChild("levelExp").getValue());
				results.put("maxExperience", myStats.getChild("levelMaxExp").getValue());
				results.put("skillPoints", myStats.getChild("skillPoints").getValue());
				// matchGoals is optional; when present both goal counts are added, and errors in
				// it are ignored.
				try {
					Element goals = e.getChild("matchGoals");
					if (goals != null) {
						results.put("myGoals", goals.getChild("gangGoals").getValue());
						results.put("opponentGoals", goals.getChild("targetGoals").getValue());
					}
				} catch (Exception ex) {
				}
				
				Element targetStats = e.getChild("targetStats");
				results.put("damageToTarget", targetStats.getChild("damageToTarget").getValue());
				if (!isFight) results.put("bountyStatus", e.getChild("bountyStatus").getValue());
				
				// Same target state code as in getPunchResult: 2 dead, 1 hospitalized, 0
				// otherwise.
				String targetStatus = "0";
				if (targetStats.getChild("isDead").getValue().equals("1")) {
					targetStatus = "2";
				} else {
					if (targetStats.getChild("isHospitalized").getValue().equals("1")) {
						targetStatus = "1";
					}
				}
				results.put("targetStatus", targetStatus);
			}
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return results;
	}
	
	/**
	 * This Method for FightAttack Result for World War Mode.
	 * @param serverResponse String
	 * @param isFight boolean
	 * @return HashMap<String, String>
	 * @throws GWException
	 */
	public static HashMap<String, String> getFightAttackResultWorldWar(String serverResponse, boolean isFight) throws GWException {
		HashMap<String, String> results = new HashMap<String, String>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement();
			if (isFight) {
				e = e.getChild("doFight");
			} else {
				e = e.getChild("attackToHitlist");
			}
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			String status = e.getChild("status").getValue();
			results.put("status", status);
			if (status.equals("failure")) {
				results.put("result", e.getChild("reason").getValue());
			} else {
				results.put("result", e.getChild("result").getValue());
				Element myStats = e.getChild("userStats");
				results.put("damageToUser", myStats.getChild("damageToUser").getValue());
				results.put("experienceGained", myStats.getChild("experienceGained").getValue());
				results.put("cashGained", myStats.getChild("cashGained").getValue());
				results.put("deathCount", myStats.getChild("deathCount").getValue());
				results.put("killCount", myStats.getChild("killCount").getValue());
				results.put("level", myStats.getChild("gangLevel").getValue());
				results.put("myExperience", myStats.getChild("levelExp").getValue());
				results.put("maxExperience", myStats.getChild("levelMaxExp").getValue());
				results.put("skillPoints", myStats.getChild("skillPoints").getValue());
				
				// Direct fights add both sides' names, sizes, levels, attack and defense;
				// gangLevel is stored here and under level above.
				if(isFight){
					results.put("targetArmyId", myStats.getChild("targetArmyId").getValue());
					results.put("gangName", myStats.getChild("gangName").getValue());
					results.put("targetName", myStats.getChild("targetName").getValue());
					results.put("gangSize", myStats.getChild("gangSize").getValue());
					results.put("targetSize", myStats.getChild("targetSize").getValue());
					results.put("gangLevel", myStats.getChild("gangLevel").getValue());
					results.put("targetLevel", myStats.getChild("targetLevel").getValue());
					results.put("gangAttack", myStats.getChild("gangAttack").getValue());
					results.put("targetDefense", myStats.getChild("targetDefense").getValue());
					
					// Weapon image urls go under keys numbered from 0 in document order,
					// gangWeaponUrl0, gangWeaponUrl1 and so on, so with three weapons the last key
					// is gangWeaponUrl2. No count key is written, and a missing url aborts the
					// call.
					Element gangWeapons = e.getChild("gangWeapons");
					List<?> elements = gangWeapons.getChildren();
					for(int item = 0 ; item < elements.size() ; item++){	
						try {
							String url = ((Element)elements.get(item)).getChild("url").getValue();
							results.put("gangWeaponUrl"+item, url);
							
						} catch (NullPointerException np) {
							throw new GWException("Null Pinter Exception - " + np.getMessage());
						} catch (Exception ex) {
							throw new GWException(ex.getMessage());
						}
					}
					
					// Target weapons follow the same numbering under targetWeaponUrl keys;
					// gangWeapons and targetWeapons must both exist for a direct fight.
					Element targetWeapons = e.getChild("targetWeapons");
					List<?> elementsTarget = targetWeapons.getChildren();
					for(int item = 0 ; item < elementsTarget.size() ; item++){	
						try {
							String url = ((Element)elementsTarget.get(item)).getChild("url").getValue();
							results.put("targetWeaponUrl"+item, url);
							
						} catch (NullPointerException np) {
							throw new GWException("Null Pinter Exception - " + np.getMessage());
						} catch (Exception ex) {
							throw new GWException(ex.getMessage());
						}
					}
				}
				
				try {
					Element goals = e.getChild("matchGoals");
					if (goals != null) {
						results.put("myGoals", goals.getChild("gangGoals").getValue());
						results.put("opponentGoals", goals.getChild("targetGoals").getValue());
					}
				} catch (Exception ex) {
				}
				
				Element targetStats = e.getChild("targetStats");
				results.put("damageToTarget", targetStats.getChild("damageToTarget").getValue());
				if (!isFight) results.put("bountyStatus", e.getChild("bountyStatus").getValue());
				
				String targetStatus = "0";
				if (targetStats.getChild("isDead").getValue().equals("1")) {
					targetStatus = "2";
				} else {
					if (targetStats.getChild("isHospitalized").getValue().equals("1")) {
						targetStatus = "1";
					}
				}
				results.put("targetStatus", targetStatus);
			}
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return results;
	}
	
	/**
	 * This Method parse response from server to extract special offers list.
	 * @param serverResponse String
	 * @return HashMap<String, GodfatherOffer>
	 * @throws GWException
	 */
	public static HashMap<String, GodfatherOffer> getGodfatherOffers(String serverResponse) throws GWException {
		// Stays null unless the status is success.
		HashMap<String, GodfatherOffer> offersList = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("Godfather");
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
						
			if (e.getChild("status").getValue().equals("success")) {
				offersList = new HashMap<String, GodfatherOffer>();
				// An extra entry under myRespectPoint with id 0 carries the user's own respect
				// points rather than an offer.
				GodfatherOffer offer = new GodfatherOffer();
				offer.setId(0L);
				offer.setRespectPoints(Integer.parseInt(e.getChild("respectPoints").getValue()));
				offersList.put("myRespectPoint", offer);				
				// Offers are identified by position, not by id: index 0 is the weapon offer, 1
				// cash, 2 gangsters, 3 energy, 4 health, 5 stamina, 6 camouflage, 7 suicider, 8
				// gang name change and 9 army creation; each is added only when the list is long
				// enough.
				List<?> offers = e.getChild("godfatherOffers").getChildren();
				if (offers.size() > 0) {
					Element elem = (Element)offers.get(0);
					GodfatherOffer offer1 = new GodfatherOffer();
					offer1.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
					offer1.setDescription(elem.getChild("description").getValue());
					offer1.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));
					// The weapon offer takes the first item of specialItem, which must exist; an
					// empty item list leaves the offer without a weapon.
					List<WeaponInfo> wList = extractWeaponsFromList(elem.getChild("specialItem"), false);
					if (wList != null && wList.size() > 0) {
						offer1.setWeapon(wList.get(0));
					}
					offersList.put("weapon", offer1);
				}
				if (offers.size() > 1) {
					Element elem = (Element)offers.get(1);
					GodfatherOffer offer1 = new GodfatherOffer();
					offer1.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
					offer1.setDescription(elem.getChild("description").getValue());
					// The cash offer's value comes from cashGained; the gangsters offer below
					// takes its value from members.
					offer1.setOfferValue(Long.parseLong(elem.getChild("cashGained").getValue()));
					offer1.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));
					offersList.put("cash", offer1);
				}				
				if (offers.size() > 2) {
					Element elem = (Element)offers.get(2);
					GodfatherOffer offer1 = new GodfatherOffer();
					offer1.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
					offer1.setDescription(elem.getChild("description").getValue());
					offer1.setOfferValue(Long.parseLong(elem.getChild("members").getValue()));
					offer1.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));
					offersList.put("gangsters", offer1);
				}
				if (offers.size() > 3) {
					Element elem = (Element)offers.get(3);
					GodfatherOffer offer1 = new GodfatherOffer();
					offer1.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
					offer1.setDescription(elem.getChild("description").getValue());
					offer1.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));
					offersList.put("energy", offer1);
				}
				if (offers.size() > 4) {
					Element elem = (Element)offers.get(4);
					GodfatherOffer offer1 = new GodfatherOffer();
					offer1.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
					offer1.setDescription(elem.getChild("description").getValue());
					offer1.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));
					offersList.put("health", offer1);
				}
				if (offers.size() > 5) {
					Element elem = (Element)offers.get(5);
					GodfatherOffer offer1 = new GodfatherOffer();
					offer1.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
					offer1.setDescription(elem.getChild("description").getValue());
					offer1.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));
					offersList.put("stamina", offer1);
				}
				if (offers.size() > 6) {
					Element elem = (Element)offers.get(6);
					GodfatherOffer offer1 = new GodfatherOffer();
					offer1.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
					offer1.setDescription(elem.getChild("description").getValue());
					offer1.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));
					offersList.put("camouflage", offer1);
				}
				if (offers.size() > 7) {
					Element elem = (Element)offers.get(7);
					GodfatherOffer offer1 = new GodfatherOffer();
					offer1.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
					offer1.setDescription(elem.getChild("description").getValue());
					offer1.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));
					offersList.put("suicider", offer1);
				}
				if (offers.size() > 8) {
					Element elem = (Element)offers.get(8);
					GodfatherOffer offer1 = new GodfatherOffer();
					offer1.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
					offer1.setDescription(elem.getChild("description").getValue());
					offer1.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));
					offersList.put("changeGangName", offer1);
				}
				if (offers.size() > 9) {
					Element elem = (Element)offers.get(9);
					GodfatherOffer offer1 = new GodfatherOffer();
					offer1.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
					offer1.setDescription(elem.getChild("description").getValue());
					offer1.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));
					offersList.put("createArmy", offer1);
				}
				// Offers from index 10 on are promotional items; PROMOTIONS is replaced only when
				// there are more than 10 offers, so with 10 or fewer the earlier list stays.
				if(offers.size() > 10){
					CoreConstants.PROMOTIONS = new ArrayList<PromotionalItem>();
					for(int i = 10 ; i < offers.size() ; i++){
						Element elem = (Element)offers.get(i);
						PromotionalItem itm = new PromotionalItem();
						// Respect points are read from the offer element before elem is moved to
						// the nested promotionalItem/item, whose children hold the item data.
						itm.setRequiredRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));
						elem = elem.getChild("promotionalItem").getChild("item");
						itm.setItemId(Long.parseLong(elem.getChild("itemId").getValue()));
						itm.setItemName(elem.getChild("name").getValue());
						itm.setItemCount(Integer.parseInt(elem.getChild("itemCount").getValue()));
						itm.setAttack(Integer.parseInt(elem.getChild("attack").getValue()));
						itm.setDefence(Integer.parseInt(elem.getChild("defense").getValue()));
						itm.setItemType(Integer.parseInt(elem.getChild("type").getValue()));
						itm.setImageUrl(elem.getChild("imageUrl").getValue());
						CoreConstants.PROMOTIONS.add(itm);
					}
				}
			}
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return offersList;
	}
	
	/**
	 * This Method parse response for special offer selection from server.
	 * @param serverResponse String
	 * @param type int
	 * @return String
	 * @throws GWException
	 */
	public static String availOfferResult(String serverResponse, int type) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement();
			// Type 0 reads availOffer and refreshes stats; type 1 reads availPromotionalItem
			// without a refresh; any other type leaves e at the root element, so status and reason
			// are looked up there.
			if (type == 0) {
				e = e.getChild("availOffer");
				try {
					updateUserStats(e.getChild("gangStats"));
				} catch (GWException ex) {
					
				} catch (Exception ex) {
					
				}
			} else {
				if(type == 1){
					e = e.getChild("availPromotionalItem");
				}
			}
									
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Reads the changeName response and returns success or the server's reason; no stats are
	 * refreshed.
	 */
	public static String availOfferChangeGangNameResult(String serverResponse) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("changeName");
					
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Reads the castVote response and returns success or the reason; no stats are refreshed.
	 */
	public static String availVoteOfferResult(String serverResponse) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("castVote");
									
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Reads the joinArmy response, refreshes stats when possible and returns success or the
	 * reason; the joined army is not stored here.
	 */
	public static String ParseJoinArmyXML(String serverResponse) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("joinArmy");	
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
									
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Same pattern for the leaveArmy response; GANG_INFO's army is not changed here.
	 */
	public static String ParseLeaveArmyXML(String serverResponse) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("leaveArmy");	
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
									
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Reads the createArmy response; on success the new army is parsed and set as GANG_INFO's
	 * army, so GANG_INFO must exist.
	 */
	public static String ParseCreateArmyXML(String serverResponse) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("createArmy");	
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
									
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
				//Parsing Army information and save in CoreConstant Army
				Element elem = e.getChild("army");
				UnderWorldArmy army = new UnderWorldArmy();
				army.setArmyId(Integer.parseInt(elem.getChild("armyId").getValue()));
				army.setArmyName(elem.getChild("name").getValue());
				army.setSecretCode(elem.getChild("code").getValue());
				// warsWon is parsed as a double ratio in world war and as a whole number of wars
				// elsewhere; a value such as 0.75 parses in world war but fails in other variants.
				if (CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)) {
					army.setWonRatio(Double.parseDouble(elem.getChild("warsWon").getValue()));
				} else {
					army.setWarsWon(Integer.parseInt(elem.getChild("warsWon").getValue()));
				}
				army.setWarsLost(Integer.parseInt(elem.getChild("warsLost").getValue()));
				army.setTotalMembers(Integer.parseInt(elem.getChild("totalMembers").getValue()));
				army.setLeadersId(Integer.parseInt(elem.getChild("leaderId").getValue()));
				army.setImageUrl(elem.getChild("imageUrl").getValue());
				CoreConstants.GANG_INFO.setMyArmy(army);
			}
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Reads a response wrapped in availOffer, the same element name that availOfferResult reads
	 * for type 0, and returns success or the reason.
	 */
	public static String ParseChangeArmyXML(String serverResponse) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("availOffer");	
						
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}
			
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	//=========================Hitlist Method
	/**
	 * This Method parse response from server to extract Hitlist
	 * @param serverResponse String
	 * @param isUpdateStats boolean
	 * @return List<HitlistItem>
	 * @throws GWException
	 */
	public static List<HitlistItem> getHitlist(String serverResponse, boolean isUpdateStats) throws GWException {
		List<HitlistItem> hitlist = new ArrayList<HitlistItem>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("Hitlist");
			
			// Stats are refreshed only when the caller asks for it.
			if (isUpdateStats) {
				try {
					updateUserStats(e.getChild("gangStats"));
				} catch (GWException ex) {
					
				} catch (Exception ex) {
					
				}
			}
						
			String status = e.getChild("status").getValue();
			// A non-success status returns null instead of an empty list.
			if (status == null || status.equals("success")) {
				Element bounty = e.getChild("bountyList");
				List<?> children = bounty.getChildren();
				Element elem = null;
				for (int i = 0; i < children.size(); i++) {
					elem = (Element)children.get(i);
					HitlistItem hit = new HitlistItem();
					// Target and payer ids and names come from the gangId_ prefixed tags, and all
					// four are required.
					hit.setTargetId(Long.parseLong(elem.getChild("gangId_Target").getValue()));
					hit.setTargetName(elem.getChild("gangId_TargetName").getValue());
					hit.setPayerId(Long.parseLong(elem.getChild("gangId_PaidBy").getValue()));
					hit.setPayerName(elem.getChild("gangId_PaidByName").getValue());
					hit.setBountyAmount(Double.parseDouble(elem.getChild("bountyAmount").getValue()));
					// World war entries must carry target_armyId.
					if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)) hit.setArmyId(Integer.parseInt(elem.getChild("target_armyId").getValue()));
					
					// bountyDate is expected as three space-separated tokens: a month/day/year
					// date, an hours:minutes:seconds time and an AM or PM marker; fewer tokens
					// fail the call.
					String[] date = (elem.getChild("bountyDate").getValue()).split(" ");
					String[] day = date[0].split("/");
					String[] time = date[1].split(":");
					
					// The Calendar starts at the current instant, so milliseconds keep their
					// present value; the month is zero-based, hence the minus 1.
					Calendar c = Calendar.getInstance();
					c.set(Calendar.MONTH, Integer.parseInt(day[0]) - 1);
					c.set(Calendar.DATE, Integer.parseInt(day[1]));
					c.set(Calendar.YEAR, Integer.parseInt(day[2]));
					// Calendar.HOUR runs 0 to 11 alongside AM_PM, so 12 becomes 0: 12:05:09 PM is
					// five minutes past noon and 12:05:09 AM five minutes past midnight. Any
					// marker other than exactly AM is treated as PM.
					c.set(Calendar.HOUR, Integer.parseInt(time[0]) % 12);
					c.set(Calendar.MINUTE, Integer.parseInt(time[1]));
					c.set(Calendar.SECOND, Integer.parseInt(time[2]));
					if (date[2].equals("AM")) {
						c.set(Calendar.AM_PM, Calendar.AM);
					} else {
						c.set(Calendar.AM_PM, Calendar.PM);
					}
					hit.setBountyDate(c);
					hitlist.add(hit);
				}
			} else return null;									
		} catch (NullPointerException np) {
			throw new GWException("Null Pinter Exception - " + np.getMessage());
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return hitlist;
	}
	
	//=========================News Method
	
	/**
	 * This Method parse response from server to extract News
	 * @param serverResponse String
	 * @return List<NewsInfo>
	 * @throws GWException
	 */
	public static List<NewsInfo> getNewsList(String serverResponse) throws GWException {
		List<NewsInfo> newsList = new ArrayList<NewsInfo>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("newsUpdates");
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			String status = e.getChild("status").getValue();
			// A non-success status returns null; every child read below is required for each news
			// item.
			if (status == null || status.equals("success")) {
				Element e1 = e.getChild("newsList");
				List<?> children = e1.getChildren();
				Element elem = null;
				for (int i = 0; i < children.size(); i++) {
					elem = (Element)children.get(i);
					NewsInfo news = new NewsInfo();
					news.setId(Long.parseLong(elem.getChild("newsId").getValue()));
					// event is stored as the title and result as the detail; time is kept as the
					// raw string.
					news.setTitle(elem.getChild("event").getValue());
					news.setDetail(elem.getChild("result").getValue());
					news.setTime(elem.getChild("time").getValue());
					news.setInitiatorId(Long.parseLong(elem.getChild("initiatorId").getValue()));
					news.setInitiatorName(elem.getChild("initiatorName").getValue());
					news.setnewsType(Integer.parseInt(elem.getChild("type").getValue()));
					newsList.add(news);
				}
			} else return null;									
		} catch (NullPointerException np) {
			throw new GWException("Null Pinter Exception - " + np.getMessage());
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return newsList;
	}
	
	/**
	 * This Method parse response from server to delete News
	 * @param serverResponse String
	 * @return String
	 * @throws GWException
	 */
	public static String deleteNews(String serverResponse) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("deleteNewsUpdate");
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
			
			}  catch (Exception ex) {
				
			}
			
			// Returns success or the reason after the best-effort stats refresh.
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}

		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	//=========================Messages Methods
	
	/**
	 * This Method parse response from server to extract Messages
	 * @param serverResponse String
	 * @return List<MessageInfo>
	 * @throws GWException
	 */
	public static List<MessageInfo> getMessageList(String serverResponse) throws GWException {
		List<MessageInfo> messageList = new ArrayList<MessageInfo>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("getMessages");
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
						
			String status = e.getChild("status").getValue();
			// A non-success status returns null instead of an empty list.
			if (status == null || status.equals("success")) {
				Element e1 = e.getChild("messageList");
				List<?> children = e1.getChildren();
				Element elem = null;
				for (int i = 0; i < children.size(); i++) {
					
					elem = (Element)children.get(i);
					MessageInfo message = new MessageInfo();
					message.setId(Long.parseLong(elem.getChild("messageId").getValue()));
					message.setSenderId(Long.parseLong(elem.getChild("senderId").getValue()));
					message.setSenderName(elem.getChild("senderName").getValue());
					if (CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)) {
						// In world war the targetArmyId element is stored as the sender's army id.
						message.setSenderArmyId(Integer.parseInt(elem.getChild("targetArmyId").getValue()));
					}
					// The server marks line breaks with $$; they become newlines before URL
					// decoding, so Hi+there$$Bye turns into two lines, Hi there and Bye. A
					// malformed percent sequence makes decode throw and fails the whole list.
					String message_txt = URLDecoder.decode(elem.getChild("message").getValue().replace("$$", "\n"), "UTF-8");
					message.setDetail(message_txt);
					message.setTime(elem.getChild("dateSent").getValue());
					message.setMessageType(Integer.parseInt(elem.getChild("type").getValue()));
					messageList.add(message);
				}
			} else return null;
		} catch (NullPointerException np) {
			throw new GWException("Null Pointer Exception - " + np.getMessage());
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return messageList;
	}
	
	/**
	 * This Method parse response from server to Delete Message.
	 * @param serverResponse String
	 * @return String
	 * @throws GWException
	 */
	public static String deleteMessage(String serverResponse) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("deleteMessages");
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
			
			}  catch (Exception ex) {
				
			}
			
			// Returns success or the reason after the best-effort stats refresh.
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}

		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	//=========================Invitation Methods
	
	/**
	 * This Method parse response from server to extract User Invitations.
	 * @param serverResponse String
	 * @return List<InvitationInfo>
	 * @throws GWException
	 */
	public static List<InvitationInfo> getInvitations(String serverResponse) throws GWException {
		List<InvitationInfo> invitationsList = new ArrayList<InvitationInfo>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("invitations");
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
						
			String status = e.getChild("status").getValue();
			// A non-success status returns null; each invitation needs every child read below,
			// including a numeric status.
			if (status == null || status.equals("success")) {
				Element e1 = e.getChild("invitationList");
				List<?> children = e1.getChildren();
				Element elem = null;
				for (int i = 0; i < children.size(); i++) {
					elem = (Element)children.get(i);
					InvitationInfo invitation = new InvitationInfo();
					invitation.setId(Long.parseLong(elem.getChild("invitationId").getValue()));
					invitation.setInvitorId(Long.parseLong(elem.getChild("invitorId").getValue()));
					invitation.setInvitorName(elem.getChild("invitorName").getValue());
					invitation.setEmail(elem.getChild("email").getValue());
					invitation.setStatus(Integer.parseInt(elem.getChild("status").getValue()));
					invitationsList.add(invitation);
				}
			} else return null;									
		} catch (NullPointerException np) {
			throw new GWException("Null Pinter Exception - " + np.getMessage());
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return invitationsList;
	}
	
	/**
	 * This Method parse response from server to take action on Invitation.
	 * @param serverResponse String
	 * @param accept boolean
	 * @return String
	 * @throws GWException
	 */
	public static String reactToInvitationResult(String serverResponse, boolean accept) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement();
			// accept picks the acceptance response; false reads the rejection response.
			if (accept) {
				e = e.getChild("acceptInvitations");
			} else {
				e = e.getChild("rejectInvitations");
			}
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
									
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}				
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	//=========================Recruit Methods
	
	/**
	 * This Method parse response from server to Invite 
	 * @param serverResponse String
	 * @param byEmail boolean
	 * @return String
	 * @throws GWException
	 */
	public static String recruitUser(String serverResponse, boolean byEmail) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement();
			// byEmail picks the email invite response; false reads the member invite response.
			if (byEmail) {
				e = e.getChild("inviteByEmail");
			} else {
				e = e.getChild("inviteMember");
			}
							
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}				
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	//=========================Compose Message
	/**
	 * This Method parse response from server to send Message.
	 * @param serverResponse String
	 * @param msg_type byte
	 * @return String
	 * @throws GWException
	 */
	public static String sendMessage(String serverResponse, byte msg_type) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement();
			// msg_type 0 reads the private message response; any other value reads the shout-out
			// response.
			if (msg_type == 0) {
				e = e.getChild("sendMessage");
			} else {
				e = e.getChild("sendShoutOutMessage");
			}
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}				
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	//=========================Skills Method
	
	/**
	 * This Method parse response from server to Load SKills
	 * @param serverResponse String
	 * @return String
	 * @throws GWException
	 */
	public static String loadSkillPoints(String serverResponse) throws GWException {
		String status = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			// This response has no wrapper: skillPoints, status and reason are direct children of
			// the root.
			Element e = doc.getRootElement();
			// Skill points are stored in GANG_INFO before the status is checked, so they must be
			// present and are applied even on a failure.
			int skillPoints = Integer.parseInt(e.getChild("skillPoints").getValue());
			CoreConstants.GANG_INFO.setSkillPoints(skillPoints);
			
			status = e.getChild("status").getValue();
			if (!status.equals("success")) {
				status = e.getChild("reason").getValue();
			}
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return status;
	}
	
	/**
	 * This Method parse response from server to consume Skill Points.
	 * @param serverResponse String
	 * @return String
	 * @throws GWException
	 */
	public static String consumeSkillPoints(String serverResponse) throws GWException {
		String status = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("consumeSkillPoints");
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			// Returns success or the reason; skill points themselves are not set here, and the
			// refresh through updateUserStats does not include them.
			status = e.getChild("status").getValue();
			if (!status.equals("success")) {
				status = e.getChild("reason").getValue();
			} 			
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return status;
	}

	/**
	 * Reads the resetAccount response and returns success or the reason; no local state is
	 * touched.
	 */
	public static String resetAccountResult(String serverResponse) throws GWException {
		String status = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("resetAccount");
			
			status = e.getChild("status").getValue();
			if (!status.equals("success")) {
				status = e.getChild("reason").getValue();
			} 			
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return status;
	}
	
	//=========================Party /Beauty Methods
	
	public static List<GangInfo> getTopBeautyContestants(String serverResponse) throws GWException {
		List<GangInfo> leaders = new ArrayList<GangInfo>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("LeaderBoard");
			// Vote count and vote time difference go into the globals VOTES and VOTETIME before
			// the list is read, so they change even if a contestant later fails to parse.
			CoreConstants.VOTES = Integer.parseInt(e.getChild("VoteCount").getValue());
			CoreConstants.VOTETIME = Integer.parseInt(e.getChild("voteTimeDiff").getValue());
			Element gangs = e.getChild("ArrayOfGangBO");
			List<?> children = gangs.getChildren();
			GangInfo gang = null;
			Element elem = null;
			for (int i = 0; i < children.size(); i++) {
				elem = (Element)children.get(i);
				gang =  new GangInfo();
				gang.setName(elem.getChild("name").getValue());
				int noofVotes=Integer.parseInt(elem.getChild("VoteCount").getValue());
				// Each contestant's vote count is stored in the level field of GangInfo.
				gang.setLevel(noofVotes);
				leaders.add(gang);
			}
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return leaders;
	}
	
	//=========================Leaderboard Methods
	
	/**
	 * This Method used to extract leaders for both kind of users.
	 * @param serverResponse String
	 * @param type Enums.Leaders
	 * @return List<GangInfo>
	 * @throws GWException
	 */
	public static List<GangInfo> getGameLeaders(String serverResponse, Enums.Leaders type) throws GWException {
		List<GangInfo> leaders = new ArrayList<GangInfo>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			// Leader rows sit under LeaderBoard/ArrayOfGangBO; either element missing fails the
			// call.
			Element e = doc.getRootElement().getChild("LeaderBoard").getChild("ArrayOfGangBO");
			List<?> children = e.getChildren();
			GangInfo gang = null;
			Element elem = null;
			for (int i = 0; i < children.size(); i++) {
				elem = (Element)children.get(i);
				gang =  new GangInfo();
				gang.setName(elem.getChild("name").getValue());
				// Only the stat matching the leaderboard type is read, with tag case varying by
				// type such as gangLevel versus FightsWon; a type not listed here leaves only the
				// name set.
				if (type == Enums.Leaders.GameLevel) {
					int level = Integer.parseInt(elem.getChild("gangLevel").getValue());
					gang.setLevel(level);
				} else if (type == Enums.Leaders.FightsWon) {
					int fights = Integer.parseInt(elem.getChild("FightsWon").getValue());
					gang.setFightsWon(fights);
				} else if (type == Enums.Leaders.ChallengesWon) {
					int challenges = Integer.parseInt(elem.getChild("challengeWon").getValue());
					gang.setChallengesWon(challenges);
				} else if (type == Enums.Leaders.JobsDone) {
					int jobs = Integer.parseInt(elem.getChild("NumberOfJobs").getValue());
					gang.setNumberOfJobs(jobs);
				} else if (type == Enums.Leaders.BountyKills) {
					int kills = Integer.parseInt(elem.getChild("BountyKills").getValue());
					gang.setBountykills(kills);
				} else if (type == Enums.Leaders.BankBalance) {
					Double dbBal = Double.parseDouble(elem.getChild("BankBalance").getValue());
					gang.setBankBalance(dbBal);
				} else if (type == Enums.Leaders.GangSize) {
					int size = Integer.parseInt(elem.getChild("gangSize").getValue());
					gang.setGangSize(size);
				} else if (type == Enums.Leaders.HalloweenCash) {
					double cash = Double.parseDouble(elem.getChild("SpecialCash").getValue());
					gang.setHalloweenCash(cash);
				} else if (type == Enums.Leaders.HalloweenJobs) {
					int hJobs = Integer.parseInt(elem.getChild("NumberOfSpecialJobs").getValue());
					gang.setHalloweenTotalJobs(hJobs);
				} else if (type == Enums.Leaders.SpecialItems) {
					int hItems = Integer.parseInt(elem.getChild("NumberOfSpecialItems").getValue());
					gang.setHalloweenItemsCount(hItems);
				} else if (type == Enums.Leaders.Winner) {
				   int hItems = Integer.parseInt(elem.getChild("Winner").getValue());
					   gang.setWinArmy(hItems);
				} else if (type == Enums.Leaders.Fight) {
					int hItems = Integer.parseInt(elem.getChild("MostFought").getValue());
					gang.setFightArmy(hItems);
				} else if (type == Enums.Leaders.Strength) {
					int hItems = Integer.parseInt(elem.getChild("TopStrength").getValue());
					gang.setStrengthArmy(hItems);
				}
				leaders.add(gang);
			}
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return leaders;
	}
		
	/**
	 * This Method used to extract leaders for both kind of users.
	 * @param serverResponse String
	 * @param type Enums.Leaders
	 * @return List<UnderWorldArmy>
	 * @throws GWException
	 */
	public static List<UnderWorldArmy> getArmyLeaders(String serverResponse, Enums.Leaders type) throws GWException {
		List<UnderWorldArmy> leaders = new ArrayList<UnderWorldArmy>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			// Every child of LeaderBoard is treated as one army row, without an ArrayOfGangBO
			// wrapper.
			Element e = doc.getRootElement().getChild("LeaderBoard");
			List<?> children = e.getChildren();
			UnderWorldArmy gang = null;
			Element elem = null;
			for (int i = 0; i < children.size(); i++) {
				elem = (Element)children.get(i);
				gang =  new UnderWorldArmy();
				int id = Integer.parseInt(elem.getChild("id").getValue());
				gang.setArmyId(id);
				String countryName = elem.getChild("countryName").getValue();
				gang.setArmyName(countryName);
				
				// World war reports fights and wins as decimal ratios; other variants send whole
				// counts, so a value like 0.5 fails outside world war.
				if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)){
					double fights = Double.parseDouble(elem.getChild("fights").getValue());
					gang.setTotalFightsRatio(fights);
					double won = Double.parseDouble(elem.getChild("won").getValue());
					gang.setWonRatio(won);
				}else{
					long fights = Long.parseLong(elem.getChild("fights").getValue());
					gang.setTotalFights(fights);
					int won = Integer.parseInt(elem.getChild("won").getValue());
					gang.setWarsWon(won);
				}
				
				// Member count and points are read for every variant.
				int members = Integer.parseInt(elem.getChild("members").getValue());
				gang.setTotalMembers(members);
				double points = Double.parseDouble(elem.getChild("points").getValue());
				gang.setPoints(points);
				

				leaders.add(gang);
			}
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return leaders;
	}
	
	/***************BOUNTY AMOUNT METHODS******************/
	
	/**
	 * This Method parse response from server to extract Bounty Amount for user.
	 * @param serverResponse String
	 * @return double
	 * @throws GWException
	 */
	public static double getBountyAmount(String serverResponse) throws GWException {		
		double bountyamount = 0;
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("getBountyAmount");
			// A non-success status returns 0 rather than throwing.
			if (e.getChild("status").getValue().equals("success")) {				 
				 bountyamount=Double.parseDouble(e.getChild("bountyAmount").getValue());
			}
									
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return bountyamount;
	}
	//===========================Generic Methods
	
	/**
	 * This method parse the list of the different apps that can be promoted in the the game.
	 * @param serverResponse String
	 * @return List<OfferInfo>
	 * @throws GWException
	 */
	public static List<OfferInfo> getOffersList(String serverResponse) throws GWException {
		OfferInfo offer = null;
		Element elem = null;
		Element Offers = null;
		
		List<OfferInfo> offersList = new ArrayList<OfferInfo>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			// Every child of the root is one offer; tags use hyphens such as offer-id, and the
			// incentive element is stored as the market url.
			Offers = builder.build(r).getRootElement();
			List<?> children = Offers.getChildren();
			for(int i = 0; i < children.size(); i++) {
				elem = (Element)children.get(i);
				offer = new OfferInfo();
				offer.setId(Long.parseLong(elem.getChild("offer-id").getValue()));
				offer.setApplicationName(elem.getChild("app-name").getValue());
				offer.setHeading(elem.getChild("tagLine").getValue());
				offer.setDescription(elem.getChild("description").getValue());
				offer.setMarketUrl(elem.getChild("incentive").getValue());
				offer.setImageUrl(elem.getChild("image").getValue());
				offer.setRespectPoints(Integer.parseInt(elem.getChild("respectPoints").getValue()));
				offersList.add(offer);
			}
		} catch (NullPointerException np) {
			throw new GWException("Null Pinter Exception - " + np.getMessage());
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return offersList;
	}
	
	/**
	 * This Method parse response from server to extract ShoutOut messages
	 * @param serverResponse String
	 * @param isUpdateStats boolean
	 * @return List<ShoutOutInfo>
	 * @throws GWException
	 */
	public static List<ShoutOutInfo> getShoutOutList(String serverResponse, boolean isUpdateStats) throws GWException {
		List<ShoutOutInfo> messageList = new ArrayList<ShoutOutInfo>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("getShoutOutMessages");
			
			if (isUpdateStats) {
				try {
					updateUserStats(e.getChild("gangStats"));
				} catch (GWException ex) {
					
				} catch (Exception ex) {
					
				}
			}
								
			String status = e.getChild("status").getValue();
			// A non-success status returns null; message text is decoded as in getMessageList, url
			// is required and world war also requires armyId.
			if (status == null || status.equals("success")) {
				Element messageParent = e.getChild("shoutOutMessages");
				ShoutOutInfo message = null;
				Element elem = null;
				List<?> children = messageParent.getChildren();
				for (int i = 0; i < children.size(); i++) {
					elem = (Element)children.get(i);
					message = new ShoutOutInfo();
					message.setSenderId(Long.parseLong(elem.getChild("gangId").getValue()));
					message.setSenderName(elem.getChild("name").getValue());
					String message_txt = URLDecoder.decode(elem.getChild("message").getValue().replace("$$", "\n"), "UTF-8");
					message.setDetail(message_txt);
					message.setTime(elem.getChild("dateSent").getValue());
					message.setURL(elem.getChild("url").getValue());
					if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)){
						message.setArmyId(Integer.parseInt(elem.getChild("armyId").getValue()));
					}
					messageList.add(message);
				}
			} else return null;
		} catch (NullPointerException np) {
			throw new GWException("Null Pointer Exception - " + np.getMessage());
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return messageList;
	}
	
	/**
	 * This Method parse response from server to update Team.
	 * @param serverResponse String
	 * @return String
	 * @throws GWException
	 */
	public static synchronized String updateTeamResult(String serverResponse) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("UpdateTeam");
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			
			// Income stats are optional here; a missing block keeps GANG_INFO's previous values.
			try {				
				Element incomeStats = e.getChild("incomeStats");
				double income = Double.parseDouble(incomeStats.getChild("totalIncome").getValue());
				CoreConstants.GANG_INFO.setIncome(income);
				
				double upkeep = Double.parseDouble(incomeStats.getChild("totalUpkeep").getValue());
				CoreConstants.GANG_INFO.setUpkeep(upkeep);
				
				double cashFlow = Double.parseDouble(incomeStats.getChild("cashFlow").getValue());
				CoreConstants.GANG_INFO.setCashFlow(cashFlow);
			
			} catch (Exception ex) {
				
			}
			
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {		
				result = "success";
			}						
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
	
	/**************** Section - Army ********************/
	
	/**
	 * This Method parse response from server to extract Armies list.
	 * @param response String
	 * @return List<UnderWorldArmy>
	 * @throws GWException
	 */
	public static List<UnderWorldArmy> getArmiesList(String response) throws GWException {
		List<UnderWorldArmy> armies = new ArrayList<UnderWorldArmy>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = response.replaceAll("\t", "");
			StringReader reader = new StringReader(s);
			Document doc = builder.build(reader);
			Element e = doc.getRootElement().getChild("getArmies");
			// Stat refresh failures of any kind are ignored.
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (Exception ex) {
	
			}
						
			String status = e.getChild("status").getValue();
			// A non-success status returns null.
			if (status == null || status.equals("success")) {
				Element e1 = e.getChild("ArmyList");
				List<?> children = e1.getChildren();
				UnderWorldArmy army = null;
				Element elem = null;
				for (int i = 0; i < children.size(); i++) {
					elem = (Element)children.get(i);
					army = new UnderWorldArmy();
					army.setArmyId(Integer.parseInt(elem.getChild("armyId").getValue()));
					army.setArmyName(elem.getChild("name").getValue());
					army.setSecretCode(elem.getChild("code").getValue());
					// In world war warsWon is a ratio, and activity, recruiting text and
					// incentives are read only when the user has no army, that is GANG_INFO is
					// null, has no army, or has army id 0.
					if (CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)) {
						army.setWonRatio(Double.parseDouble(elem.getChild("warsWon").getValue()));
						if (CoreConstants.GANG_INFO == null || CoreConstants.GANG_INFO.getMyArmy() == null || CoreConstants.GANG_INFO.getMyArmy().getArmyId() == 0) {
							// IsActive 0 marks the army inactive; any other value marks it active.
							if (elem.getChild("IsActive").getValue().equals("0")) {
								army.setActive(false);
							} else {
								army.setActive(true);
							}
							army.setRecruitingText(elem.getChild("recruitingText").getValue());
							Element armyIncentives = elem.getChild("incentive");
							List<ArmyIncentives> incentivesList = new ArrayList<ArmyIncentives>();
							// Each incentive kind is optional and added in the order cash, honor
							// points, soldier; cash gets a dollar prefix, so 500 shows as $500.
							// The list is stored only when the incentive element exists.
							if (armyIncentives != null) {
								Element  cashElement = armyIncentives.getChild("cash");
								if(cashElement != null){
									String cash = cashElement.getValue();
									ArmyIncentives cashIncentive = new ArmyIncentives();
									cashIncentive.setName("Cash !");
									cashIncentive.setValue("$" + cash);
									incentivesList.add(cashIncentive);
								}
								Element honorPointElement = armyIncentives.getChild("honorPoints");
								if (honorPointElement != null) {
									String honorPoint = honorPointElement.getValue();
									ArmyIncentives honorPointIncentive = new ArmyIncentives();
									honorPointIncentive.setName("Honor Points !");
									honorPointIncentive.setValue(honorPoint);
									incentivesList.add(honorPointIncentive);
								}
								Element soldierElement = armyIncentives.getChild("soldier");
								if (soldierElement != null) {
									String soldier = soldierElement.getValue();
									ArmyIncentives soldierIncentive = new ArmyIncentives();
									soldierIncentive.setName("Solider !");
									soldierIncentive.setValue(soldier);
									incentivesList.add(soldierIncentive);
								}
								army.setArmyIncentives(incentivesList);
							}
						}
					} else {
						army.setWarsWon(Integer.parseInt(elem.getChild("warsWon").getValue()));
					}
					// These fields are required for every army in every variant.
					army.setWarsLost(Integer.parseInt(elem.getChild("warsLost").getValue()));
					army.setTotalMembers(Integer.parseInt(elem.getChild("totalMembers").getValue()));
					army.setLeadersId(Integer.parseInt(elem.getChild("leaderId").getValue()));
					army.setImageUrl(elem.getChild("imageUrl").getValue());
					// armyIncentives is a separate text element required for every army, kept as a
					// plain string beside the parsed list.
					army.setIncentive(elem.getChild("armyIncentives").getValue());
					armies.add(army);
				}
			} else return null;
		}  catch (NullPointerException np) {
			throw new GWException("Null Pointer Exception - " + np.getMessage());
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return armies;
	}
	
	/**
	 * This Method parse response from server to extract Nations Map.
	 * @param response String
	 * @return String
	 * @throws GWException
	 */
	public static String getNationsMap(String response) throws GWException {
		List<NationsMapInfo> nationMap = new ArrayList<NationsMapInfo>();
		try {
			String responseMsg ="failure"; 
			SAXBuilder builder = new SAXBuilder();
			String s = response.replaceAll("\t", "");
			StringReader reader = new StringReader(s);
			Document doc = builder.build(reader);
			Element e = doc.getRootElement().getChild("NationsMap");
					
			String status = e.getChild("status").getValue();
			// On success the current task and the full nation list replace the globals nationTask
			// and nationsMap; a non-success status returns failure and leaves both unchanged.
			if (status == null || status.equals("success")) {
				NationsTask nationTask = new NationsTask();
				nationTask.setTaskId(Integer.parseInt(e.getChild("taskId").getValue()));
				nationTask.setTask(e.getChild("task").getValue());
				// nationTask is set before the nations are read, so a failure in the loop leaves
				// the new task in place while nationsMap keeps the old list.
				CoreConstants.nationTask = nationTask;
				
				Element e1 = e.getChild("Nations");
				List<?> children = e1.getChildren();
				NationsMapInfo nation = null;
				Element elem = null;
				for (int i = 0; i < children.size(); i++) {
					elem = (Element)children.get(i);
					nation = new NationsMapInfo();
					// Strength, fights and win ratio are kept as raw strings; ids, light counts
					// and nation references are parsed as integers.
					nation.setNationId(Integer.parseInt(elem.getChild("nationId").getValue()));
					nation.setRedLights(Integer.parseInt(elem.getChild("redLights").getValue()));
					nation.setGreenLights(Integer.parseInt(elem.getChild("greenLights").getValue()));
					nation.setStrength(elem.getChild("strength").getValue());
					nation.setFights(elem.getChild("fights").getValue());
					nation.setWinRatio(elem.getChild("winRatio").getValue());
					nation.setWinningNationId(Integer.parseInt(elem.getChild("winningNationId").getValue()));
					nation.setLoosingNationId(Integer.parseInt(elem.getChild("loosingNationId").getValue()));
					nation.setWinningDiff(elem.getChild("winningDifference").getValue());
					nation.setLoosingDiff(elem.getChild("loosingDifference").getValue());
					nationMap.add(nation);
				}
				CoreConstants.nationsMap = nationMap;
				responseMsg ="success"; 
			}else return responseMsg;
		} catch (NullPointerException np) {
			throw new GWException("Null Pointer Exception - " + np.getMessage());
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		// Reaching this point means the success branch ran, so the literal success is returned.
		return "success";
	}
	
	 /**
     * This Method parse response from server to extract Army ShoutOut Messages.
     * @param serverResponse String
     * @param isUpdateStats boolean
     * @return List<ShoutOutInfo>
     * @throws GWException
     */
    public static List<ShoutOutInfo> getArmyShoutOutList(String serverResponse, boolean isUpdateStats) throws GWException {
        List<ShoutOutInfo> messageList = new ArrayList<ShoutOutInfo>();
        try {
            SAXBuilder builder = new SAXBuilder();
            String s = serverResponse.replaceAll("\t", "");
            StringReader r = new StringReader(s);
            Document doc = builder.build(r);
            Element e = doc.getRootElement().getChild("getArmyShoutOutMessages");
 
            if (isUpdateStats) {
                try {
                    updateUserStats(e.getChild("gangStats"));
                } catch (GWException ex) {
 
                } catch (Exception ex) {
 
                }
            }
 
            String status = e.getChild("status").getValue();
            if (status == null || status.equals("success")) {
            	// The army element is parsed and set as GANG_INFO's army before any message is
            	// read, so it is updated even if a message later fails to parse; GANG_INFO must
            	// exist.
            	Element element = e.getChild("army");
				UnderWorldArmy army = new UnderWorldArmy();
				army.setArmyId(Integer.parseInt(element.getChild("armyId").getValue()));
				army.setArmyName(element.getChild("name").getValue());
				army.setSecretCode(element.getChild("code").getValue());
				if (CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)) {
					army.setWonRatio(Double.parseDouble(element.getChild("warsWon").getValue()));
				} else {
					army.setWarsWon(Integer.parseInt(element.getChild("warsWon").getValue()));
				}
				army.setWarsLost(Integer.parseInt(element.getChild("warsLost").getValue()));
				army.setTotalMembers(Integer.parseInt(element.getChild("totalMembers").getValue()));
				army.setLeadersId(Integer.parseInt(element.getChild("leaderId").getValue()));
				CoreConstants.GANG_INFO.setMyArmy(army);
				
                Element messageParent = e.getChild("ArmyShoutOutMessages");
                ShoutOutInfo message = null;
                Element elem = null;
                List<?> children = messageParent.getChildren();
                for (int i = 0; i < children.size(); i++) {
                    elem = (Element) children.get(i);
                    message = new ShoutOutInfo();
                    message.setSenderId(Long.parseLong(elem.getChild("gangId").getValue()));
                    message.setSenderName(elem.getChild("name").getValue());
                    // Same $$ to newline replacement and UTF-8 URL decoding as in getMessageList.
                    String message_txt = URLDecoder.decode(elem.getChild("message").getValue().replace("$$", "\n"),
                            "UTF-8");
                    message.setDetail(message_txt);
                    message.setTime(elem.getChild("dateSent").getValue());
                    messageList.add(message);
                }
            } else {
                return null;
            }
        } catch (NullPointerException np) {
            throw new GWException("Null Pinter Exception - " + np.getMessage());
        } catch (JDOMException je) {
            throw new GWException(je.getMessage());
        } catch (Exception ex) {
            throw new GWException(ex.getMessage());
        }
        return messageList;
    }
    
    /**
     * This Method parses the server's response to sending an army shoutout message.
     * @param serverResponse String
     * @param msg_type byte
     * @return String
     * @throws GWException
     */
    public static String sendShoutOutArmyMessage(String serverResponse, byte msg_type) throws GWException {
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("sendArmyShoutOut");
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ex) {
				
			} catch (Exception ex) {
				
			}
			// Returns success or the reason after the best-effort stats refresh of the
			// sendArmyShoutOut element.
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}				
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
    
   /**
    * This Method parses the server's response to sending a respect point gift.
    * @param serverResponse String
    * @return String
    * @throws GWException
    */    
    public static String sendRespectPointMessage(String serverResponse) throws GWException {		
		String result = "";
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("sendGift");
			
			// Returns success or the reason; no stats are refreshed for a gift.
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}				
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
    
    /**
	 * This Method parse get added or not message from server
	 * @param serverResponse String
	 * @return String[]
	 * @throws GWException
	 */
    public static String[] AddToChallenge(String serverResponse) throws GWException{		
		 // Slot 0 is failure or success and slot 1 the server's message, which must be present in
		 // both cases.
		 String[] result = new String[2];
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("addToChallenge");
			
			if (!e.getChild("status").getValue().equals("success")) {
				result[0] = "failure";
				result[1] = e.getChild("message").getValue();
			} else {
				// On success the id from challngeId, spelled this way in the response, becomes
				// CHALLENGE_ID, and the user's own gang id, cast to int, becomes SUPPORTED_ID.
				int challengeId = Integer.parseInt(e.getChild("challngeId").getValue());
				CoreConstants.CHALLENGE_ID = challengeId;
				CoreConstants.SUPPORTED_ID = (int) CoreConstants.GANG_INFO.getId();
				result[0] = "success";
				result[1] = e.getChild("message").getValue();
			}				
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
    
    /**
	 * This Method parse response from server to extract Challnenges List which are active on server.
	 * @param serverResponse String
	 * @return String
	 * @throws GWException
	 */
    public static String getChallengeList(String serverResponse) throws GWException {
		String status = "";
		List<ChallengeInfo> ChallengeList = new ArrayList<ChallengeInfo>();
		// MY_CHALLENGE is cleared before parsing so it stays null when no challenge involves the
		// user.
		CoreConstants.MY_CHALLENGE = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("getChallenges");
										
			// The status is stored but not used to skip parsing; ChallengeList must exist whatever
			// it says.
			status = e.getChild("status").getValue();
			Element e1 = e.getChild("ChallengeList");
			List<?> children = e1.getChildren();
			for (int i = 0; i < children.size() ; i++) {
				Element elem = (Element)children.get(i);
				long initiator_id = Long.parseLong(elem.getChild("ChallengeBy").getValue());
				long defender_id = Long.parseLong(elem.getChild("ChallengeTo").getValue());
				int challenge_id = Integer.parseInt(elem.getChild("ChallengeId").getValue());
	
				// A challenge counts as the user's own if its id equals the stored CHALLENGE_ID or
				// the user is its challenger or target; it then goes to MY_CHALLENGE and is left
				// out of the active list. When several match, the last one wins.
				if ((CoreConstants.CHALLENGE_ID == challenge_id) || (CoreConstants.GANG_INFO.getId() == initiator_id) || (CoreConstants.GANG_INFO.getId() == defender_id  ))
				{
					CoreConstants.CHALLENGE_ID = challenge_id;
					// SUPPORTED_ID defaults to the user's own gang id when it is 0.
					if (CoreConstants.SUPPORTED_ID == 0) {
						CoreConstants.SUPPORTED_ID = (int) CoreConstants.GANG_INFO.getId();
					}
					// ChallengeFound is only ever set to true by this method.
					CoreConstants.ChallengeFound = true;		 
					CoreConstants.MY_CHALLENGE = new ChallengeInfo();
					CoreConstants.CHALLENGE_ID = Integer.parseInt(elem.getChild("ChallengeId").getValue());
					CoreConstants.MY_CHALLENGE.setId(Long.parseLong(elem.getChild("ChallengeId").getValue()));
					CoreConstants.MY_CHALLENGE.setChallengerId(initiator_id);
					CoreConstants.MY_CHALLENGE.setTargetId(defender_id);
					CoreConstants.MY_CHALLENGE.setChallengerCount(Integer.parseInt(elem.getChild("InitiatorSupporterCount").getValue()));
					CoreConstants.MY_CHALLENGE.setTargetCount(Integer.parseInt(elem.getChild("defenderSupporterCount").getValue()));
					CoreConstants.MY_CHALLENGE.setChallengerName(elem.getChild("ChallengeByName").getValue());
					CoreConstants.MY_CHALLENGE.setTargetName(elem.getChild("ChallengeToName").getValue());
					CoreConstants.MY_CHALLENGE.setSeconds(elem.getChild("totalSeconds").getValue());
				}
				else
				{
					ChallengeInfo Challenge = new ChallengeInfo();
					Challenge.setId(Long.parseLong(elem.getChild("ChallengeId").getValue()));
					Challenge.setChallengerId(initiator_id);
					Challenge.setTargetId(defender_id);
					Challenge.setChallengerCount(Integer.parseInt(elem.getChild("InitiatorSupporterCount").getValue()));
					Challenge.setTargetCount(Integer.parseInt(elem.getChild("defenderSupporterCount").getValue()));
					Challenge.setChallengerName(elem.getChild("ChallengeByName").getValue());
					Challenge.setTargetName(elem.getChild("ChallengeToName").getValue());
					Challenge.setSeconds(elem.getChild("totalSeconds").getValue());
					ChallengeList.add(Challenge);
				}
			}
		} catch (NullPointerException e) {
			throw new GWException("Null Pointer Exception - " + e.getMessage());
		} catch (JDOMException e) {
			throw new GWException(e.getMessage());
		} catch (Exception e) {
			throw new GWException(e.getMessage());
		}
		
		// ACTIVE_CHALLENGES is replaced only when the whole list parsed; on an exception the old
		// list stays while MY_CHALLENGE and CHALLENGE_ID may already have changed.
		CoreConstants.ACTIVE_CHALLENGES = ChallengeList;
		return status;
	}
    
    /**
	 * This Method parse response from server to extract Support. Returns added or not to challenge messgae from server
	 * @param serverResponse String
	 * @return String[]
	 * @throws GWException
	 */
    public static String[] SupportChallenge(String serverResponse) throws GWException {		
		String[] result = new String[2];
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("supportChallenge");
			
			// On failure only slot 1 gets the message and slot 0 stays null; on success slot 0 is
			// success and CHALLENGE_ID is updated from challngeId, while SUPPORTED_ID is left
			// unchanged.
			if (!e.getChild("status").getValue().equals("success")) {
				result[1] = e.getChild("message").getValue();
			} else {
				int challengeId = Integer.parseInt(e.getChild("challngeId").getValue());
				CoreConstants.CHALLENGE_ID = challengeId;
				result[0] = "success";
				result[1] = e.getChild("message").getValue();
			}				
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
	}
    
    /**
	 * This Method parse response from server to extract Challnenge Results for both contestants
	 * @param serverResponse String
	 * @return HashMap<String, String>
	 * @throws GWException
	 */
    public static HashMap<String, String> getChallengeResults(String serverResponse) throws GWException {
		HashMap<String, String> results = new HashMap<String, String>();
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement().getChild("getChallengesResult");
			
			// On failure the map holds status failure and the message.
			if (!e.getChild("status").getValue().equals("success")) {
				results.put("status", "failure");
				results.put("message", e.getChild("message").getValue());
			} else {
				Element gangStat = e.getChild("gangStats");
				// On success cash in hand and current health in GANG_INFO are overwritten from
				// gangStats directly, not through updateUserStats.
				CoreConstants.GANG_INFO.setCashInHand(Double.parseDouble(gangStat.getChild("cashInHand").getValue()));
				CoreConstants.GANG_INFO.setCurrentHealth(Integer.parseInt(gangStat.getChild("currentHealth").getValue()));
				
				results.put("status", e.getChild("status").getValue());
				results.put("message", e.getChild("message").getValue());
				results.put("winner", e.getChild("WinnerName").getValue());
				results.put("winnerCount", e.getChild("WinnerSupporters").getValue());
				results.put("losser", e.getChild("LooserName").getValue());
				results.put("losserCount", e.getChild("LosserSupporters").getValue());
				// The cash effect is truncated toward zero: 150.9 becomes 150 and -20.5 becomes
				// -20.
				double doubleCash = Double.parseDouble(e.getChild("cashEffect").getValue());
				results.put("cashGained", Integer.toString((int)doubleCash));
				// Health and expGained are stored as raw text from healthEffect and
				// experienceEffect.
				results.put("Health", e.getChild("healthEffect").getValue());
				results.put("expGained", e.getChild("experienceEffect").getValue());			
			}				
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return results;
	}
    
    /**
	 * This Method parse response from server for UserOptions result
	 * @param serverResponse String
	 * @return String[]
	 * @throws GWException
	 */
    public static String[] parseUserOptions(String serverResponse) throws GWException {
    	String[] result = new String[2];
		try {
			SAXBuilder builder = new SAXBuilder();
			String s = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(s);
			
			Document doc = builder.build(r);
			Element e = doc.getRootElement();
			
			// Both values are direct children of the root; slot 0 holds the optNoticeMessage text
			// and slot 1 the Password text.
			String notification = e.getChild("optNoticeMessage").getValue();
			String password = e.getChild("Password").getValue();
			
			result[0] = notification;
			result[1] = password;
		} catch (JDOMException je) {
			throw new GWException(je.getMessage());
		} catch (Exception ex) {
			throw new GWException(ex.getMessage());
		}
		return result;
    }
	
}
