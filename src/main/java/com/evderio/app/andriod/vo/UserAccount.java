/*
 * Write-only bean for sign-up data. It has setters but no getters, so its fields come out only
 * through toString, which prints all six in declaration order inside one bracketed line.
 */
package com.evderio.app.andriod.vo;

/**
 * An account's sign-up data (BeanUtils' example).
 */
public class UserAccount {
	private String uname;
	private String passwd;
	private String srcPassword;
	private String salt;
	private String mobile;
	private String email;

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setSrcPassword(String srcPassword) {
		this.srcPassword = srcPassword;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		return "UserAccount [uname=" + uname + ", passwd=" + passwd + ", srcPassword=" + srcPassword + ", salt=" + salt
				+ ", mobile=" + mobile + ", email=" + email + "]";
	}
}
