/*
 * Holds the push provider permission name as a string constant.
 */
package com.evderio.app.andriod;

public final class Manifest {
	public static final class permission {
		public static final String andriod="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.evderio.app.andriod";
	}
}
