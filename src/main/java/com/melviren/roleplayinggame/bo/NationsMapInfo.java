/*
 * Carries one nation's map figures as a plain Serializable bean with no logic: integer counts of
 * red and green lights, the nation id and the winning and loosing nation ids, and text fields for
 * strength, fights, win ratio and the winning and loosing differences. Nothing is computed or
 * checked here, so each getter returns exactly what the last setter call stored.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;

public class NationsMapInfo implements Serializable
{
	private int nationId;
	private int redLights;
	private int greenLights;
	private String strength;
	private String fights;
	private String loosingDiff;
	private String winningDiff;
	/**
	 * winRatio starts as an empty string, but the other String fields start as null, so an unset
	 * instance returns "" from getWinRatio and null from getStrength, getFights, getWinningDiff
	 * and getLoosingDiff.
	 */
	private String winRatio = "";
	private int    winningNationId;
	private int    loosingNationId;
	
	public int getNationId() {
		return nationId;
	}
	public void setNationId(int nationId) {
		this.nationId = nationId;
	}
	public int getRedLights() {
		return redLights;
	}
	public void setRedLights(int redLights) {
		this.redLights = redLights;
	}
	public int getGreenLights() {
		return greenLights;
	}
	public void setGreenLights(int greenLights) {
		this.greenLights = greenLights;
	}
	public String getStrength() {
		return strength;
	}
	public void setStrength(String strength) {
		this.strength = strength;
	}
	public String getFights() {
		return fights;
	}
	public void setFights(String fights) {
		this.fights = fights;
	}
	public String getWinRatio() {
		return winRatio;
	}
	public void setWinRatio(String ratio) {
		winRatio = ratio;
	}
	public int getWinningNationId() {
		return winningNationId;
	}
	public void setWinningNationId(int winningNationId) {
		this.winningNationId = winningNationId;
	}
	public int getLoosingNationId() {
		return loosingNationId;
	}
	public void setLoosingNationId(int loosingNationId) {
		this.loosingNationId = loosingNationId;
	}
	public String getWinningDiff() {
		return winningDiff;
	}
	public void setWinningDiff(String winningDiff) {
		this.winningDiff = winningDiff;
	}
	public String getLoosingDiff() {
		return loosingDiff;
	}
	public void setLoosingDiff(String loosingDiff) {
		this.loosingDiff = loosingDiff;
	}

	
}
