/*
 * Stand-in for the server's client API: the wallet. Passwords travel RSA-encrypted with the
 * user's public key.
 */
package com.iherus.evderio.webservice.transaction;

public interface WalletTransaction {
	String getAllTradeAccounts(String key, long userId);

	String deleteTradeAccount(String key, long accountId);

	String defaultTradeAccount(String key, long userId, long accountId);

	String cardSupport(String key);

	String addTradeAccount(String key, long userId, String accountNo, int bankId, String bankName);

	/** data: true or false. */
	String verifyPayPassword(String key, long userId, String rsaPwd);

	/** Sets a new pay password; data: "SUCCESS". */
	String updatePayPassword(String key, long userId, String rsaPwd);

	String transfer(String key, long userId, long accountId, String rsaPwd, int quantity, boolean flag, String remark);

	String widthdrawal(String key, long userId, int quantity, String rsaPwd, long accountId);
}
