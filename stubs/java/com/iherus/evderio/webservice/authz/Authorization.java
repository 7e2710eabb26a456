/*
 * Stand-in for the server's client API: the authorization service. Each call returns the JSON
 * envelope {"state":1|-1,"data":...,"error":"..."}.
 */
package com.iherus.evderio.webservice.authz;

public interface Authorization {
	/** data: the user's record (id, uname, email, mobile, publickey) when name and password match. */
	String login(String key, String uname, String password);

	/** data: "SUCCESS" while the service is reachable. */
	String sniffing(String key);

	/** data: the user's user_info record (id, userid, authstate, name, idcard). */
	String getUserInfo(String key, long userId);

	/** data: the user's record when the real name and ID number match it, else null. */
	String validateRName(String key, long userId, String realName, String idCardNo);

	/** data: "SUCCESS" once the real name and ID number are recorded as the user's. */
	String authenticateRName(String key, long userId, String realName, String idCardNo);
}
