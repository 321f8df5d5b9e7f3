package com.melviren.roleplayinggame.bo;

/**
 * The featured application last reported by Tapjoy. Every value is kept as a String, as the
 * screen showing it reads them.
 */
public class TapjoyFeaturedInfo
{
	/**
	 * All five stay null until set.
	 */
	private String name;
	/**
	 * amount and cost stay text. Any arithmetic on them needs parsing, which throws on non-numeric
	 * text.
	 */
	private String amount;
	private String cost;
	private String iconURL;
	private String redirectURL;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAmount() {
		return amount;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getCost() {
		return cost;
	}
	
	public void setCost(String cost) {
		this.cost = cost;
	}
	
	public String getIconURL() {
		return iconURL;
	}
	
	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
	
	public String getRedirectURL() {
		return redirectURL;
	}
	
	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}
}
