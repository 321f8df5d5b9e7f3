/*
 * Mutable holder for one offer: an id, application name, heading, description, market and image
 * URLs, and respect points, all filled through setters. No setter checks its input, so each field
 * keeps whatever was last passed, null included.
 */
package com.melviren.roleplayinggame.bo;

/**
 * One offer of another application, with the respect points it gives.
 */
public class OfferInfo
{
	private long id;
	private String applicationName;
	private String heading;
	private String description;
	private String marketUrl;
	private String imageUrl;
	/**
	 * Whole points as an int; no range is enforced here.
	 */
	private int respectPoints;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}
	
	public void setHeading(String heading) {
		this.heading = heading;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getMarketUrl() {
		return marketUrl;
	}
	
	public void setMarketUrl(String marketUrl) {
		this.marketUrl = marketUrl;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void setRespectPoints(int respectPoints) {
		this.respectPoints = respectPoints;
	}
}
