/*
 * Sets up one background looper thread that owns the current tracking session and does all
 * tracking work in the order it was posted. init stores the app id, configuration and application
 * context, can chain a crash handler onto the default one, starts the thread and queues the
 * session-start message. track and the SessionData methods only pack their argument into a Message
 * and post it. TrackingHandler recovers or creates the session on that thread, attaches each event
 * to it and saves session changes through DatabaseManager. TrackingExceptionHandler runs init
 * again when that thread dies after a session was set.
 */
package com.talvodor.sdk.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talvodor.sdk.api.ApiManager;
import com.talvodor.sdk.api.AutoTracker;
import com.talvodor.sdk.db.DatabaseManager;
import com.talvodor.sdk.util.DefaultExceptionParser;
import com.talvodor.sdk.util.Logster;
import com.talvodor.sdk.util.TrackingExceptionParser;
import com.talvodor.sdk.util.TrackingUncaughtExceptionHandler;

import java.util.Iterator;
import java.util.List;

/**
 * <p>Creates a new tracker to track an application. Before usage methods of this class, you MUST call to
 * {@link #init(android.content.Context, long, Configuration)}.</p>
 */
public class BMT {
	/**
	 * Posts to the looper of handlerThread and is assigned only in init, so any method that uses
	 * it needs init to have run first.
	 */
	private static Handler trackingHandler;
	private static HandlerThread handlerThread;
	/**
	 * volatile because track reads it on caller threads while TrackingExceptionHandler clears it
	 * on the tracking thread.
	 */
	private volatile static boolean isInitialized = false;
	private static long appId;
	private static Configuration config;
	private static Context context;
	/**
	 * Stays true across re-inits, so the crash handler wraps the previous default handler only
	 * once, even when init runs again after a tracking-thread crash.
	 */
	private static boolean uncaughtHandlerInstalled = false;

    public static synchronized void init(Context context, final long appId, Configuration config){
        if (!isInitialized) {
            BMT.appId = appId;
            // A null config falls back to buildDefaultConfiguration: half-hour uploads, GZIP on,
            // Logcat off and uncaught-exception tracking on.
            BMT.config = (config == null) ? buildDefaultConfiguration() : config;
            // Only the application context is kept, and TrackingExceptionHandler passes it back to
            // init after a crash.
            BMT.context = context.getApplicationContext();
            Settings.LOGCAT_ENABLED = BMT.config.isLogcatEnabled();
            if (BMT.config.isUncaughtExceptionTracking() && !uncaughtHandlerInstalled) {
                TrackingExceptionParser exParser = BMT.config.getCustomExceptionParser();
                // The new default handler gets the handler that was installed before it, plus the
                // configured parser or a DefaultExceptionParser when the configuration has none.
                Thread.setDefaultUncaughtExceptionHandler(new TrackingUncaughtExceptionHandler(
                        Thread.getDefaultUncaughtExceptionHandler(), exParser != null ? exParser: new DefaultExceptionParser()));
                uncaughtHandlerInstalled = true;
            }

            handlerThread = new HandlerThread(BMT.class.getName(), 10);
            // This per-thread handler takes precedence over the default handler set above, so
            // failures inside tracking go to TrackingExceptionHandler.
            handlerThread.setUncaughtExceptionHandler(new TrackingExceptionHandler());
            handlerThread.start();
            trackingHandler = new TrackingHandler(context.getApplicationContext(), handlerThread);
            // Set before the first message is sent, because handleMessage throws for any other
            // message while the flag is false and recoverOrCreateSession does nothing unless it is
            // true.
            isInitialized = true;
            // What 0 is START_SESSION. Because it is queued first on the looper, it sets
            // currentSession before any event posted after init is handled.
            trackingHandler.sendEmptyMessage(0);
            Logster.i("BMT successfully initialized");

            // AutoTracker is started only after the handler and the session-start message are in
            // place.
            postInit(context);
        } else {
            Logster.w("BMT already initialized");
        }
    }

	private static void postInit(Context context) {
		if (BMT.isInitialized) {
			AutoTracker.getInstance(context).start();
		}
	}

	public static long getAppId() {
		return appId;
	}

	public static Configuration getConfiguration() {
		return BMT.config;
	}

