package com.galbeto.sdk.util;

/**
 * A source of data that tells its observers what was added and removed.
 */
public interface AdvancedObservable<T> {

    void addObserver(AdvancedObserver<T> observer);

    void deleteObserver(AdvancedObserver<T> observer);
}
