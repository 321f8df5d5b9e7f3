/*
 * Turns the game server's XML replies into client objects and shared client state. Most public
 * methods follow one path. They strip tab characters from the raw reply, parse it with a builder
 * from newBuilder and take one named child of the root. They push that child's gangStats block
 * through updateUserStats into Methods.updateStatsAndTimers, then read a status element and return
 * either the reason text or the parsed payload. Some payloads are returned as strings, lists,
 * string maps or domain objects, while others are written into static fields of Constants such as
 * WEAPONS, JOBS, PROPERTIES and GANG_INFO for other code to read. Parse failures, and most
 * missing-element or bad-number failures, are rethrown as GWException carrying the underlying
 * message.
 */
package com.melviren.gangwars.lite.bl;

import com.melviren.gangwars.lite.bo.GangInfo;
import com.melviren.gangwars.lite.bo.GodfatherOffer;
import com.melviren.gangwars.lite.bo.HitlistItem;
import com.melviren.gangwars.lite.bo.InvitationInfo;
import com.melviren.gangwars.lite.bo.JobInfo;
import com.melviren.gangwars.lite.bo.NewsInfo;
import com.melviren.gangwars.lite.bo.PropertyInfo;
import com.melviren.gangwars.lite.bo.WeaponInfo;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Methods;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Holds only static parse methods, and each call builds its own SAXBuilder, so calls share no
 * parser state, only the static fields they write in Constants.
 */
public class XMLResponseParser {

	// builder that resolves external entities to empty content
	private static SAXBuilder newBuilder() {
		SAXBuilder builder = new SAXBuilder();
		// Every external entity or DTD reference is answered with an empty stream instead of being
		// loaded from its system id, so such references expand to nothing during the parse.
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}

	/**
	 * Reads the login child of the root; registerAndLogin describes what the returned GangInfo
	 * holds in each outcome.
	 */
	public static GangInfo login(String serverResponse) throws GWException {
		return registerAndLogin(serverResponse, false);
	}

	/**
	 * Same as login except that the registration child of the root is read.
	 */
	public static GangInfo registration(String serverResponse) throws GWException {
		return registerAndLogin(serverResponse, true);
	}

	/**
	 * Returns a GangInfo in both outcomes. On a non-success status only its error message is set,
	 * from the reason element. On success every field comes from parseGangInfo, which sets the
	 * error message to the empty string, so an empty message marks a parsed gang. If the selected
	 * wrapper is absent, getChild returns null and the following calls fail with a
	 * NullPointerException that is not wrapped.
	 */
	private static GangInfo registerAndLogin(String serverResponse, boolean registerUser) throws GWException {

		SAXBuilder builder = newBuilder();
		Document document;
		// Tabs are removed from the whole text, including any inside element values, before
		// parsing; a name sent with a tab inside it comes back without it.
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			// Any exception from building, whether malformed XML or a read failure, becomes a
			// GWException with the same message, so callers handle one checked type.
			document = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = document.getRootElement();
		if (registerUser) {
			e = e.getChild("registration");
		} else {
			e = e.getChild("login");
		}

		GangInfo gang = new GangInfo();
		// Anything other than exactly success counts as failure, and then a reason element must be
		// present.
		if (!e.getChild("status").getValue().equals("success")) {
			gang.setErrorMessage(e.getChild("reason").getValue());
		} else {
			gang = parseGangInfo(e.getChild("gangInfo"));
		}

		return gang;
	}

