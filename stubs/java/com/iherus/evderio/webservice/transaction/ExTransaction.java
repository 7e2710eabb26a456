/*
 * Stand-in for the server's client API: the user's extra accounts.
 */
package com.iherus.evderio.webservice.transaction;

public interface ExTransaction {
	/** data: {quantity, bonus} over the user's extra accounts. */
	String getExtraSummation(String key, long userId);

	/** data: {total, rows} for the page (from 1) of the given size, newest first. */
	String getExtraAccounts(String key, long userId, int page, int pageSize);

	String activateExtraAccount(String key, long userId, long extraAccountId, String rsaPwd);

	String deleteAccount(String key, long userId, long extraAccountId, String rsaPwd);

	String purchaseExtraAccount(String key, long userId, int quantity, String rsaPwd);

	String collectCoins(String key, long userId, TradeTypes type, boolean flag);
}
