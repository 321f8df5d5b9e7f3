/*
 * Serializable holder for one set of nation statistics: fight count, strength, a win ratio as
 * text, the winning and losing nation ids and their texts. Each accessor reads or writes one field
 * with no checks.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class shape and a change to its
 * fields changes that value.
 */
public class NationStatsInfo implements Serializable {

    private int fights;

	private int strength;
    
    /**
     * Starts as an empty string, so getWinRatio returns non-null until setWinRatio(null) is
     * called.
     */
    private String winRatio = "";
    
    private int winningNationId;
    
    private int loosingNationId;
    
    private String winningText;
    
    private String loosingText;

    /**
     * Stored as an int but returned widened to double, so 7 comes back as 7.0; getFights does the
     * same.
     */
    public double getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public double getFights() {
        return fights;
    }

    public void setFights(int fights) {
        this.fights = fights;
    }

    public String getWinRatio() {
        return winRatio;
    }

    public void setWinRatio(String winRatio) {
        this.winRatio = winRatio;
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

    public String getWinningText() {
        return winningText;
    }

    public void setWinningText(String winningText) {
        this.winningText = winningText;
    }

    public String getLoosingText() {
        return loosingText;
    }

    public void setLoosingText(String loosingText) {
        this.loosingText = loosingText;
    }
}
