/*
 * Checks under Robolectric that every layout returned by the UserInterface getters of UI480x320
 * inflates and contains the view ids its screen looks up. SCREENS pairs each getter name with a
 * space-separated id list, where the token BAR stands for the shared status-bar ids in BAR. The
 * single test first requires one table row per interface method. It then calls each getter by
 * reflection, inflates the returned layout, resolves each id name through reflection on the app's
 * R.id class, and expects a view for it.
 */
package com.melviren.gangwars.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melviren.gangwars.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric runner provides an Android application and its resources on the JVM, so layouts
 * inflate without a device or emulator.
 */
@RunWith(RobolectricTestRunner.class)
public class UI480x320Test {

	// the status bar most screens look up
	private static final String BAR = "txtCash txtCashTime labelLevel txtLevel ExperienceBox labelExperience txtExpPoints levelProgress EnergyBox txtCurrentEnergy txtMaxEnergy txtEnergyTime HealthBox txtCurrentHealth txtMaxHealth txtHealthTime StaminaBox txtCurrentStamina txtMaxStamina txtStaminaTime GangBox txtGangSize labelGang";

	// getter -> ids its screen looks up: the root, the status bar and a few of its own
	private static final String[][] SCREENS = {
		{"getSplashScreen", "BG_Screen_Splash loading_splash txtSplashMessage"},
		{"getRegisterationScreen", "BG_Screen_Register RegistrationView btnNext ReferenceCodeView btnRegister editReferenceCode"},
		{"getHomeScreen", "BAR BG_Screen_Home btnHelp btnRecruit btnMyStats btnTips btnMoreGames"},
		{"getPropertiesScreen", "BAR BG_Screen_Properties labelProperties Properties_List btnSave btnBack"},
		{"getProfileScreen", "lblLevel GangDialog_ButtonsPanel btnResetAccount btnUpgradeSP lblJobsHeading lblJobs"},
		{"getItemDialogScreen", "LinearLayout01 ExtraInfo lblBuiltOn txtBuiltOn spnItemsCount btnBuy"},
		{"getDoctorScreen", "BAR BG_Screen_Doctor labelDoctor btnRefillHealth labelFor txtHealingAmount txtDoctorMessage"},
		{"getBankScreen", "BAR BG_Screen_Bank labelBank lblBankBalance txtBankBalance btnDeposit edtAmount"},
		{"getFightScreen", "BAR BG_Screen_Fight labelFight btnList btnMapView lblDefence Fight_List"},
		{"getOptionsScreen", "BAR BG_Screen_Options chkSounds chkNotification chkGameWake chkPassword txtPasssword"},
		{"getWeaponsScreen", "BAR BG_Screen_Weapons labelWeapons txtWeaponsExtraInfo Weapons_List btnSave btnBack"},
		{"getHitlistScreen", "BAR BG_Screen_Hitlist labelHitlist btnRefreshHitList txt_HitlistResult scrollHitlist Hitlist_List"},
		{"getNewsScreen", "BAR BG_Screen_News labelNews btnActionType txtAction btnAllType txtAll"},
		{"getInvitationsScreen", "BAR BG_Screen_Invitations labelInvitations btnAcceptAll btnRejectAll txt_InvitationsResult scrollInvitations"},
		{"getGodfatherScreen", "BAR BG_Screen_Godfather labelGodfather Offer_List WeaponStats txtWeaponPoints lblWeaponPoints"},
		{"getFightResultScreen", "lblCashReceived lblDollar lblExperience txtExtraResult lblOtherHealth txtOtherHealth"},
		{"getMyGangScreen", "BAR BG_Screen_MyGang labelMyGang txtMyGangExtraInfo btnAddToWL txt_WatchListInfo AddView"},
		{"getRecruitScreen", "BAR BG_Screen_Recruit lblFriendCodeMsg labelRecruit txtMyFriendCode lblMyFriendCode lblRecruitMsg"},
		{"getJobsScreen", "BAR BG_Screen_Jobs Jobs_List labelJobs txtJobsExtraInfo btnBack"},
		{"getUpgradeSkillPointsScreen", "BAR BG_Screen_Upgrade_SP labelUpgrade_SP lblAvailable_SP txtAvailable_SP btnUpgrade btnAddAttack"},
		{"getAddsDialog", "editGangName btnOk btnCancel"},
		{"getArmyShoutOutScreen", "BAR BG_Screen_Army labelListArmy btnShoutArmy btnRefreshArmy btnLeaveArmy AdMob_ArmyShoutOut"},
		{"getChallengesScreen", "BAR BG_Screen_challenges challenges_Body timeLeft btn_refresh MyChallengeLayout Challenger_name"},
		{"getCreateArmyScreen", "BAR edtArmyName chkTerms btnViewArmy btnCreateArmy btnCancelArmy edtArmySecretCode"},
		{"getCustomDialogScreen", "lblMsg BtnFacebook BtnTwitter btnClose"},
		{"getFightActionScreen", "BG_Screen_Fight AnimBarTop AnimBarBottom AnimText BulletsPanel imgBullet01"},
		{"getGiftScreen", "Button01 txtItemAttack txtItemDefence Game_Ad_Layout day5GiftBox LayoutAttackDefense"},
		{"getHaloweenBoardScreen", "BAR BG_Screen_LBoard tabCash tabJobsDone tabSpecialItems labelLBoard scrollLBoard"},
		{"getJoinArmyScreen", "BAR lblArmyName btnConfirm edtArmySecretCode txtGangName btnBack"},
		{"getLeadersBoardScreen", "BAR BG_Screen_LBoard PlayersList tabLevel tabFights tabChallenges tabKills"},
		{"getListArmy", "BAR Army_List AdMob_ArmyList txtGangName btnBack"},
		{"getMyWallScreen", "BAR BG_Screen_MyWall labelMyWall AdMob_MyWall txt_MessageResult scrollMessages Msg_List"},
		{"getOffersScreen", "BAR BG_Screen_Offers labelOffers Offers_List btnBack"},
		{"getPostMessageScreen", "BAR BG_Screen_PostMessage labelPostMessage Message btnPost AdMob_PostMessage btnBack"},
		{"getShoutOutArmyMessageScreen", "BAR BG_PostSoutOut_Army labelPostSoutOutArmy txtPostShoutOutArmy btn_PostShoutOutArmy btnBack"},
		{"getShoutOutMessageScreen", "BAR BG_Screen_PostMessage Message_ShoutOut btn_ShoutOut AdMob_PostMessage labelShoutOut btnBack"},
		{"getShoutOutScreen", "BAR BG_Screen_ShoutOut btnRefresh btnShout AdMob_ShoutOut labelShoutOut txt_MessageResult"},
		{"getTJFAppNotifierDisplay", "imgfeaturedicon txtsetname txtsetseacash txtsetprice btnSkipApp btnDownloadApp"},
		{"getTransferRespectPointsScreen", "edtRespectPoint btnTransfer btnCancel txtRewardPoints"},
		{"getTwitterDialogScreen", "editUsername editPassword btnPostTwitter"},
	};

