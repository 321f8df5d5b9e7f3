/*
 * Turns the pending changes in CoreConstants.SYNCDATA into the GangWars/SyncStats XML that Sync
 * posts, then URL-encodes the whole document. Most numeric fields are written only when they carry
 * information: when non-zero, or when non-negative for current values, income and upkeep. The
 * login flag decides which gang, energy and health fields appear.
 */
package com.melviren.roleplayinggame.bl;

import com.melviren.roleplayinggame.bo.SyncJobsPerformed;
import com.melviren.roleplayinggame.bo.SyncPropertyInfo;
import com.melviren.roleplayinggame.bo.SyncWeaponInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

public class XMLSyncRequestBuilder {

	/**
	 * Returns "" when SYNCDATA is null. When isChanged is false, it returns the encoded empty
	 * shell <GangWars><SyncStats></SyncStats></GangWars>. With isLoginRequst true, gangId,
	 * healthDelta, currentEnergy and currentStamina are left out, and energyDelta is sent only
	 * when negative. With isLoginRequst false, energyDelta is never sent.
	 */
	public static String xmlGenerator(boolean isLoginRequst) {
		String request = "";
		StringBuffer syncRequest = new StringBuffer();

		// Header
		syncRequest.append("<GangWars><SyncStats>");
		if (CoreConstants.SYNCDATA != null) {

			boolean isChanged = CoreConstants.SYNCDATA.getIsChanged();

			if (isChanged == true) {
				UUID syncId = CoreConstants.SYNCDATA.getSyncId();
				double cash = CoreConstants.SYNCDATA.getCashInHand();
				double jobCash = CoreConstants.SYNCDATA.getJobCashDelta();
				double propertyCash = CoreConstants.SYNCDATA
						.getPropertyCashDelta();
				double weaponCash = CoreConstants.SYNCDATA.getWeaponCashDelta();
				int numOfJobs = CoreConstants.SYNCDATA.getNumberOfJobs();
				int cur_energy = CoreConstants.SYNCDATA.getCurrentEnergy();
				int energy_delta = CoreConstants.SYNCDATA.getEnergyDelat();
				CoreConstants.SYNCDATA.getCurrentHealth();
				int health_delta =   CoreConstants.SYNCDATA.getHealthDelta();
				int cur_stamina = CoreConstants.SYNCDATA.getCurrentStamina();
				long exp_point = CoreConstants.SYNCDATA.getExperiencePoints();
				double income = CoreConstants.SYNCDATA.getIncome();
				double upkeep = CoreConstants.SYNCDATA.getUpkeep();
				int hour_consumed = CoreConstants.SYNCDATA.getHourConsumed();
				List<SyncWeaponInfo> weapons = CoreConstants.SYNCDATA
						.getWeaponGained();
				List<SyncPropertyInfo> property = CoreConstants.SYNCDATA
						.getProperty();
				CoreConstants.SYNCDATA.getSyncJobInfoList();

				SyncJobsPerformed jobsPerformed = CoreConstants.SYNCDATA
						.getSyncJobs();

				double halloweenCash = CoreConstants.SYNCDATA
						.getHalloweenJobCash();
				int halloweenJobCount = CoreConstants.SYNCDATA
						.getHalloweenJobsCount();
				if (!isLoginRequst) {
					syncRequest.append("<gangId>"
							+ CoreConstants.GANG_INFO.getId() + "</gangId>");
				}
				syncRequest.append("<syncId>" + syncId + "</syncId>");
				// Doubles are concatenated with Java's default formatting, so a cash of 150 is
				// written as <cashInHand>150.0</cashInHand>. A value of exactly 0.0 leaves the
				// element out.
				if (cash != 0.0) {
					syncRequest.append("<cashInHand>" + cash + "</cashInHand>");
				}
				if (jobCash != 0.0) {
					syncRequest.append("<jobCashDelta>" + jobCash
							+ "</jobCashDelta>");
				}
				if (propertyCash != 0.0) {
					syncRequest.append("<propertyCashDelta>" + propertyCash
							+ "</propertyCashDelta>");
				}
				if (weaponCash != 0.0) {
					syncRequest.append("<weaponCashDelta>" + weaponCash
							+ "</weaponCashDelta>");
				}
				if (numOfJobs != 0) {
					syncRequest.append("<numberOfJobs>" + numOfJobs
							+ "</numberOfJobs>");

				}

				if (isLoginRequst && energy_delta < 0) {
					syncRequest.append("<energyDelta>" + energy_delta
								+ "</energyDelta>");	
				} 					
				if (!isLoginRequst && health_delta != 0) {
					syncRequest.append("<healthDelta>" + health_delta
							+ "</healthDelta>");	
				}				

				// A negative current energy or stamina, such as -1, leaves the element out, while
				// 0 is still sent.
				if (!isLoginRequst  && cur_energy>=0) {
					syncRequest.append("<currentEnergy>" + cur_energy
							+ "</currentEnergy>");
				}
				

				if (!isLoginRequst && cur_stamina >= 0) {
					syncRequest.append("<currentStamina>" + cur_stamina
							+ "</currentStamina>");
				}

				if (exp_point != 0) {
					syncRequest.append("<experiencePoints>" + exp_point
							+ "</experiencePoints>");
				}
				// Income and upkeep are sent even when zero and dropped only when negative, unlike
				// the cash and job fields above.
				if (income >= 0) {
					syncRequest.append("<income>" + income + "</income>");
				}
				if (upkeep >= 0) {
					syncRequest.append("<upkeep>" + upkeep + "</upkeep>");
				}
				if (hour_consumed != 0) {
					syncRequest.append("<hoursConsumed>" + hour_consumed
							+ "</hoursConsumed>");
				}

				// Add weapons array
				if (weapons != null && weapons.size() != 0) {
					syncRequest.append("<weapons>");
					// Each weapon becomes <weapon><Id>..</Id><count>..</count></weapon>.
					// Properties below add a <propertyPrice> element as well.
					for (int i = 0; i < weapons.size(); i++) {
						SyncWeaponInfo newWeapon = weapons.get(i);
						syncRequest.append("<weapon>");
						syncRequest.append("<Id>" + weapons.get(i).getId()
								+ "</Id>");
						syncRequest.append("<count>" + newWeapon.getCount()
								+ "</count>");
						syncRequest.append("</weapon>");
					}
					syncRequest.append("</weapons>");
				}

				// Add Properties array
				if (property != null && property.size() != 0) {
					syncRequest.append("<properties>");
					for (int i = 0; i < property.size(); i++) {
						SyncPropertyInfo newproperty = property.get(i);
						syncRequest.append("<property>");
						syncRequest.append("<Id>" + newproperty.getId()
								+ "</Id>");
						syncRequest.append("<count>" + newproperty.getCount()
								+ "</count>");
						syncRequest.append("<propertyPrice>"
								+ newproperty.getPropertyPrice()
								+ "</propertyPrice>");
						syncRequest.append("</property>");
					}
					syncRequest.append("</properties>");
				}

				// The special cash and special job count are always written whenever isChanged is
				// true, zero values included.
				syncRequest
						.append("<SpecialCash>" + halloweenCash + "</SpecialCash>");
				syncRequest.append("<NumberOfSpecialJobs>" + halloweenJobCount
						+ "</NumberOfSpecialJobs>");

				// The performed jobs supply their own XML fragment, which is appended last inside
				// SyncStats.
				if (jobsPerformed != null) {

					syncRequest.append(jobsPerformed.ToXML());
				}
			}
			syncRequest.append("</SyncStats></GangWars>");
			request = syncRequest.toString();

			// Encoding
			try {
				// The whole document is percent-encoded here. Sync then sends it as a form value,
				// which parseParameters encodes again, so '<' leaves this method as %3C and
				// travels as %253C.
				request = URLEncoder.encode(request, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			// Encoding End
		}
		return request;
	}
}
