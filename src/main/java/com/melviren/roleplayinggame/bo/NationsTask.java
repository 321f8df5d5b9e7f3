package com.melviren.roleplayinggame.bo;

/**
 * The task the nations map currently sets.
 */
public class NationsTask
{
	/**
	 * Both fields can only be written; no getter reads them back.
	 */
	private int taskId;
	private String task;
	
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	
	public void setTask(String task) {
		this.task = task;
	}
}