	/**
	 * Fills a complete GangInfo from a gangInfo element. Every listed child is required. A missing
	 * one makes getChild return null, and that NullPointerException, or a NumberFormatException
	 * from a non-numeric value, is rethrown as GWException, so a partly filled object is never
	 * returned. A null elem fails the same way.
	 */
	private static GangInfo parseGangInfo(Element elem) throws GWException {

		GangInfo gang = new GangInfo();
		try {
			// extract data
			gang.setId(Long.parseLong(elem.getChild("gangId").getValue()));
			gang.setName(elem.getChild("name").getValue());
			gang.setNumberOfJobs(Integer.parseInt(elem.getChild("numberOfJobs").getValue()));
			gang.setFightsWon(Integer.parseInt(elem.getChild("fightsWon").getValue()));
			gang.setFightsLost(Integer.parseInt(elem.getChild("fightsLost").getValue()));
			gang.setBountykills(Integer.parseInt(elem.getChild("bountyKills").getValue()));
			gang.setKillCount(Integer.parseInt(elem.getChild("killCount").getValue()));
			gang.setDeathCount(Integer.parseInt(elem.getChild("deathCount").getValue()));
			gang.setGangSize(Integer.parseInt(elem.getChild("gangSize").getValue()));
			// Money fields are parsed as double, so a value such as 1500.75 keeps its fraction;
			// counts and points are int, while the id and experiencePoints are long.
			gang.setBankBalance(Double.parseDouble(elem.getChild("bankBalance").getValue()));
			gang.setCashInHand(Double.parseDouble(elem.getChild("cashInHand").getValue()));
			gang.setCurrentEnergy(Integer.parseInt(elem.getChild("currentEnergy").getValue()));
			gang.setMaxEnergy(Integer.parseInt(elem.getChild("maxEnergy").getValue()));
			gang.setCurrentHealth(Integer.parseInt(elem.getChild("currentHealth").getValue()));
			gang.setMaxHealth(Integer.parseInt(elem.getChild("maxHealth").getValue()));
			gang.setCurrentStamina(Integer.parseInt(elem.getChild("currentStamina").getValue()));
			gang.setMaxStamina(Integer.parseInt(elem.getChild("maxStamina").getValue()));
			gang.setAttackStrength(Integer.parseInt(elem.getChild("attackStrength").getValue()));
			// The element name defenseStrength and the setter name setDefenceStrength differ, so
			// renaming either side alone breaks this mapping.
			gang.setDefenceStrength(Integer.parseInt(elem.getChild("defenseStrength").getValue()));
			gang.setExperiencePoints(Long.parseLong(elem.getChild("experiencePoints").getValue()));
			gang.setLevel(Integer.parseInt(elem.getChild("gangLevel").getValue()));
			gang.setLevelExperience(Integer.parseInt(elem.getChild("levelExp").getValue()));
			gang.setLevelMaxExperience(Integer.parseInt(elem.getChild("levelMaxExp").getValue()));
			gang.setSkillPoints(Integer.parseInt(elem.getChild("skillPoints").getValue()));
			gang.setRespectPoints(Integer.parseInt(elem.getChild("respectPoints").getValue()));
			gang.setFriendCode(elem.getChild("friendCode").getValue());

			// The four counters are read here as well as from every gangStats block in
			// updateUserStats, under the same element names.
			gang.setCashCounter(Integer.parseInt(elem.getChild("cashCounter").getValue()));
			gang.setEnergyCounter(Integer.parseInt(elem.getChild("energyCounter").getValue()));
			gang.setHealthCounter(Integer.parseInt(elem.getChild("healthCounter").getValue()));
			gang.setStaminaCounter(Integer.parseInt(elem.getChild("staminaCounter").getValue()));

			// The empty message is what lets registerAndLogin callers tell a parsed gang from a
			// failed login.
			gang.setErrorMessage("");
		} catch (NullPointerException np) {
			// throw GW exception
			throw new GWException("Null Pinter Exception - " + np.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		return gang;
	}
	
	/**
	 * Copies only the live stats from a gangStats block into a new, otherwise empty GangInfo and
	 * hands it to Methods.updateStatsAndTimers: health, energy, stamina, cash in hand, gang size
	 * and the four counters. A missing child or bad number throws before that call, so a partly
	 * read block is never passed on. Every caller wraps this in try blocks with empty handlers, so
	 * such a failure skips the update and the rest of the reply is still parsed.
	 */
	private static void updateUserStats(Element stats) throws GWException {
		GangInfo gangInfo = new GangInfo();
		
		int health = Integer.parseInt(stats.getChild("currentHealth").getValue());
		gangInfo.setCurrentHealth(health);
		int energy = Integer.parseInt(stats.getChild("currentEnergy").getValue());
		gangInfo.setCurrentEnergy(energy);
		int stamina = Integer.parseInt(stats.getChild("currentStamina").getValue());
		gangInfo.setCurrentStamina(stamina);
		double cash = Double.parseDouble(stats.getChild("cashInHand").getValue());
		gangInfo.setCashInHand(cash);
		
		int gangSize = Integer.parseInt(stats.getChild("gangSize").getValue());
		gangInfo.setGangSize(gangSize);
		
		int cashCounter = Integer.parseInt(stats.getChild("cashCounter").getValue());
		gangInfo.setCashCounter(cashCounter);
		int healthCounter = Integer.parseInt(stats.getChild("healthCounter").getValue());
		gangInfo.setHealthCounter(healthCounter);
		int energyCounter = Integer.parseInt(stats.getChild("energyCounter").getValue());
		gangInfo.setEnergyCounter(energyCounter);
		int staminaCounter = Integer.parseInt(stats.getChild("staminaCounter").getValue());
		gangInfo.setStaminaCounter(staminaCounter);
		
		Methods.updateStatsAndTimers(gangInfo);
	}

	/**
	 * Returns the empty string on success and the server's reason otherwise. The store catalogue
	 * itself is delivered through Constants.WEAPONS and Constants.GANG_INFO, not through the
	 * return value.
	 */
	public static String getWeaponsList(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document document;
		String errorMessage = "";
		try {
			// parser XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			document = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		// The Weapons wrapper must exist. A failed stats refresh is ignored, but a missing wrapper
		// still throws at the status check below.
		Element e = document.getRootElement().getChild("Weapons");
		
		try {
			// Stats are refreshed before the status check, so they are applied even when the
			// status reports failure; the other reply parsers below use the same order.
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		if (!e.getChild("status").getValue().equals("success")) {
			errorMessage = e.getChild("reason").getValue();
		} else {
			Element elem = e.getChild("items");

			// The category map is replaced rather than cleared, so code still holding the previous
			// map keeps the old lists. Replacement happens only on success, so a failed request
			// leaves the last catalogue in place.
			Constants.WEAPONS = new HashMap<String, List<WeaponInfo>>();

			List<WeaponInfo> weaponsList = new ArrayList<WeaponInfo>();
			List<WeaponInfo> allWeapons = new ArrayList<WeaponInfo>();

			// Each of the four category elements must exist, because extractWeaponsFromList calls
			// getChildren on it directly. Passing false keeps items whose count is zero, so the
			// catalogue also lists items the gang does not own.
			weaponsList = extractWeaponsFromList(elem.getChild("weapons"), false);
			Constants.WEAPONS.put("weapons", weaponsList);
			allWeapons.addAll(weaponsList);

			weaponsList = extractWeaponsFromList(elem.getChild("armor"), false);
			Constants.WEAPONS.put("armor", weaponsList);
			allWeapons.addAll(weaponsList);

			// The XML element vehicle is stored under the key vehicles, and specialItems under
			// special, so readers must use the map keys rather than the element names.
			weaponsList = extractWeaponsFromList(elem.getChild("vehicle"), false);
			Constants.WEAPONS.put("vehicles", weaponsList);
			allWeapons.addAll(weaponsList);

			weaponsList = extractWeaponsFromList(elem.getChild("specialItems"), false);
			Constants.WEAPONS.put("special", weaponsList);
			allWeapons.addAll(weaponsList);

			// The combined list keeps category order: weapons, then armor, vehicles and special
			// items.
			Constants.GANG_INFO.setWeaponsList(allWeapons);

		}

		return errorMessage;
	}

	/**
	 * Builds one WeaponInfo per child of e, in document order. With checkExistence true only items
	 * whose itemCount is not zero are kept; with false every item is kept. For children with
	 * counts 0, 2 and 0, true yields one item and false yields three. A missing field or bad
	 * number in any child aborts the whole list with GWException. A null e throws
	 * NullPointerException at getChildren, outside the try.
	 */
	private static List<WeaponInfo> extractWeaponsFromList(Element e, boolean checkExistence) throws GWException {
		List<WeaponInfo> weaponsList = new ArrayList<WeaponInfo>();
		// extract Items
		List<?> weaponElements = e.getChildren();
		if (weaponElements != null) {
			for (int item = 0; item < weaponElements.size(); item++) {
				try {
					// extract specific Weapon
					Element elem = (Element) weaponElements.get(item);
					WeaponInfo weapon = new WeaponInfo();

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
					// Add to list
					if (checkExistence && weapon.getCount() != 0) {
						weaponsList.add(weapon);
					} else if (!checkExistence) {
						weaponsList.add(weapon);
					}
				} catch (NullPointerException np) {
					// throw GW exception
					throw new GWException("Null Pinter Exception - " + np.getMessage());
				} catch (Exception e1) {
					// throw GW exception
					throw new GWException(e1.getMessage());
				}
			}
		}
		return weaponsList;
	}

	/**
	 * Returns the literal success or the server's reason. It reads the same Weapons wrapper as
	 * getWeaponsList but leaves the cached catalogue in Constants untouched.
	 */
	public static String getWeaponTradeResult(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document document;
		try {
			// parser XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			document = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = document.getRootElement().getChild("Weapons");
		
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		String result;
		if (!e.getChild("status").getValue().equals("success")) {
			result = e.getChild("reason").getValue();
		} else {
			result = "success";
		}

		return result;
	}

	/**
	 * Parses the gang roster into GangInfo objects, each carrying identity, fight and level fields
	 * plus that member's store items. A non-success status, a missing gangMembers element or one
	 * with no content all return an empty list, and no reason text is passed back.
	 */
	public static List<GangInfo> getMyGangMembers(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {
			// parser XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = myDocument.getRootElement().getChild("myGang");
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		List<GangInfo> gangsList = new ArrayList<GangInfo>();
		if (e.getChild("status").getValue().equals("success")) {
			Element membersElement = e.getChild("gangMembers");
			// getContentSize counts every content node, including whitespace text, so an element
			// holding only line breaks passes this check and then yields zero children in the
			// loop.
			if (membersElement == null || membersElement.getContentSize() == 0) {
				return (ArrayList<GangInfo>) gangsList;
			}
			List<?> children = membersElement.getChildren();
			for (int i = 0; i < children.size(); i++) {
				Element child = (Element) children.get(i);
				try {
					GangInfo gang = new GangInfo();
					// extract data
					Element elem = child.getChild("gangInfo");
					// Each member wraps its data in a gangInfo child. Only a subset of
					// parseGangInfo's fields is read here, so money, energy, health, stamina and
					// experience are not set on these objects.
					gang.setId(Long.parseLong(elem.getChild("gangId").getValue()));
					gang.setName(elem.getChild("name").getValue());
					gang.setNumberOfJobs(Integer.parseInt(elem.getChild("numberOfJobs").getValue()));
					gang.setFightsWon(Integer.parseInt(elem.getChild("fightsWon").getValue()));
					gang.setFightsLost(Integer.parseInt(elem.getChild("fightsLost").getValue()));
					gang.setBountykills(Integer.parseInt(elem.getChild("bountyKills").getValue()));
					gang.setKillCount(Integer.parseInt(elem.getChild("killCount").getValue()));
					gang.setDeathCount(Integer.parseInt(elem.getChild("deathCount").getValue()));
					gang.setGangSize(Integer.parseInt(elem.getChild("gangSize").getValue()));
					gang.setLevel(Integer.parseInt(elem.getChild("gangLevel").getValue()));
					gang.setFriendCode(elem.getChild("friendCode").getValue());
					gang.setErrorMessage("");

					// Both storeItems and its items child are required for every member; a missing
					// one aborts the whole roster with GWException.
					Element items = child.getChild("storeItems").getChild("items");
					List<WeaponInfo> weaponsList = new ArrayList<WeaponInfo>();

					weaponsList.addAll(extractWeaponsFromList(items.getChild("weapons"), false));
					weaponsList.addAll(extractWeaponsFromList(items.getChild("armor"), false));
					weaponsList.addAll(extractWeaponsFromList(items.getChild("vehicle"), false));
					// Only special items use the existence filter, so a member's list holds every
					// weapon, armor and vehicle entry but only the special items with a nonzero
					// count.
					weaponsList.addAll(extractWeaponsFromList(items.getChild("specialItems"), true));
					gang.setWeaponsList(weaponsList);
					// A failure on any later member discards the members already parsed, since the
					// exception leaves the method.
					gangsList.add(gang);
				} catch (NullPointerException np) {
					// throw GW exception
					throw new GWException("Null Pinter Exception - " + np.getMessage());
				} catch (Exception ex) {
					// throw GW exception
					throw new GWException(ex.getMessage());
				}
			}
		}

		return (ArrayList<GangInfo>) gangsList;
	}

	/**
	 * Returns a map with the keys status, reason and healingAmount, copied as raw text. It does
	 * not branch on status, so all three elements must be present in every reply or GWException is
	 * thrown.
	 */
	public static HashMap<String, String> getDoctorInfo(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {
			// parser XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		HashMap<String, String> hospital = new HashMap<String, String>();
		try {
			// The hospitalInfo lookup is inside the outer try, so a missing wrapper becomes
			// GWException rather than an unchecked exception.
			Element e = myDocument.getRootElement().getChild("hospitalInfo");
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ge) {
				
			} catch (Exception ex) {
			
			}
			String status = e.getChild("status").getValue();
			String reason = e.getChild("reason").getValue();
			String healingAmount = e.getChild("healingAmount").getValue();

			hospital.put("status", status);
			hospital.put("reason", reason);
			hospital.put("healingAmount", healingAmount);
		} catch (NullPointerException np) {
			// throw GW exception
			throw new GWException("Null Pinter Exception - " + np.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		return hospital;
	}

	/**
	 * Returns status, reason, currentHealth and bankBanlance as raw strings, under keys equal to
	 * the element names. All four are required even when status is not success, and any missing
	 * one becomes GWException.
	 */
	public static HashMap<String, String> healCharacter(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {
			// parser XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		HashMap<String, String> doctor = new HashMap<String, String>();
		try {
			Element e = myDocument.getRootElement().getChild("healCharacter");
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ge) {
				
			} catch (Exception ex) {
			
			}
			String status = e.getChild("status").getValue();
			String reason = e.getChild("reason").getValue();
			String currentHealth = e.getChild("currentHealth").getValue();
			String bankBanlance = e.getChild("bankBanlance").getValue();

			doctor.put("status", status);
			doctor.put("reason", reason);
			doctor.put("currentHealth", currentHealth);
			doctor.put("bankBanlance", bankBanlance);

		} catch (NullPointerException np) {
			// throw GW exception
			throw new GWException("Null Pointer Exception - " + np.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		return doctor;
	}

	/**
	 * Returns success after replacing Constants.JOBS with the parsed jobs, or the server's reason,
	 * in which case the previous job list is kept. The list is published only after every job has
	 * parsed, so one bad entry leaves Constants.JOBS untouched.
	 */
	public static String getJobsList(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {

			// parser XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = myDocument.getRootElement().getChild("jobs");
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		List<JobInfo> jobsList = new ArrayList<JobInfo>();
		String status = e.getChild("status").getValue();
		if (status == null || status.equals("success")) {
			// On success jobList must exist. getChildren is called on it outside the try, so its
			// absence surfaces as a NullPointerException, not GWException.
			Element jobListElement = e.getChild("jobList");
			List<?> children = jobListElement.getChildren();
			try {
				for (int i = 0; i < children.size(); i++) {
					// extract Job
					Element elem = (Element) children.get(i);
					JobInfo job = new JobInfo();
					job.setId(Long.parseLong(elem.getChild("jobId").getValue()));
					// The job's name is taken from its description element.
					job.setName(elem.getChild("description").getValue());
					job.setPayout(Double.parseDouble(elem.getChild("payout").getValue()));

					job.setLevelRequired(Integer.parseInt(elem.getChild("levelRequired").getValue()));
					job.setEnergyRequired(Integer.parseInt(elem.getChild("energyRequired").getValue()));
					job.setGangstersRequired(Integer.parseInt(elem.getChild("gangsterRequired").getValue()));
					job.setExperienceGained(Integer.parseInt(elem.getChild("experienceGained").getValue()));

					// itemChance also serves as the count of the reward item. When it is positive,
					// the first item under itemGained is used and its count is overwritten, so an
					// itemChance of 25 gives a WeaponInfo with count 25 whatever itemCount said.
					// Zero or a negative value sets the reward to null, and an empty itemGained
					// leaves it unset.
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
					// Required items go through extractAndFindWeapons, which reads fewer fields
					// and returns an empty list when ItemsRequired is missing.
					job.setWeaponsRequired(extractAndFindWeapons(elem.getChild("ItemsRequired")));
					// Whether the gang owns the required items comes from the server flag, with
					// exactly 1 meaning yes and any other text, such as 0 or 2, meaning no.
					// gangRequirementStatus and its itemsRequirement child must both be present.
					if (elem.getChild("gangRequirementStatus").getChild("itemsRequirement").getValue().equals("1"))
						job.setHasRequiredWeapons(true);
					else
						job.setHasRequiredWeapons(false);

					// Add to Jobs list
					jobsList.add(job);
				}

			} catch (NullPointerException np) {
				// throw GW exception
				throw new GWException("Null Pinter Exception - " + np.getMessage());
			} catch (Exception ex) {
				// throw GW exception
				throw new GWException(ex.getMessage());
			}

			Constants.JOBS = jobsList;
		} else {
			status = e.getChild("reason").getValue();
		}

		return status;
	}

	/**
	 * Reads requirement lists more loosely than extractWeaponsFromList. A null e gives an empty
	 * list, name, stats and prices are not read, and imageUrl is optional, falling back to the
	 * empty string. itemId, itemCount and type remain required, and a failure in any child aborts
	 * the list with GWException.
	 */
	private static List<WeaponInfo> extractAndFindWeapons(Element e) throws GWException {
		List<WeaponInfo> weaponsList = new ArrayList<WeaponInfo>();
		if (e != null) {
			List<?> weaponElements = e.getChildren();
			if (weaponElements != null) {
				for (int item = 0; item < weaponElements.size(); item++) {
					try {
						Element elem = (Element) weaponElements.get(item);
						WeaponInfo weapon = new WeaponInfo();

						weapon.setId(Long.parseLong(elem.getChild("itemId").getValue()));
						weapon.setCount(Integer.parseInt(elem.getChild("itemCount").getValue()));
						weapon.setType(Integer.parseInt(elem.getChild("type").getValue()));
						String url = "";
						// A missing imageUrl makes getChild return null; the resulting exception
						// is swallowed here, so only this one field falls back.
						try {
							url = elem.getChild("imageUrl").getValue();
						} catch (Exception e1) {
						}
						weapon.setImageUrl(url);
						weaponsList.add(weapon);
					} catch (NullPointerException np) {
						// throw GW exception
						throw new GWException("Null Pinter Exception - " + np.getMessage());
					} catch (Exception e1) {
						throw new GWException(e1.getMessage());
					}
				}
			}
		}
		return weaponsList;
	}

	/**
	 * Returns a map whose result key holds success or the failure reason. Its reason key holds the
	 * reason element's text on success, read as the item gained, or the literal false on failure.
	 * It also reads the player's gangInfo, which sits directly under the root beside doJob, and
	 * copies level, level experience, the level maximum and skill points as strings.
	 */
	public static HashMap<String, String> getDoJobResult(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document document;
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			document = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element root = document.getRootElement();
		Element e = root.getChild("doJob");
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		String status;
		String itemGained = "false";
		String result;
		status = e.getChild("status").getValue();
		if (!status.equals("success")) {
			result = e.getChild("reason").getValue();
		} else {
			result = "success";
			// On success the reason element is read as the item-gained text, so it must be present
			// then as well.
			itemGained = "" + e.getChild("reason").getValue();
		}

		HashMap<String, String> jobResults = new HashMap<String, String>();

		jobResults.put("result", result);
		jobResults.put("reason", itemGained);

		// parseGangInfo requires every gang field, so a reply without the full gangInfo block
		// throws GWException even after a successful job. The parsed object is used only for the
		// four values below and is not stored.
		GangInfo gangInfo = parseGangInfo(root.getChild("gangInfo"));

		jobResults.put("level", "" + gangInfo.getLevel());
		jobResults.put("myExperience", "" + gangInfo.getLevelExperience());
		jobResults.put("maxExperience", "" + gangInfo.getLevelMaxExperience());

		jobResults.put("skillPoints", "" + gangInfo.getSkillPoints());

		return jobResults;
	}

	/**
	 * Returns success or the reason. On success it first writes totalIncome, totalUpkeep and
	 * cashFlow into Constants.GANG_INFO, then parses the property list. The list is published to
	 * Constants.PROPERTIES and to GANG_INFO only after every entry has parsed. A bad entry
	 * therefore leaves the new income figures alongside the old list.
	 */
	public static String getPropertiesList(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {
			// parser XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = myDocument.getRootElement().getChild("properties");
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		List<PropertyInfo> propertiesList = new ArrayList<PropertyInfo>();
		String status = e.getChild("status").getValue();
		if (status == null || status.equals("success")) {

			// incomeStats and its three children are read outside the try, so their absence or a
			// non-numeric value escapes as an unchecked exception instead of GWException.
			Element incomeStats = e.getChild("incomeStats");

			double income = Double.parseDouble(incomeStats.getChild("totalIncome").getValue());
			Constants.GANG_INFO.setIncome(income);
			double upkeep = Double.parseDouble(incomeStats.getChild("totalUpkeep").getValue());
			Constants.GANG_INFO.setUpkeep(upkeep);
			double cashFlow = Double.parseDouble(incomeStats.getChild("cashFlow").getValue());
			Constants.GANG_INFO.setCashFlow(cashFlow);

			Element propertyListElement = e.getChild("propertyList");
			List<?> children = propertyListElement.getChildren();
			try {
				for (int i = 0; i < children.size(); i++) {
					// extract Item
					Element elem = (Element) children.get(i);
					PropertyInfo property = new PropertyInfo();
					property.setId(Long.parseLong(elem.getChild("propertyId").getValue()));
					property.setName(elem.getChild("name").getValue());
					property.setCount(Integer.parseInt(elem.getChild("propertyCount").getValue()));
					property.setIncome(Double.parseDouble(elem.getChild("income").getValue()));
					property.setBuyingAmount(Double.parseDouble(elem.getChild("buyingAmount").getValue()));
					property.setSellingAmount(Double.parseDouble(elem.getChild("sellingAmount").getValue()));
					property.setBuiltOn(Long.parseLong(elem.getChild("builtOn").getValue()));
					property.setBuiltOnName(elem.getChild("builtOnName").getValue());

					// The type is parsed as a byte, so a value outside -128 to 127 fails with
					// NumberFormatException, which is wrapped as GWException. 0 means undeveloped
					// and any other value, such as 1 or 5, means developed.
					int type = Byte.parseByte(elem.getChild("type").getValue());
					if (type == 0) {
						property.setType(PropertyInfo.PropertyType.UNDEVELOPED);
					} else {
						property.setType(PropertyInfo.PropertyType.DEVELOPED);
					}
					property.setImageUrl(elem.getChild("imageUrl").getValue());

					propertiesList.add(property);
				}
			} catch (NullPointerException np) {
				// throw GW exception
				throw new GWException("Null Pinter Exception - " + np.getMessage());
			} catch (Exception ex) {
				// throw GW exception
				throw new GWException(ex.getMessage());
			}

			// Both fields receive the same list instance, so a change made through one is visible
			// through the other.
			Constants.PROPERTIES = propertiesList;
			Constants.GANG_INFO.setPropertiesList(propertiesList);
		} else {
			status = e.getChild("reason").getValue();
		}

		return status;
	}

	/**
	 * An action of 1 reads purchaseProperty and any other value reads sellProperty. It returns
	 * success or the reason, and in both cases copies cashInHand and the three income figures into
	 * Constants.GANG_INFO, so the reply must carry them even on failure.
	 */
	public static String getPropertyTradeResult(String serverResponse, int action) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {
			// parser XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = myDocument.getRootElement();
		if (action == 1) {// buy
			e = e.getChild("purchaseProperty");
		} else {// sale
			e = e.getChild("sellProperty");
		}
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		String result;
		if (!e.getChild("status").getValue().equals("success")) {
			result = e.getChild("reason").getValue();
		} else {
			result = "success";
		}

		// Cash in hand from the trade element is written straight onto GANG_INFO, in addition to
		// the gangStats block passed to updateUserStats.
		double cashInHand = Double.parseDouble(e.getChild("cashInHand").getValue());
		Constants.GANG_INFO.setCashInHand(cashInHand);

		Element incomeStats = e.getChild("incomeStats");

		double income = Double.parseDouble(incomeStats.getChild("totalIncome").getValue());
		Constants.GANG_INFO.setIncome(income);
		double upkeep = Double.parseDouble(incomeStats.getChild("totalUpkeep").getValue());
		Constants.GANG_INFO.setUpkeep(upkeep);
		double cashFlow = Double.parseDouble(incomeStats.getChild("cashFlow").getValue());
		Constants.GANG_INFO.setCashFlow(cashFlow);

		return result;
	}

	/**
	 * Returns three items: the literal success, then the bank balance and the cash in hand as raw
	 * text. No status element is checked, so the first item is success whenever both values are
	 * present, and a missing one throws an unwrapped NullPointerException.
	 */
	public static List<String> getBankInfo(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document document;
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			document = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = document.getRootElement().getChild("bankInfo");
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		List<String> bankInfo = new ArrayList<String>();
		bankInfo.add("success");
		bankInfo.add(e.getChild("bankBalance").getValue());
		bankInfo.add(e.getChild("cashInHand").getValue());

		return bankInfo;
	}

	/**
	 * An action of 1 reads depositCash and any other value reads withdrawCash. The list holds one
	 * item, the reason, on failure, and three on success: success, bank balance and cash in hand,
	 * so its size or first item tells the outcomes apart. Every lookup is inside the outer try, so
	 * any failure becomes GWException.
	 */
	public static List<String> getTransactionResult(String serverResponse, byte action) throws GWException {
		SAXBuilder builder = newBuilder();
		Document document;
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			document = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = document.getRootElement();
		List<String> transactionResults = new ArrayList<String>();
		try {
			// extract data
			if (action == 1) {
				e = e.getChild("depositCash");
			} else {
				e = e.getChild("withdrawCash");
			}
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ge) {
				
			} catch (Exception ex) {
			
			}

			if (!e.getChild("status").getValue().equals("success")) {
				transactionResults.add(e.getChild("reason").getValue());
			} else {
				transactionResults.add("success");
				transactionResults.add(e.getChild("bankBalance").getValue());
				transactionResults.add(e.getChild("cashInHand").getValue());
			}
		} catch (Exception e1) {
			// throw GW exception
			throw new GWException(e1.getMessage());
		}

		return transactionResults;
	}

	/**
	 * Returns possible opponents as partial GangInfo objects holding id, name, size and level. The
	 * bounty amount is stored in the cashInHand field and must be read back through that getter. A
	 * non-success status returns an empty list with no reason text.
	 */
	public static List<GangInfo> getFightersList(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {

			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = myDocument.getRootElement().getChild("getFights");
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		List<GangInfo> gangList = new ArrayList<GangInfo>();
		String status = e.getChild("status").getValue();
		if (status != null && status.equals("success")) {
			Element fighterListElement = e.getChild("gangList");
			List<?> children = fighterListElement.getChildren();
			try {
				for (int i = 0; i < children.size(); i++) {
					Element elem = (Element) children.get(i);
					GangInfo gang = new GangInfo();

					// extract data
					gang.setId(Long.parseLong(elem.getChild("gangId").getValue()));
					gang.setName(elem.getChild("name").getValue());
					gang.setGangSize(Integer.parseInt(elem.getChild("gangSize").getValue()));
					gang.setLevel(Integer.parseInt(elem.getChild("gangLevel").getValue()));
					gang.setCashInHand(Double.parseDouble(elem.getChild("bountyAmount").getValue()));

					gangList.add(gang);
				}

				// Returning here hands back the same filled list as the return at the end of the
				// method.
				return (ArrayList<GangInfo>) gangList;
			} catch (NullPointerException np) {
				// throw GW exception
				throw new GWException("Null Pinter Exception - " + np.getMessage());
			} catch (Exception ex) {
				// throw GW exception
				throw new GWException(ex.getMessage());
			}
		}

		return (ArrayList<GangInfo>) gangList;
	}

	/**
	 * Returns the keys status and result. Only the exact status failure puts the reason into
	 * result. Any other status, including success, reads userCashInHand instead, so that element
	 * must be present then.
	 */
	public static HashMap<String, String> addToHistlistResult(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		HashMap<String, String> results = new HashMap<String, String>();
		String success;
		Element e = myDocument.getRootElement().getChild("addToHitlist");
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		String status = e.getChild("status").getValue();
		if (status.equals("failure")) {
			success = e.getChild("reason").getValue();
		} else {
			success = e.getChild("userCashInHand").getValue();
		}

		results.put("status", status);
		results.put("result", success);
		return results;
	}

	/**
	 * Returns status, result, targetStatus, experienceGained and the four level fields. result
	 * stays the empty string unless status is exactly failure, and experienceGained is always 0
	 * here. Unlike getDoJobResult, gangInfo is read inside the punch element, and parseGangInfo
	 * requires it in full.
	 */
	public static HashMap<String, String> getPunchResult(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		HashMap<String, String> results = new HashMap<String, String>();
		String success = "";
		Element e = myDocument.getRootElement().getChild("punch");
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		String status = e.getChild("status").getValue();
		if (status.equals("failure")) {// DEAD or whatever else
			success = e.getChild("reason").getValue();
		}

		results.put("status", status);
		results.put("result", success);

		// targetStats is read whatever the status, so it must be present even on failure.
		Element targetStats = e.getChild("targetStats");
		String targetStatus = "0";
		// Target status codes are 2 for dead, 1 for hospitalized and 0 for neither. Dead is tested
		// first, so a target flagged both dead and hospitalized reports 2.
		if (targetStats.getChild("isDead").getValue().equals("1")) {
			targetStatus = "2";// IS DEAD
		} else if (targetStats.getChild("isHospitalized").getValue().equals("1")) {
			targetStatus = "1";// HOSPITALIZED
		}

		results.put("targetStatus", targetStatus);

		results.put("experienceGained", "0");

		GangInfo gangInfo = parseGangInfo(e.getChild("gangInfo"));

		results.put("level", "" + gangInfo.getLevel());
		results.put("myExperience", "" + gangInfo.getLevelExperience());
		results.put("maxExperience", "" + gangInfo.getLevelMaxExperience());

		results.put("skillPoints", "" + gangInfo.getSkillPoints());

		return results;
	}

	/**
	 * isFight selects doFight, and false selects attackToHitlist. On the exact status failure only
	 * status and result, the reason, are set. Any other status adds the damage taken and dealt,
	 * experience, cash, kill and death counts and the level fields, all copied as raw text;
	 * targetStats and userStats must then be present.
	 */
	public static HashMap<String, String> getFightAttackResult(String serverResponse, boolean isFight) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		HashMap<String, String> results = new HashMap<String, String>();
		Element e = myDocument.getRootElement();
		if (isFight) {
			e = e.getChild("doFight");
		} else {
			e = e.getChild("attackToHitlist");
		}
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		String status = e.getChild("status").getValue();
		results.put("status", status);
		if (status.equals("failure")) {// DEAD or whatever else
			results.put("result", e.getChild("reason").getValue());
		} else {
			results.put("result", e.getChild("result").getValue());

			Element myStats = e.getChild("userStats");

			results.put("damageToUser", myStats.getChild("damageToUser").getValue());
			results.put("experienceGained", myStats.getChild("experienceGained").getValue());
			results.put("cashGained", myStats.getChild("cashGained").getValue());
			results.put("deathCount", myStats.getChild("deathCount").getValue());
			results.put("killCount", myStats.getChild("killCount").getValue());
			// The level fields use the same keys as getDoJobResult and getPunchResult (level,
			// myExperience, maxExperience, skillPoints), so all three maps expose them under one
			// set of names.
			results.put("level", myStats.getChild("gangLevel").getValue());
			results.put("myExperience", myStats.getChild("levelExp").getValue());
			results.put("maxExperience", myStats.getChild("levelMaxExp").getValue());
			results.put("skillPoints", myStats.getChild("skillPoints").getValue());

			Element targetStats = e.getChild("targetStats");
			results.put("damageToTarget", targetStats.getChild("damageToTarget").getValue());

			// Only hitlist attacks carry bountyStatus; for plain fights the key is absent from the
			// map.
			if (!isFight)
				results.put("bountyStatus", e.getChild("bountyStatus").getValue());

			// Same code scheme as getPunchResult: 2 for dead takes precedence over 1 for
			// hospitalized, otherwise 0.
			String targetStatus = "0";
			if (targetStats.getChild("isDead").getValue().equals("1")) {
				targetStatus = "2";// IS DEAD
			} else if (targetStats.getChild("isHospitalized").getValue().equals("1")) {
				targetStatus = "1";// HOSPITALIZED
			}

			results.put("targetStatus", targetStatus);
		}

		return results;
	}

	/**
	 * Returns null when status is not success. Otherwise the map holds myRespectPoint, the
	 * player's respect points in an offer whose id is 0, plus up to six offers identified by
	 * position rather than content: weapon, cash, gangsters, energy, health and stamina, in that
	 * order. A reply with three offer children yields only myRespectPoint, weapon, cash and
	 * gangsters, and children beyond the sixth are ignored. Number errors here are not wrapped in
	 * GWException, except those raised inside extractWeaponsFromList.
	 */
	public static HashMap<String, GodfatherOffer> getGodfatherOffers(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = myDocument.getRootElement().getChild("Godfather");
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		HashMap<String, GodfatherOffer> offersList = null;
		if (e.getChild("status").getValue().equals("success")) {
			offersList = new HashMap<String, GodfatherOffer>();
			GodfatherOffer offer;

			// Respect Points info
			offer = new GodfatherOffer();
			offer.setId(0L);
			offer.setRespectPoints(Integer.parseInt(e.getChild("respectPoints").getValue()));
			offersList.put("myRespectPoint", offer);

			// godfatherOffers must be present on success; if it is absent, calling getChildren
			// throws a NullPointerException.
			List<?> offers = e.getChild("godfatherOffers").getChildren();
			// Weapon offer
			if (offers.size() > 0) {
				Element elem = (Element) offers.get(0);
				offer = new GodfatherOffer();
				// offerId is parsed as an int and widened into the id. The weapon offer also takes
				// the first special item, if there is one.
				offer.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
				offer.setDescription(elem.getChild("description").getValue());
				offer.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));

				List<WeaponInfo> wList = extractWeaponsFromList(elem.getChild("specialItem"), false);

				if (wList != null && wList.size() > 0) {
					offer.setWeapon(wList.get(0));
				}
				offersList.put("weapon", offer);
			}

			// Cash offer
			if (offers.size() > 1) {
				Element elem = (Element) offers.get(1);
				offer = new GodfatherOffer();
				offer.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
				offer.setDescription(elem.getChild("description").getValue());
				// Only the cash and members offers carry an offer value, read as a long from
				// cashGained and members respectively.
				offer.setOfferValue(Long.parseLong(elem.getChild("cashGained").getValue()));
				offer.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));

				offersList.put("cash", offer);
			}

			// Members offer
			if (offers.size() > 2) {
				Element elem = (Element) offers.get(2);
				offer = new GodfatherOffer();
				offer.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
				offer.setDescription(elem.getChild("description").getValue());
				offer.setOfferValue(Long.parseLong(elem.getChild("members").getValue()));
				offer.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));

				offersList.put("gangsters", offer);
			}

			// Energy offer
			if (offers.size() > 3) {
				Element elem = (Element) offers.get(3);
				offer = new GodfatherOffer();
				offer.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
				offer.setDescription(elem.getChild("description").getValue());
				offer.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));

				offersList.put("energy", offer);
			}

			// Health offer
			if (offers.size() > 4) {
				Element elem = (Element) offers.get(4);
				offer = new GodfatherOffer();
				offer.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
				offer.setDescription(elem.getChild("description").getValue());
				offer.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));

				offersList.put("health", offer);
			}

			// Stamina offer
			if (offers.size() > 5) {
				Element elem = (Element) offers.get(5);
				offer = new GodfatherOffer();
				offer.setId(Integer.parseInt(elem.getChild("offerId").getValue()));
				offer.setDescription(elem.getChild("description").getValue());
				offer.setRespectPoints(Integer.parseInt(elem.getChild("respectPointsRequired").getValue()));

				offersList.put("stamina", offer);
			}
		}
		return offersList;
	}

	/**
	 * Returns success or the reason. Every lookup, including the availOffer wrapper, is inside the
	 * outer try, so any missing element becomes GWException.
	 */
	public static String availOfferResult(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document document;
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			document = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element root = document.getRootElement();
		try {
			Element e = root.getChild("availOffer");
			
			
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ge) {
				
			} catch (Exception ex) {
			
			}

			// extract data
			String result;
			if (!e.getChild("status").getValue().equals("success")) {
				result = e.getChild("reason").getValue();
			} else {
				result = "success";
			}

			return result;
		} catch (Exception e1) {
			// throw GW exception
			throw new GWException(e1.getMessage());
		}
	}

