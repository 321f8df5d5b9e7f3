/*
 * Gives each game screen a fixed ad level from CoreConstants.Ads. BASIC goes to screens such as
 * the dashboard, jobs, weapons, fight, news, leaderboard, wall, offers and stats. NONE goes to the
 * gang, godfather, doctor, bank, options, recruit, skill-point upgrade and message-posting
 * screens. Every getter is static, takes no input and reads no state, so a screen's level changes
 * only by editing its return value here.
 */
package com.melviren.roleplayinggame.bl;

import com.melviren.roleplayinggame.utils.CoreConstants;

public class AdsConfiguration
{
	
	public static int getDashBoardConfig()
	{
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getJobsConfig()
	{
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getWeaponsConfig()
	{
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getFightConfig()
	{
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getPropertiesConfig()
	{
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getHitlistConfig()
	{
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getInvitationsConfig()
	{
		return CoreConstants.Ads.BASIC;
	}

	public static int getMyGangConfig()
	{
		return CoreConstants.Ads.NONE;
	}

	public static int getGodfatherConfig()
	{
		return CoreConstants.Ads.NONE;
	}
	
	public static int getDoctorConfig()
	{
		return CoreConstants.Ads.NONE;
	}
	
	public static int getBankConfig()
	{
		return CoreConstants.Ads.NONE;
	}
	
	public static int getNewsConfig()
	{
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getLeaderBoardConfig()
	{
		return CoreConstants.Ads.BASIC;
	}

	
	public static int getOptionsConfig()
	{
		return CoreConstants.Ads.NONE;
	}

	
	public static int getRecruitConfig()
	{
		return CoreConstants.Ads.NONE;
	}
	
	public static int getUpgradeSPConfig()
	{
		return CoreConstants.Ads.NONE;
	}
	
	
	public static int getPostMessageConfig()
	{
		return CoreConstants.Ads.NONE;
	}
	
	public static int getMyWallConfig()
	{
		return CoreConstants.Ads.BASIC;
	}

	
	public static int getOffersConfig()
	{
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getShoutOutConfig()
	{
		return CoreConstants.Ads.BASIC;
	}
	
	/**
	 * The shout-out screen gets BASIC while composing a shout-out message gets NONE, so the two
	 * levels are set separately.
	 */
	public static int getShoutOutMessageConfig()
	{
		return CoreConstants.Ads.NONE;
	}
	
	public static int getMyStatsConfig()
	{
		return CoreConstants.Ads.BASIC;
	}

	public static int getMyTeamsConfig()
	{
		return CoreConstants.Ads.BASIC;
	}

}
