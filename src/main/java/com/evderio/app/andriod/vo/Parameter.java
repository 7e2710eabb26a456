/*
 * Groups the String keys used to name values, plus one int constant.
 */
package com.evderio.app.andriod.vo;

import java.io.Serializable;

public class Parameter implements Serializable{

	private static final long serialVersionUID = -2935729230656312155L;
	/**
	 * Some names differ from their values: QUANTITIES maps to "quantity" and SPCOIN to
	 * "shoppingcoin", so use the constants, not literals.
	 */
	public static final String QUANTITIES = "quantity";
	public static final String INVITED = "invited";
	public static final String BONUS = "bonus";
	public static final String PAGE_COUNT = "pagecount";
	public static final String AWARDCOIN = "awardcoin";
	public static final String YJCOIN = "yjcoin";
	public static final String SPCOIN = "shoppingcoin";
	public static final String LAST_BONUS = "lastbonus";
	
	public static final int ID = 1;
}
