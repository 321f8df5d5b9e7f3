package com.melviren.gangwars.lite.UI;

/**
 * Each getter returns an int identifying the layout for one screen, so a new screen needs a getter
 * here and in every implementation.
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
}
