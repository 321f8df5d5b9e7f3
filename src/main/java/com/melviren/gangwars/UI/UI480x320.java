/*
 * Maps each screen, dialog and panel of the game to the layout resource for the 480x320 layout
 * set, by implementing UserInterface with one getter per screen. Every getter returns a fixed
 * R.layout constant and keeps no state. So the getters may be called in any order and any number
 * of times, and each always gives the same id.
 */
package com.melviren.gangwars.UI;

import com.melviren.gangwars.lite.R;

/**
 * The 480x320 layout set: each screen's R.layout id.
 */
public class UI480x320 implements UserInterface
{
	public int getSplashScreen()
	{
		// The splash screen uses the layout named main, not one named after the screen.
		return R.layout.main;
	}

	public int getRegisterationScreen()
	{
		return R.layout.registration;
	}

	public int getHomeScreen()
	{
		// The home screen is drawn from the dashboard layout.
		return R.layout.dashboard;
	}

	public int getPropertiesScreen()
	{
		return R.layout.properties;
	}

	public int getProfileScreen()
	{
		return R.layout.gang_profile;
	}

	public int getItemDialogScreen()
	{
		return R.layout.item_dialog;
	}

	public int getDoctorScreen()
	{
		return R.layout.doctor;
	}

	public int getBankScreen()
	{
		return R.layout.bank;
	}

	public int getFightScreen()
	{
		return R.layout.fight;
	}

	public int getOptionsScreen()
	{
		return R.layout.options;
	}

	public int getWeaponsScreen()
	{
		return R.layout.weapons;
	}

	public int getHitlistScreen()
	{
		return R.layout.hitlist;
	}

	public int getNewsScreen()
	{
		return R.layout.news;
	}

	public int getInvitationsScreen()
	{
		return R.layout.invitations;
	}

	public int getGodfatherScreen()
	{
		return R.layout.godfather;
	}

	public int getFightResultScreen()
	{
		return R.layout.fight_result;
	}

	public int getMyGangScreen()
	{
		return R.layout.my_gang;
	}

	public int getRecruitScreen()
	{
		return R.layout.recruit;
	}

	public int getJobsScreen()
	{
		return R.layout.jobs;
	}

	public int getUpgradeSkillPointsScreen()
	{
		return R.layout.upgrade_skill_points;
	}

	public int getAddsDialog()
	{
		return R.layout.adds_dialog;
	}

	public int getArmyShoutOutScreen()
	{
		// Not the same as postshoutout_army, which getShoutOutArmyMessageScreen returns for
		// writing an army shout-out.
		return R.layout.shoutout_army;
	}

	public int getChallengesScreen()
	{
		return R.layout.challenges;
	}

	public int getCreateArmyScreen()
	{
		return R.layout.create_army;
	}

	public int getCustomDialogScreen()
	{
		return R.layout.custom_dialog;
	}

	public int getFightActionScreen()
	{
		return R.layout.fightaction;
	}

	public int getGiftScreen()
	{
		// The gift screen uses the daily_gifts layout.
		return R.layout.daily_gifts;
	}

	public int getHaloweenBoardScreen()
	{
		return R.layout.haloween_leader_board;
	}

	public int getJoinArmyScreen()
	{
		// The resource is spelled join_arrmy; renaming the layout means changing this reference
		// too.
		return R.layout.join_arrmy;
	}

	public int getLeadersBoardScreen()
	{
		return R.layout.leader_board;
	}

	public int getListArmy()
	{
		return R.layout.list_army;
	}

	public int getMyWallScreen()
	{
		return R.layout.mywall;
	}

	public int getOffersScreen()
	{
		return R.layout.offers;
	}

	public int getPostMessageScreen()
	{
		return R.layout.post_message;
	}

	public int getShoutOutArmyMessageScreen()
	{
		return R.layout.postshoutout_army;
	}

	public int getShoutOutMessageScreen()
	{
		return R.layout.shoutout_message;
	}

	public int getShoutOutScreen()
	{
		return R.layout.shoutout;
	}

	public int getTJFAppNotifierDisplay()
	{
		return R.layout.tapjoyfeaturedapp;
	}

	public int getTransferRespectPointsScreen()
	{
		// Respect point transfers use the army layout transferpoint_army.
		return R.layout.transferpoint_army;
	}

	public int getTwitterDialogScreen()
	{
		return R.layout.twitter_dialog;
	}
}
