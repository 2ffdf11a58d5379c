/*
 * Gson-mapped reply listing a web domain, a Jabber domain, a jabber_auth value and a Jabber port.
 */
package com.galbeto.sdk.model;

import com.google.gson.annotations.SerializedName;

public class DomainsInfo {
	
	/**
	 * The JSON keys come from the SerializedName annotations, so fields can be renamed freely, but
	 * the strings must match the reply.
	 */
	@SerializedName("web_domain")
	private String web;
	@SerializedName("jabber_domain")
	private String jabber;
	@SerializedName("jabber_auth")
	private String jabberAuth;
	/**
	 * If jabber_port is absent, the field stays 0.
	 */
	@SerializedName("jabber_port")
	private int jabberPort;
	
	public String getWeb() {
		return web;
	}
	public void setWeb(String web) {
		this.web = web;
	}
	public String getJabber() {
		return jabber;
	}
	public void setJabber(String jabber) {
		this.jabber = jabber;
	}
	public String getJabberAuth() {
		return jabberAuth;
	}
	public void setJabberAuth(String jabberAuth) {
		this.jabberAuth = jabberAuth;
	}
	public int getJabberPort() {
		return jabberPort;
	}
	public void setJabberPort(int jabberPort) {
		this.jabberPort = jabberPort;
	}
	@Override
	public String toString() {
		return "DomainsInfo [web=" + web + ", jabber=" + jabber
				+ ", jabberAuth=" + jabberAuth + ", jabberPort=" + jabberPort
				+ "]";
	}
	
	
}
