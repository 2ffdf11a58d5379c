/*
 * Progress visibility event whose three factory methods all return one shared instance. The
 * instance is created lazily and given the requested state on each call. Anyone holding an earlier
 * reference therefore sees the latest state, not the one they asked for.
 */
package com.galbeto.sdk.events;

public class BusEventChangeProgressVisibility {

	public enum ProgressState {
		SHOW_PROGRESS_DISABLED_UI, SHOW_PROGRESS_ENABLED_UI, HIDE_PROGRESS
	}

	private static BusEventChangeProgressVisibility instance;

	private ProgressState state;

	public ProgressState getState() {
		return state;
	}

	public void setState(ProgressState state) {
		this.state = state;
	}

	private BusEventChangeProgressVisibility(ProgressState state) {
		this.state = state;
	}

	public static BusEventChangeProgressVisibility getEventShowProgressEnabledUI() {
		return getInstance(ProgressState.SHOW_PROGRESS_ENABLED_UI);
	}

	public static BusEventChangeProgressVisibility getEventShowProgressDisabledUI() {
		return getInstance(ProgressState.SHOW_PROGRESS_DISABLED_UI);
	}

	public static BusEventChangeProgressVisibility getEventHideProgress() {
		return getInstance(ProgressState.HIDE_PROGRESS);
	}

	/**
	 * For example, calling getEventShowProgressEnabledUI() and then getEventHideProgress() returns
	 * the same object both times, and it ends in HIDE_PROGRESS.
	 */
	private static BusEventChangeProgressVisibility getInstance(ProgressState state) {
		if (instance == null) {
			instance = new BusEventChangeProgressVisibility(state);
			return instance;
		}
		instance.setState(state);
		return instance;
	}
}