	/**
	 * Returns null on a non-success status. Otherwise it returns one HitlistItem per bounty, in
	 * document order, with target and payer ids and names, the amount, and the posting time as a
	 * Calendar.
	 */
	public static List<HitlistItem> getHitlist(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = myDocument.getRootElement().getChild("Hitlist");
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		List<HitlistItem> hitlist = null;
		String status = e.getChild("status").getValue();
		if (status == null || status.equals("success")) {
			hitlist = new ArrayList<HitlistItem>();
			Element bountyList = e.getChild("bountyList");
			List<?> children = bountyList.getChildren();
			try {
				for (int i = 0; i < children.size(); i++) {
					// extract item
					Element elem = (Element) children.get(i);
					HitlistItem hit = new HitlistItem();
					hit.setId(Long.parseLong(elem.getChild("id").getValue()));
					hit.setTargetId(Long.parseLong(elem.getChild("gangId_Target").getValue()));
					hit.setTargetName(elem.getChild("gangId_TargetName").getValue());
					hit.setPayerId(Long.parseLong(elem.getChild("gangId_PaidBy").getValue()));
					hit.setPayerName(elem.getChild("gangId_PaidByName").getValue());
					hit.setBountyAmount(Double.parseDouble(elem.getChild("bountyAmount").getValue()));
					// date format: month/day/year hour:minute:second AM|PM
					String[] date = elem.getChild("bountyDate").getValue().split(" ");
					// The value is split on spaces into date, time and the AM or PM marker. A
					// value with fewer than three parts throws ArrayIndexOutOfBoundsException,
					// which is wrapped as GWException.
					String[] day = date[0].split("/");
					String[] time = date[1].split(":");
					// The calendar starts from the current instant in the default time zone, and
					// only the fields set below are replaced, so milliseconds keep their current
					// value.
					Calendar c = Calendar.getInstance();
					// Calendar months are zero-based, so a month of 1 becomes 0 and 12 becomes 11.
					c.set(Calendar.MONTH, Integer.parseInt(day[0]) - 1);
					c.set(Calendar.DATE, Integer.parseInt(day[1]));
					c.set(Calendar.YEAR, Integer.parseInt(day[2]));
					// HOUR holds 0 to 11 within a half day, so the hour is reduced modulo 12. 12
					// becomes 0, which gives noon with PM below and midnight with AM, while 3
					// stays 3.
					c.set(Calendar.HOUR, Integer.parseInt(time[0]) % 12);
					c.set(Calendar.MINUTE, Integer.parseInt(time[1]));
					c.set(Calendar.SECOND, Integer.parseInt(time[2]));
					// Any marker other than exactly AM, including lowercase am, is treated as PM.
					if (date[2].equals("AM"))
						c.set(Calendar.AM_PM, Calendar.AM);
					else
						c.set(Calendar.AM_PM, Calendar.PM);

					hit.setBountyDate(c);

					hitlist.add(hit);
				}
			} catch (NullPointerException np) {
				// throw GW exception
				throw new GWException("Null Pinter Exception - " + np.getMessage());
			} catch (Exception ex) {
				// throw GW exception
				throw new GWException(ex.getMessage());
			}
		}
		return hitlist;
	}

