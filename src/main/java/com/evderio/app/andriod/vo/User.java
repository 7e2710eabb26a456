/*
 * Bean for the logged-in user's record. The account and wallet pages use getId to identify the
 * user to the server, and getPublickey as the RSA key for passwords they send. Nothing here checks
 * values: id and status stay 0 until set.
 */
package com.evderio.app.andriod.vo;

/**
 * The user's row in table user. status 1 means logged in.
 */
public class User {
	private long id;
	private String uname;
	private String password;
	private int status;
	private String email;
	private String mobile;
	private String publickey;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPublickey() {
		return publickey;
	}

	public void setPublickey(String publickey) {
		this.publickey = publickey;
	}
}
