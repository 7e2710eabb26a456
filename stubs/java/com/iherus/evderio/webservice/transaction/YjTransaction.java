/*
 * Stand-in for the server's client API: the user's YJ accounts.
 */
package com.iherus.evderio.webservice.transaction;

public interface YjTransaction {
	/** data: {total, rows} for the page (from 1) of the given size. */
	String getYjAccounts(String key, long userId, int page, int pageSize);

	String activateAccount(String key, long userId, long yjAccountId, String rsaPwd);

	/** Relates the YJ account uname, whose password is rsaPwd, to the user; data: "SUCCESS". */
	String relateAccount(String key, long userId, String uname, String rsaPwd);

	String collectCoins(String key, long userId, TradeTypes type, boolean flag);
}
