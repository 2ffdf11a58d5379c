/*
 * Persists the ServerSession as JSON through PreferenceHelper, under a key made of STORAGE_MANAGER
 * and the class name, with Gson writing only fields marked @Expose. Stores and clear run on one
 * background thread in submission order, while getSession reads on the caller's thread, so a read
 * right after storeSession may not yet see the new value.
 */
package tn.phoenix.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tn.phoenix.api.utils.PreferenceHelper;

final class StorageManager extends PreferenceHelper {

    private static final String STORAGE_MANAGER = "STORAGE_MANAGER";
    private Gson gson;
    /**
     * One worker thread keeps writes and deletes in the order they were submitted.
     */
    private final ExecutorService executorSingle = Executors.newSingleThreadExecutor();

    StorageManager(Context context) {
        super(context, StorageManager.class.getName());
    }

    ServerSession getSession() {
        // Returns null when no session is stored.
        return (ServerSession) getObject(ServerSession.class);
    }

    void storeSession(ServerSession session) {
        // Serialization happens when the task runs, so the session's state at that moment is what
        // gets stored.
        executorSingle.submit(new StoreValueTask(session));
    }

    void clear() {
        // Runs on the same background thread, after any store already queued.
        executorSingle.submit(new Runnable() {
            @Override
            public void run() {
                removeValue(STORAGE_MANAGER + ServerSession.class.getName());
            }
        });
    }

    private synchronized Gson getGson() {
        if (gson == null) {
            gson =
                    new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        return gson;
    }

    private void storeObject(Object value, Class classType) {
        String valueString = getGson().toJson(value);
        // The key uses the value's runtime class, so a ServerSession lands under the same key that
        // getObject and clear use.
        storeValue(STORAGE_MANAGER + value.getClass().getName(), valueString, false);
    }

    private boolean hasStoredObject(Class classType){
        return hasStoredValue(STORAGE_MANAGER + classType.getName());
    }

    private Object getObject(Class classType) {
        // Locks on the Class object, so reads of the same type do not overlap.
        synchronized (classType) {
            String stringValue = getStringValue(STORAGE_MANAGER + classType.getName(), false);
            if (stringValue != null) {
                return getGson().fromJson(stringValue, classType);
            } else {
                return null;
            }
        }
    }

    private class StoreValueTask<T> implements Runnable {

        private final T value;

        public StoreValueTask(T value) {
            this.value = value;
        }

        @Override
        public void run() {
            storeObject(value, value.getClass());
        }
    }
}
