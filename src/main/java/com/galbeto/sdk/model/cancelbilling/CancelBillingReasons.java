/*
 * Maps each cancel-reason radio button id to a reason string returned by getServerReasonId.
 * NO_SELECTION and FOUND_SOMEONE have a null string.
 */
package com.galbeto.sdk.model.cancelbilling;

import com.galbeto.sdk.R;

/**
 * Reasons for canceling billings
 */
public enum CancelBillingReasons {

	NO_SELECTION,
	FOUND_SOMEONE(R.id.found_someone, null),
	FOUND_ON_APP(R.id.on_site, "1qaz2wsx3"),
	FOUND_ELSEWHERE(R.id.elsewhere, "1qaz2wsx3e"),
	TO_MANY_SCAMMERS(R.id.too_many_scammers, "1qaz2wsx3ed"),
	NOT_MANY_RESPONSES(R.id.no_enough_responses, "1qaz2wsx3edc"),
	NO_LOCAL_MATCHES(R.id.no_enough_matches, "1qaz2wsx3edc4"),
	TO_EXPENSIVE(R.id.too_expensive, "1qaz2wsx3edc4rf"),
	OTHER(R.id.other, "1qaz2wsx3edc4rfv");

	private int radioButtonId;
	private String serverReasonId;

	CancelBillingReasons() {
	}

	CancelBillingReasons(int radioButtonId, String reason) {
		this.radioButtonId = radioButtonId;
		serverReasonId = reason;
	}

	public String getServerReasonId() {
		return serverReasonId;
	}

	/**
	 * Returns the first constant whose button id matches, or null. Since NO_SELECTION keeps the
	 * default id 0 and comes first, an id of 0 returns NO_SELECTION.
	 */
	public static CancelBillingReasons getReasonByRadioButtonId(int id) {
		for (CancelBillingReasons billingReason : CancelBillingReasons.values()) {
			if (billingReason.radioButtonId == id) {
				return billingReason;
			}
		}

		return null;
	}
}
