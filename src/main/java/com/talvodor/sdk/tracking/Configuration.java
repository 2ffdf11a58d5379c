/*
 * Holds SDK settings built through Builder: the upload interval, the GZIP, Logcat and
 * uncaught-exception tracking flags, and an exception parser. Configuration has no setters, so
 * values are fixed once build copies them from the builder after checking that an upload interval
 * was set. Builder setters return the builder, so calls can be chained.
 */
package com.talvodor.sdk.tracking;

import android.text.format.DateUtils;

import com.talvodor.sdk.util.TrackingExceptionParser;

/**
 * This class is responsible for SDK configuration.
 * <p>This library uses its own thread to store event data. It flushes those events periodically by an
 * interval specified in UploadInterval.</p>
 *
 */
public class Configuration  {

	private UploadInterval uploadInterval;
	private boolean isGZIPenabled;
	private boolean isLogcatEnabled;
	private boolean isUncaughtExceptionTracking;
	/**
	 * May be null, in which case BMT.init installs a DefaultExceptionParser instead.
	 */
	private TrackingExceptionParser customExceptionParser;


	private Configuration(Builder builder) {
		this.uploadInterval = builder.uploadInterval;
		this.isGZIPenabled = builder.isGZIPenabled;
		this.isLogcatEnabled = builder.isLogcatEnabled;
		this.isUncaughtExceptionTracking = builder.isUncaughtExceptionTracking;
		this.customExceptionParser = builder.customExceptionParser;
	}

	/**
	 * Specifies how often to send tracked data to the Analytics Server
	 *
	 */
	public static enum UploadInterval {
		/**
		 * Values are in milliseconds: FIFTEEN_MINUTES is 15 × 60,000 = 900,000 and HALF_DAY is 12
		 * × 3,600,000 = 43,200,000.
		 */
		FIFTEEN_MINUTES(DateUtils.MINUTE_IN_MILLIS * 15),
		HALF_HOUR(DateUtils.MINUTE_IN_MILLIS * 30),
		HOUR(DateUtils.HOUR_IN_MILLIS),
		HALF_DAY(DateUtils.HOUR_IN_MILLIS * 12),
		DAY(DateUtils.DAY_IN_MILLIS);

		private long milliseconds;

		private UploadInterval(long milliseconds) {
			this.milliseconds = milliseconds;
		}

		public long getValue() {
			return milliseconds;
		}
	}

	public UploadInterval getUploadInterval() {
		return uploadInterval;
	}

	public boolean isGZIPEnabled() {
		return isGZIPenabled;
	}

	public boolean isLogcatEnabled() {
		return isLogcatEnabled;
	}

	public boolean isUncaughtExceptionTracking() {
		return isUncaughtExceptionTracking;
	}

	public TrackingExceptionParser getCustomExceptionParser() {
		return customExceptionParser;
	}

	public static class Builder {
		/**
		 * Booleans start false and the interval and parser start null until their setters run.
		 */
		private UploadInterval uploadInterval;
		private boolean isGZIPenabled;
		private boolean isLogcatEnabled;
		private boolean isUncaughtExceptionTracking;
		private TrackingExceptionParser customExceptionParser;

		/**
		 * Creates a Builder for {@link Configuration}
		 */
		public Builder() {

		}

		public Builder setUploadInterval(UploadInterval uploadInterval) {
			this.uploadInterval = uploadInterval;
			return this;
		}

		public Builder setGZIPEnabled(boolean isGZIPenabled) {
			this.isGZIPenabled = isGZIPenabled;
			return this;
		}

		public Builder setLogcatEnabled(boolean isLogcatEnabled) {
			this.isLogcatEnabled = isLogcatEnabled;
			return this;
		}

		public Builder setUncaugthExceptionTracking(boolean isUncaughtExceptionTracking) {
			this.isUncaughtExceptionTracking = isUncaughtExceptionTracking;
			return this;
		}

		private void checkConditions() throws IllegalStateException {
			// The upload interval is the only required setting, so a Builder whose
			// setUploadInterval was never called fails here with IllegalStateException.
			if (uploadInterval == null) {
				throw new IllegalStateException("You must specify UploadInteval using Configuration Builder.");
			}
		}

		/**
		 * Each call makes a new Configuration from the builder's current values, so one builder
		 * can produce several configurations.
		 */
		public Configuration build() throws IllegalStateException {
			checkConditions();
			return new Configuration(this);
		}
	}
}
