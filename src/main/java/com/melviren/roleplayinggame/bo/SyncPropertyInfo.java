/*
 * Records one property change in a sync, holding an id, a count and two prices.
 * SyncInfo.setProperty appends these records to its tradeProperty list.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;

public class SyncPropertyInfo implements Serializable{

	private static final long serialVersionUID = 48176370999915148L;
	
	private long id;
	private int propertyCount;
	private double updatedPrice;
	private double propertyPrice;
	
	
	public void setId(long id) 
	{
	this.id = id;
	}

	public long getId() 
	{
	return id;
	}
	
	public int getCount() 
	{
	return propertyCount;
	}
	public void setCount(int count) 
	{
	this.propertyCount= count;
	}

	/**
	 * getPrice and setPrice use updatedPrice, which is separate from propertyPrice, so the two
	 * prices can differ for the same entry.
	 */
	public double getPrice()
	{
		return updatedPrice;
	}
	public void setPrice(double price)
	{
		this.updatedPrice=price;
	}
	
	public double getPropertyPrice()
	{
		return propertyPrice;
	}
	public void setPropertyPrice(double _propertyPrice)
	{
		this.propertyPrice=_propertyPrice;
	}
}
