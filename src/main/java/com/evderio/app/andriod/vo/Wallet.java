/*
 * Holds one wallet record as a Serializable bean with getters and setters only.
 */
package com.evderio.app.andriod.vo;

import java.io.Serializable;

/**
 * 用于映射数据，作为javaBean创建
 */
public class Wallet implements Serializable{
	
	private static final long serialVersionUID = 3563650438357604197L;
	/**
	 * Boxed types stay null until set, so each getter may return null. Unboxing such a value into
	 * int or double throws NullPointerException.
	 */
	private Integer userid;
	private Integer awardcoin;
	private Integer yjcoin;
	private Double bonus;
	private Double bcounter;
	private Integer bcap;
	private String paypasswd;
			
	public Integer getUserid() {
		return userid;
	}
	public void setUserid(Integer userid) {
		this.userid = userid;
	}
	public Integer getAwardcoin() {
		return awardcoin;
	}
	public void setAwardcoin(Integer awardcoin) {
		this.awardcoin = awardcoin;
	}
	public Integer getYjcoin() {
		return yjcoin;
	}
	public void setYjcoin(Integer yjcoin) {
		this.yjcoin = yjcoin;
	}
	public Double getBonus() {
		return bonus;
	}
	public void setBonus(Double bonus) {
		this.bonus = bonus;
	}
	public Double getBcounter() {
		return bcounter;
	}
	public void setBcounter(Double bcounter) {
		this.bcounter = bcounter;
	}
	public Integer getBcap() {
		return bcap;
	}
	public void setBcap(Integer bcap) {
		this.bcap = bcap;
	}
	public String getPaypasswd() {
		return paypasswd;
	}
	public void setPaypasswd(String paypasswd) {
		this.paypasswd = paypasswd;
	}
}
