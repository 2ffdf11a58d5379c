package com.obderen.sdk;

/**
 * Cache of interstitial ads, held by Obderen. Nothing in this SDK fills or reads it yet.
 */
public class InterstitialCacheMgr {
}
