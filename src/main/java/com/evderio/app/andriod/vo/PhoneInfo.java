/*
 * Describes a phone: settable SIM and network fields, plus manufacturer, model and release read
 * from Build. The String fields start as "", so a getter returns null only after a setter was
 * passed null. getDeviceName joins the three Build values into one label.
 */
package com.evderio.app.andriod.vo;

import android.os.Build;

import java.io.Serializable;

public class PhoneInfo implements Serializable{

	private static final long serialVersionUID = -2592955899076190466L;
	
    private String simSerialNumber = "";
    private String localMobile = "";
    private String networkOperatorName = "";
    private String simOperatorName = "";
    private String simCountryIso = "";
    private String simOperator = "";
    private int sending = 0;//FALSE
	/**
	 * The no-argument constructor keeps the default 1; the other constructor replaces it.
	 */
	private int simstate = 1;
	
	public PhoneInfo(){
		
	}
	
	public PhoneInfo(int simstate){
		this.simstate = simstate;
	}
	
	public String getSimSerialNumber() {
		return simSerialNumber;
	}
	public void setSimSerialNumber(String simSerialNumber) {
		this.simSerialNumber = simSerialNumber;
	}
	public String getLocalMobile() {
		return localMobile;
	}
	public void setLocalMobile(String localMobile) {
		this.localMobile = localMobile;
	}
	public String getNetworkOperatorName() {
		return networkOperatorName;
	}
	public void setNetworkOperatorName(String networkOperatorName) {
		this.networkOperatorName = networkOperatorName;
	}
	public String getSimOperatorName() {
		return simOperatorName;
	}
	public void setSimOperatorName(String simOperatorName) {
		this.simOperatorName = simOperatorName;
	}
	public String getSimCountryIso() {
		return simCountryIso;
	}
	public void setSimCountryIso(String simCountryIso) {
		this.simCountryIso = simCountryIso;
	}
	public String getSimOperator() {
		return simOperator;
	}
	public void setSimOperator(String simOperator) {
		this.simOperator = simOperator;
	}
	public int getSending() {
		return sending;
	}
	public void setSending(int sending) {
		this.sending = sending;
	}
	public int getSimstate() {
		return simstate;
	}
	public void setSimstate(int simstate) {
		this.simstate = simstate;
	}
	
	
	//以下属性为不可更改项
	private static final String manuFacturer = Build.MANUFACTURER;
	private static final String andriodModel = Build.MODEL;
	private static final String versionRelease = Build.VERSION.RELEASE;
	
	public String getManuFacturer() {
		return manuFacturer;
	}
	public String getVersionRelease() {
		return versionRelease;
	}
	public String getAndriodModel() {
		return andriodModel;
	}
	
	public String getDeviceName(){
		// For manufacturer "M", model "X" and release "9", this returns "M X(9)".
		return manuFacturer + " " + andriodModel + "(" + versionRelease + ")";
	}
}