	/**
	 * Returns null on a non-success status. Otherwise it returns one NewsInfo per entry, with the
	 * event as title, the result as detail and the time kept as raw text.
	 */
	public static List<NewsInfo> getNewsList(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = myDocument.getRootElement().getChild("newsUpdates");
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		List<NewsInfo> newsList = null;
		String status = e.getChild("status").getValue();
		if (status == null || status.equals("success")) {
			newsList = new ArrayList<NewsInfo>();
			Element newsElement = e.getChild("newsList");
			List<?> children = newsElement.getChildren();
			try {
				for (int i = 0; i < children.size(); i++) {
					// extract News Item
					Element elem = (Element) children.get(i);
					NewsInfo news = new NewsInfo();
					news.setId(Long.parseLong(elem.getChild("newsId").getValue()));
					news.setTitle(elem.getChild("event").getValue());
					news.setDetail(elem.getChild("result").getValue());
					news.setTime(elem.getChild("time").getValue());
					newsList.add(news);
				}
			} catch (NullPointerException np) {
				// throw GW exception
				throw new GWException("Null Pinter Exception - " + np.getMessage());
			} catch (Exception ex) {
				// throw GW exception
				throw new GWException(ex.getMessage());
			}
		}
		return newsList;
	}

	/**
	 * Returns success or the reason; no list in Constants is updated here.
	 */
	public static String deleteNews(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document document;
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			document = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = document.getRootElement().getChild("deleteNewsUpdate");
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		String result;
		if (!e.getChild("status").getValue().equals("success")) {
			result = e.getChild("reason").getValue();
		} else {
			result = "success";
		}

		return result;
	}

