/*
 * Holds an account's id, name, status fields and coin and bonus balances as a Serializable bean.
 */
package com.evderio.app.andriod.vo;

import java.io.Serializable;

public class YJAccount implements Serializable{
	
	private static final long serialVersionUID = 7454807431447877095L;
	
	/**
	 * The primitive longs default to 0, while master and state are boxed and can be null until
	 * set.
	 */
	private long id;
	private String uname;
	private Integer master;
	private Integer state;
	private long walletId;
	
	private double bonus;
	private double lastBonus;
	private double yjcoin;
	private double awardcoin;
	/**
	 * Stored on its own by setTotalCoin and not summed from yjcoin, awardcoin or bonus.
	 * getTotalCoin returns only what was last set, 0.0 if nothing was.
	 */
	private double totalCoin;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public Integer getMaster() {
		return master;
	}
	public void setMaster(Integer master) {
		this.master = master;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public long getWalletId() {
		return walletId;
	}
	public void setWalletId(long walletId) {
		this.walletId = walletId;
	}
	public double getYjcoin() {
		return yjcoin;
	}
	public void setYjcoin(double yjcoin) {
		this.yjcoin = yjcoin;
	}
	public double getBonus() {
		return bonus;
	}
	public void setBonus(double bonus) {
		this.bonus = bonus;
	}
	public double getLastBonus() {
		return lastBonus;
	}
	public void setLastBonus(double lastBonus) {
		this.lastBonus = lastBonus;
	}
	public double getAwardcoin() {
		return awardcoin;
	}
	public void setAwardcoin(double awardcoin) {
		this.awardcoin = awardcoin;
	}
	public double getTotalCoin() {
		return totalCoin;
	}
	public void setTotalCoin(double totalCoin) {
		this.totalCoin = totalCoin;
	}
}
