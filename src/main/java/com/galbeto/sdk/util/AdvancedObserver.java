package com.galbeto.sdk.util;

/**
 * Told of every change of an {@link AdvancedObservable}. added and removed are null when the
 * observable reports its whole content without a change (a forced notification).
 */
public interface AdvancedObserver<T> {

    void update(AdvancedObservable<T> observable, T allData, T addedData, T removedData);
}