	/**
	 * The test fails at the first missing method, unknown id name or absent view. For an absent
	 * view, the message names both the getter and the id, such as "getHomeScreen: btnHelp".
	 */
	@Test
	public void everyScreenLayoutInflatesWithTheIdsItsScreenLooksUp() throws Exception {
		// The application context gives the inflater access to the app's compiled layouts and ids.
		Context context = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(context);
		// ui is typed as the interface, and the reflective lookups below go through
		// UserInterface.class rather than the concrete class.
		UserInterface ui = new UI480x320();
		// Adding a getter to UserInterface without a matching SCREENS row makes this count check
		// fail. For an interface, getMethods() returns the public methods of the interface and its
		// superinterfaces, not those of Object.
		assertEquals(UserInterface.class.getMethods().length, SCREENS.length);
		for (String[] screen : SCREENS) {
			// getMethod finds the no-argument getter by name, and its boxed Integer result is the
			// layout resource id. With a null parent, the layout's root layout params are not
			// applied. That does not affect the id lookups.
			View root = inflater.inflate((Integer) UserInterface.class.getMethod(screen[0]).invoke(ui), null);
			// The replace is literal and case-sensitive, so an id such as AnimBarTop keeps its
			// text. Example: the getHomeScreen row becomes the 23 bar ids followed by its 6 own
			// ids, 29 checks in all.
			for (String id : screen[1].replace("BAR", BAR).split(" ")) {
				// getField throws NoSuchFieldException, failing the test, when the id name is not
				// in R.id at all. A null from findViewById means the id exists in R but not inside
				// this layout. getInt(null) reads the static field's value.
				assertNotNull(screen[0] + ": " + id, root.findViewById(R.id.class.getField(id).getInt(null)));
			}
		}
	}
}
