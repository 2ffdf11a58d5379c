package com.talvodor.sdk.db;

/**
 * An item stored in a table keyed by BaseColumns._ID.
 */
public interface EntityWithID {

    long getId();

    void setId(long id);
}
