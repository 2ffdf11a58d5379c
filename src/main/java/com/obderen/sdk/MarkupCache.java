package com.obderen.sdk;

/**
 * Cache of the AppWall markup, held by Obderen. Nothing in this SDK fills or reads it yet.
 */
public class MarkupCache {
}
