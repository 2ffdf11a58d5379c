package com.galbeto.sdk.network;

/**
 * Listener type of NetworkManager's current-user-info listener list. Nothing calls it yet, so it
 * declares no callback.
 */
public interface CurrentUserInfoListener {
}
