/*
 * Collects one team player's parsed values: id, name, position type, salary, attack and defense,
 * prices, rating, club, required level and image URL. Every method in this class is a setter, so
 * the values go in here and none are returned through this class. Fields not set keep the Java
 * defaults: 0 for numbers and null for type and text.
 */
package com.melviren.roleplayinggame.bo;

/**
 * A player of a team, as XMLResponseParser.getPlayersList reads it.
 */
public class PlayerInfo
{

	/**
	 * The four positions are declared in the order goalkeeper, defender, midfielder, forward, so
	 * their ordinal() values run from 0 to 3 in that order.
	 */
	public enum PlayerType {GOAL_KEEPER, DEFENDER, MID_FIELDER, FORWARD}

	private long id;
	private String name;
	private PlayerType type;
	private double salary;
	private int attack;
	private int defense;
	private double initialPrice;
	private double transferCost;
	/**
	 * rating is a float, while salary and the two prices are doubles.
	 */
	private float rating;
	private String clubName;
	private int requiredLevel;
	private String imageUrl;
	/**
	 * position is a plain int, held separately from the PlayerType value in type.
	 */
	private int position;
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setType(PlayerType type) {
		this.type = type;
	}
	
	public void setSalary(double salary) {
		this.salary = salary;
	}
	
	public void setAttack(int attack) {
		this.attack = attack;
	}
	
	public void setDefense(int defense) {
		this.defense = defense;
	}
	
	public void setInitialPrice(double initialPrice) {
		this.initialPrice = initialPrice;
	}
	
	public void setTransferCost(double transferCost) {
		this.transferCost = transferCost;
	}
	
	public void setRating(float rating) {
		this.rating = rating;
	}
	
	public void setClubName(String clubName) {
		this.clubName = clubName;
	}
	
	public void setRequiredLevel(int requiredLevel) {
		this.requiredLevel = requiredLevel;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
}
