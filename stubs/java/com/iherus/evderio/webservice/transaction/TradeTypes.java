/*
 * Stand-in for the server's client API: what a collection of coins turns into.
 */
package com.iherus.evderio.webservice.transaction;

public enum TradeTypes {
	/** rewards and bonus to award coins */
	RBCOINS,
	/** rewards to yj coins */
	REWARDS_TO_YJ,
	/** bonus to yj coins */
	BONUS_TO_YJ,
	/** rewards and bonus to shopping coins */
	RBCOINS_TO_SHOPPING,
	/** bonus to award coins */
	BONUS
}
