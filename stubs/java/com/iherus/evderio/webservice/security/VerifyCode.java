/*
 * Stand-in for the server's client API: verification codes sent by mail or SMS.
 */
package com.iherus.evderio.webservice.security;

public interface VerifyCode {
	enum EmailType { MODIFYPWD }

	enum MobileType { MODIFYPWD }

	/** data: {code: 2 (a number) when sent, msg}. */
	String sendMailVcode(String key, String email, String uname, EmailType type);

	/** data: {code: "2" (a string) when sent, msg}. */
	String sendSmsVcode(String key, String mobile, MobileType type);

	/** data: true when code is the last one sent to receiver. */
	String checkVcode(String key, String receiver, String code);
}