	/**
	 * Returns null on a non-success status, otherwise one InvitationInfo per entry in document
	 * order.
	 */
	public static List<InvitationInfo> getInvitations(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document myDocument;
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			myDocument = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = myDocument.getRootElement().getChild("invitations");
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		List<InvitationInfo> invitationsList = null;
		String status = e.getChild("status").getValue();
		if (status == null || status.equals("success")) {
			invitationsList = new ArrayList<InvitationInfo>();
			Element invitationListElement = e.getChild("invitationList");
			List<?> children = invitationListElement.getChildren();
			try {
				for (int i = 0; i < children.size(); i++) {
					// extract Invitation Item
					Element elem = (Element) children.get(i);
					InvitationInfo invitation = new InvitationInfo();
					invitation.setId(Long.parseLong(elem.getChild("invitationId").getValue()));
					invitation.setInvitorId(Long.parseLong(elem.getChild("invitorId").getValue()));
					invitation.setInvitorName(elem.getChild("invitorName").getValue());
					invitation.setEmail(elem.getChild("email").getValue());
					// Each entry has its own status child, parsed as an integer, which is separate
					// from the wrapper's status string checked above.
					invitation.setStatus(Integer.parseInt(elem.getChild("status").getValue()));
					invitationsList.add(invitation);
				}
			} catch (NullPointerException np) {
				// throw GW exception
				throw new GWException("Null Pinter Exception - " + np.getMessage());
			} catch (Exception ex) {
				// throw GW exception
				throw new GWException(ex.getMessage());
			}
		}

		return invitationsList;
	}