	/**
	 * Builder.build throws unless an upload interval is set, so setUploadInterval is required
	 * here.
	 */
	public static Configuration buildDefaultConfiguration() {
		return new Configuration.Builder().setUploadInterval(Configuration.UploadInterval.HALF_HOUR)
				.setGZIPEnabled(true).setLogcatEnabled(false).setUncaugthExceptionTracking(true).build();
	}


	/**
	 * Tracks the given event
	 * @param event to track
	 */
	public static void track(Event event) {
		// Events passed before init are dropped without error.
		if (isInitialized) {
			final Message msg = trackingHandler.obtainMessage(TrackingHandler.TRACK_EVENT);
			// The event travels in the message Bundle as a Parcelable, and TRACK_EVENT reads it
			// back under the same "event" key.
			msg.getData().putParcelable("event", event);
			trackingHandler.sendMessage(msg);
		}
	}

	/**
	 * Unlike track, these methods do not check isInitialized, so trackingHandler must already
	 * exist when they are called.
	 */
	public static class SessionData {

		/**
		 * Sets a custom configuration ID
		 * @param configurationID to set
		 */
		public static void setConfigurationID(int configurationID) {
			// On the handler thread, Session.setConfigurationID raises values below 1 to 1 before
			// they are compared and saved.
			final Message msg = trackingHandler.obtainMessage(TrackingHandler.SET_CONFIGURATION_ID);
			msg.getData().putInt("configID", configurationID);
			trackingHandler.sendMessage(msg);
		}

		/**
		 * Adds custom data to session
		 * @param newData to add
		 */
		public static void addExtraData(ExtraData newData) {
			final Message msg = trackingHandler.obtainMessage(TrackingHandler.ADD_EXTRA_DATA);
			msg.getData().putParcelable("extraData", newData);
			trackingHandler.sendMessage(msg);
		}

		/**
		 * Removes custom data by key from session
		 * @param key on data to be removed
		 */
		public static void removeExtraDataByKey(String key) {
			final Message msg = trackingHandler.obtainMessage(TrackingHandler.REMOVE_EXTRA_DATA_BY_KEY);
			msg.getData().putString("extraDataKey", key);
			trackingHandler.sendMessage(msg);
		}
	}

	private static class TrackingHandler extends Handler {
		public static final int
			START_SESSION = 0,
			TRACK_EVENT = 1,
			SET_SESSION_ID = 2,
			SET_CONFIGURATION_ID = 3,
			ADD_EXTRA_DATA = 4,
			REPLACE_EXTRA_DATA = 5,
			REMOVE_EXTRA_DATA_BY_KEY = 6,
			CLEAR_EXTRA_DATA = 7;

		private Context context;
		private final DatabaseManager db;
		private Session currentSession;

