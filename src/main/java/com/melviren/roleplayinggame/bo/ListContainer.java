package com.melviren.roleplayinggame.bo;

import java.io.Serializable;
import java.util.List;

/**
 * Carries a list of gang ids (hospitalized or dead) between screens as an Intent extra.
 */
public class ListContainer implements Serializable
{

	private static final long serialVersionUID = 2191575365069103949L;
	/**
	 * The container serializes only if the List passed in is itself Serializable.
	 */
	private List<Long> list;
	
	public List<Long> getList() {
		return list;
	}
	
	public void setList(List<Long> list) {
		this.list = list;
	}
}
