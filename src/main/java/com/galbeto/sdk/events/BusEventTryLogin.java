package com.galbeto.sdk.events;

import com.galbeto.sdk.model.LoginData;

/**
 * bus event is sent when it is needed to login/or while login screen opened try
 * to perform regular login
 * 
 */
public class BusEventTryLogin {

	/**
	 * Holds the credentials to log in with, as passed by the sender.
	 */
	private LoginData loginData;
	
	public BusEventTryLogin(LoginData loginData) {
		this.loginData = loginData;
	}
	
	public LoginData getLoginData() {
		return loginData;
	}
	
}