		public TrackingHandler(Context context, HandlerThread thread) {
			super(thread.getLooper());
			this.context = context;
			db = DatabaseManager.getInstance(context);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only START_SESSION may be handled while the flag is false.
			if (!BMT.isInitialized && msg.what != START_SESSION) {
				throw new RuntimeException("BMT is not initialized. Call BMT.init() first!");
			}

			switch (msg.what) {
				case START_SESSION: {
					recoverOrCreateSession();
					break;
				}

				case TRACK_EVENT: {
					Event newEvent = msg.getData().getParcelable("event");
					// The event is linked to the stored row id of currentSession, not to its
					// string sessionID. Each stored event then asks ApiManager to schedule an
					// upload.
					newEvent.setSessionID(currentSession.getId());
					db.getEventDAO().createItem(newEvent);
					Logster.i("Event tracked:\n    " + newEvent);
					ApiManager.getInstance(context).scheduleUpload();
					break;
				}

				case SET_SESSION_ID: {
                    String newSessionID = msg.getData().getString("sessionID");
                    String currentsessionID = currentSession.getSessionID();
                    // Null-safe inequality: current null with new "abc" saves, both null does
                    // nothing, and current "abc" with new null saves.
                    if ((currentsessionID == null && newSessionID != null) || (currentsessionID != null && !currentsessionID.equals(newSessionID))) {
                        currentSession.setSessionID(newSessionID);
                        updateOrCreateSession();
                    }
					break;
				}

				case SET_CONFIGURATION_ID: {
					int newConfigurationID = msg.getData().getInt("configID");
					int currentConfigurationID = currentSession.getConfigurationID();
					// Example: with current 1, a request for 0 passes this test, but
					// setConfigurationID stores 1 again and the session is still saved.
					if (currentConfigurationID != newConfigurationID) {
						currentSession.setConfigurationID(newConfigurationID);
						updateOrCreateSession();
					}
					break;
				}

				case ADD_EXTRA_DATA: {
					ExtraData newData = msg.getData().getParcelable("extraData");
					// findOrCreate returns the stored copy of the data. contains then uses
					// ExtraData.equals, so a duplicate leaves both the list and the database
					// unchanged.
					newData = db.getExtraDataDAO().findOrCreate(newData);
					if (!currentSession.getExtraDataList().contains(newData)) {
						currentSession.getExtraDataList().add(newData);
						updateOrCreateSession();
					}
					break;
				}

				case REPLACE_EXTRA_DATA: {
					ExtraData replaceData = msg.getData().getParcelable("extraData");
					replaceData = db.getExtraDataDAO().findOrCreate(replaceData);
					// Nothing changes when an equal entry is already present. Otherwise every
					// entry with the same key is dropped before the new one is appended, so
					// afterwards the new entry is the only one with that key.
					if (!currentSession.getExtraDataList().contains(replaceData)) {
						Iterator<ExtraData> iterator = currentSession.getExtraDataList().iterator();
						while (iterator.hasNext()) {
							ExtraData data = iterator.next();
							if (data.getKey().equals(replaceData.getKey())) {
								iterator.remove();
							}
						}
						currentSession.getExtraDataList().add(replaceData);
						updateOrCreateSession();
					}
					break;
				}

				case REMOVE_EXTRA_DATA_BY_KEY: {
					String key = msg.getData().getString("extraDataKey");
					boolean hasChanges = false;
					// Every entry matching the key is removed, not just the first, and a save
					// happens only when at least one was found.
					Iterator<ExtraData> iterator = currentSession.getExtraDataList().iterator();
					while (iterator.hasNext()) {
						ExtraData data = iterator.next();
						if (data.getKey().equals(key)) {
							iterator.remove();
							hasChanges = true;
						}
					}
					if (hasChanges) {
						updateOrCreateSession();
					}
					break;
				}

				case CLEAR_EXTRA_DATA: {
					// An already empty list causes no save.
					if (!currentSession.getExtraDataList().isEmpty()) {
						currentSession.getExtraDataList().clear();
						updateOrCreateSession();
					}
					break;
				}
			}
		}

		private void recoverOrCreateSession() {
			if (BMT.isInitialized) {
				Session session = db.getSessionDAO().findLastOrCreate();
				// The list held by the session from the session DAO is passed to readItems, and
				// the list readItems returns replaces it.
				List<ExtraData> filledExtraDataList = db.getExtraDataDAO().readItems(session.getExtraDataList());
				session.setExtraDataList(filledExtraDataList);
				// Set only once recovered: a thread that never had a session is not restarted.
				currentSession = session;
				Logster.i("Current session initialized\n    " + currentSession);
			}
		}

		private void updateOrCreateSession() {
			if (BMT.isInitialized) {
				// When events already refer to this session, the changed session is written with
				// createItem rather than updateItem.
				if (db.getEventDAO().hasItemsFrom(currentSession)) {
					db.getSessionDAO().createItem(currentSession);
				} else {
					db.getSessionDAO().updateItem(currentSession);
				}
				Logster.i("Current session updated:\n    " + currentSession);
			}
		}
	}

	private static class TrackingExceptionHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			Logster.e("Error occured :(", ex);
			if (BMT.isInitialized) {
				// The flag is cleared first because init does nothing while isInitialized is true.
				// The re-init then builds a fresh thread and handler with the stored appId,
				// configuration and context. A thread whose session recovery failed would fail the
				// same way again, so tracking stops then.
				BMT.isInitialized = false;
				if (((TrackingHandler) trackingHandler).currentSession != null) {
					init(BMT.context, BMT.getAppId(), BMT.getConfiguration());
				}
			}
		}
	}
}
