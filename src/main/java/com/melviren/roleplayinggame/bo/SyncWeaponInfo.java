/*
 * Records the id and count of a weapon gained in a sync. SyncInfo.setWeaponGained appends these
 * records to its tradeWeapon list.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;

public class SyncWeaponInfo implements Serializable{

	private static final long serialVersionUID = 5575334130284320255L;
	
	private long id;
	private int weaponCount;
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
	return weaponCount;
	}
	public void setCount(int count) 
	{
	this.weaponCount= count;
	}
}
