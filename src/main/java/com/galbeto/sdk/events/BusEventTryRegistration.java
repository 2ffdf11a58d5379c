package com.galbeto.sdk.events;

import com.galbeto.sdk.model.RegistrationData;

/**
 * bus event is sent when it is needed to register/or while loginSignup screen opened andto perform regular registration
 * 
 */
public class BusEventTryRegistration {

	/**
	 * Holds the registration input passed by the sender, which subscribers read through
	 * getRegistrationData.
	 */
	private RegistrationData registrationData;
	
	public BusEventTryRegistration(RegistrationData registrationData) {
		this.registrationData = registrationData;
	}
	
	public RegistrationData getRegistrationData() {
		return registrationData;
	}
	
}
