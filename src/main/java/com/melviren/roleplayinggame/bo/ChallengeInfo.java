/*
 * Holds one challenge between two gangs as a mutable bean: each side's id, name and supporter
 * count, plus the time left, all filled by setters and returned unchanged by getters.
 * ChallengesView reads a list of these from CoreConstants.ACTIVE_CHALLENGES. Its support buttons,
 * ids 15010 and 16010, carry each ChallengeInfo object itself as their tag.
 */
package com.melviren.roleplayinggame.bo;

/**
 * One challenge between two gangs with each side's supporter count. seconds is the time left as
 * the server sends it, a String.
 */
public class ChallengeInfo
{
	/**
	 * The challenge's own id is separate from the two gang ids below. The challenges test sets no
	 * other field, and the view still builds from it.
	 */
	private long id;
	private long challengerId;
	private long targetId;
	/**
	 * The supporter counts start at 0 and are plain ints, with no bound or sign check here.
	 */
	private int challengerCount;
	private int targetCount;
	private String challengerName;
	private String targetName;
	/**
	 * seconds stays null until setSeconds is called, because a String field has no default text.
	 */
	private String seconds;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getChallengerId() {
		return challengerId;
	}
	
	public void setChallengerId(long challengerId) {
		this.challengerId = challengerId;
	}
	
	public long getTargetId() {
		return targetId;
	}
	
	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}
	
	public int getChallengerCount() {
		return challengerCount;
	}
	
	public void setChallengerCount(int challengerCount) {
		this.challengerCount = challengerCount;
	}
	
	public int getTargetCount() {
		return targetCount;
	}
	
	public void setTargetCount(int targetCount) {
		this.targetCount = targetCount;
	}
	
	public String getChallengerName() {
		return challengerName;
	}
	
	public void setChallengerName(String challengerName) {
		this.challengerName = challengerName;
	}
	
	public String getTargetName() {
		return targetName;
	}
	
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	
	public String getSeconds() {
		return seconds;
	}
	
	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}
}
