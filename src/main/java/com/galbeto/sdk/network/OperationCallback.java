package com.galbeto.sdk.network;

/**
 * Requests result callback
 */
public interface OperationCallback<T> {

    /**
     * Delivers the operation result
     */
    void callback(ResultEntry<T> result);

    /**
     * Result wrapper, contains operation result and error
     */
    public static class ResultEntry<T> {
        public Object tag;
        public T item;
        public Throwable exception;

        public ResultEntry(T item) {
            this.item = item;
        }

        /**
         * Leaves item, exception and tag null for the caller to fill in.
         */
        public ResultEntry() {
        }

    }

}
