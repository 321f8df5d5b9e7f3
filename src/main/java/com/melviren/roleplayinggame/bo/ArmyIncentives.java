package com.melviren.roleplayinggame.bo;

import java.io.Serializable;

/**
 * One incentive an army offers: a label and its value as text.
 */
public class ArmyIncentives implements Serializable
{

	/**
	 * The fixed id keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1001016421294103094L;
	private String name;
	private String value;
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
}
