package com.evderio.app.andriod.vo;

/**
 * The user's row in table user_info. authstate 1 means the real name is authenticated.
 */
public class UserInfo {
	private int authstate;
	private String name;

	public int getAuthstate() {
		return authstate;
	}

	public void setAuthstate(int authstate) {
		this.authstate = authstate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
