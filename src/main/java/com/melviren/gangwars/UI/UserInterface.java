/*
 * Declares what a screen-size layout set must supply: one int getter for each screen or dialog.
 * UIManager hands out one instance of it, currently a UI480x320, so screens can ask it which value
 * to use.
 */
package com.melviren.gangwars.UI;

/**
 * Every implementation must supply all of these getters, so a method added here must also be added
 * to UI480x320, the one implementation UIManager creates.
 */
public interface UserInterface 
{
	// getter functions for the screen layouts
	public int getSplashScreen();
	public int getRegisterationScreen();
	public int getHomeScreen();
	public int getPropertiesScreen();
	public int getProfileScreen();
	public int getItemDialogScreen();
	public int getDoctorScreen();
	public int getBankScreen();
	public int getFightScreen();
	public int getOptionsScreen();
	public int getWeaponsScreen();
	public int getHitlistScreen();
	public int getNewsScreen();
	public int getInvitationsScreen();
	public int getGodfatherScreen();
	public int getFightResultScreen();
	public int getMyGangScreen();
	public int getRecruitScreen();
	public int getJobsScreen();
	public int getUpgradeSkillPointsScreen();
	/**
	 * getAddsDialog, getListArmy and getTJFAppNotifierDisplay break the Screen suffix pattern, so
	 * callers must use them exactly as spelled.
	 */
	public int getAddsDialog();
	public int getArmyShoutOutScreen();
	public int getChallengesScreen();
	public int getCreateArmyScreen();
	public int getCustomDialogScreen();
	public int getFightActionScreen();
	public int getGiftScreen();
	public int getHaloweenBoardScreen();
	public int getJoinArmyScreen();
	public int getLeadersBoardScreen();
	public int getListArmy();
	public int getMyWallScreen();
	public int getOffersScreen();
	public int getPostMessageScreen();
	public int getShoutOutArmyMessageScreen();
	public int getShoutOutMessageScreen();
	public int getShoutOutScreen();
	public int getTJFAppNotifierDisplay();
	public int getTransferRespectPointsScreen();
	public int getTwitterDialogScreen();
}
