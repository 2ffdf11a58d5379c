package com.galbeto.sdk.model;

public interface SimpleCallback<T> {

    void callback(T item);
}