	/**
	 * accept set to true reads acceptInvitations and false reads rejectInvitations; the method
	 * returns success or the reason.
	 */
	public static String reactToInvitationResult(String serverResponse, boolean accept) throws GWException {
		SAXBuilder builder = newBuilder();
		Document document;
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			document = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = document.getRootElement();
		if (accept) {
			e = e.getChild("acceptInvitations");
		} else {
			e = e.getChild("rejectInvitations");
		}
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		String result;
		if (!e.getChild("status").getValue().equals("success")) {
			result = e.getChild("reason").getValue();
		} else {
			result = "success";
		}

		return result;
	}

	/**
	 * byEmail set to true reads inviteByEmail and false reads inviteMember; the method returns
	 * success or the reason.
	 */
	public static String recruitUser(String serverResponse, boolean byEmail) throws GWException {
		SAXBuilder builder = newBuilder();
		Document document;
		try {
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			document = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element e = document.getRootElement();
		if (byEmail) {
			e = e.getChild("inviteByEmail");
		} else {
			e = e.getChild("inviteMember");
		}
		try {
			updateUserStats(e.getChild("gangStats"));
		} catch (GWException ge) {
			
		} catch (Exception ex) {
		
		}

		String result;
		if (!e.getChild("status").getValue().equals("success")) {
			result = e.getChild("reason").getValue();
		} else {
			result = "success";
		}

		return result;
	}

	/**
	 * Returns the status text itself when it is success and the reason otherwise. The whole lookup
	 * is inside the outer try, so a missing element becomes GWException.
	 */
	public static String consumeSkillPoints(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document document;
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			document = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		Element root = document.getRootElement();
		try {
			Element e = root.getChild("consumeSkillPoints");
			try {
				updateUserStats(e.getChild("gangStats"));
			} catch (GWException ge) {
				
			} catch (Exception ex) {
			
			}

			String status = e.getChild("status").getValue();

			if (!status.equals("success")) {
				status = e.getChild("reason").getValue();
			}
			return status;
		} catch (Exception e1) {
			// throw GW exception
			throw new GWException(e1.getMessage());
		}
	}

	/**
	 * Does not refresh stats from a gangStats block. It only returns success or the reason, with
	 * every lookup failure wrapped as GWException.
	 */
	public static String resetAccountResult(String serverResponse) throws GWException {
		SAXBuilder builder = newBuilder();
		Document document;
		try {
			// parse XML file
			String cleaned = serverResponse.replaceAll("\t", "");
			StringReader sr = new StringReader(cleaned);
			document = builder.build(sr);
		} catch (JDOMException je) {
			// throw GW exception
			throw new GWException(je.getMessage());
		} catch (Exception e) {
			// throw GW exception
			throw new GWException(e.getMessage());
		}

		try {
			Element e = document.getRootElement().getChild("resetAccount");

			String status = e.getChild("status").getValue();

			if (!status.equals("success")) {
				status = e.getChild("reason").getValue();
			}
			return status;
		} catch (Exception e1) {
			// throw GW exception
			throw new GWException(e1.getMessage());
		}
	}

}
