/*
 * Stand-in for the server's client API (com.iherus.evderio.webservice), which can't be had:
 * the Hessian service URLs. Their base is the setting evderio.gateway, read once.
 */
package com.iherus.evderio.webservice;

public final class Gateway {
	public static final String ROOT = System.getProperty("evderio.gateway", "https://vip.example/ws");
	public static final String AUTHENTICATE = ROOT + "/authz";
	public static final String VERIFICATION = ROOT + "/verification";
	public static final String WALLET_TRANSACTION = ROOT + "/wallet";
	public static final String YJ_TRANSACTION = ROOT + "/yj";
	public static final String EX_TRANSACTION = ROOT + "/extra";

	private Gateway() {
	}
}
