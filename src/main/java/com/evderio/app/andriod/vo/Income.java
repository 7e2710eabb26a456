/*
 * Carries one user's reward figures as plain Serializable fields. The amounts start at 0 until
 * they are set.
 */
package com.evderio.app.andriod.vo;

import java.io.Serializable;

public class Income implements Serializable{

	/**
	 * A fixed id keeps earlier serialized Income objects readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = -71760695873849002L;
	
	private int userid;
	private float todayReward = 0;
	private float myBonus = 0;
	private int myInvitationReward = 0;
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public float getTodayReward() {
		return todayReward;
	}
	public void setTodayReward(float todayReward) {
		this.todayReward = todayReward;
	}
	public float getMyBonus() {
		return myBonus;
	}
	public void setMyBonus(float myBonus) {
		this.myBonus = myBonus;
	}
	public int getMyInvitationReward() {
		return myInvitationReward;
	}
	public void setMyInvitationReward(int myInvitationReward) {
		this.myInvitationReward = myInvitationReward;
	}


}
