/*
 * Lazily creates one shared UserInterface on its first request and returns that same instance
 * afterwards; every screen size currently gets UI480x320.
 */
package com.melviren.gangwars.UI;

import com.melviren.gangwars.preferences.Settings;

public class UIManager
{
	public static UserInterface ui = null;
	
	public static UserInterface getUserInterface()
	{
		if (ui == null) 
		{
			if (Settings.ScreenSize.WIDTH == 480 && Settings.ScreenSize.HEIGHT == 320) 
			{
				ui = new UI480x320();
			}
			else
			{
			    /*
			     * fixed to 480x320 
			     */
			    ui = new UI480x320();
			}
		}
		
		return ui;
	}
}
