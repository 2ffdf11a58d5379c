package tn.phoenix.api;

/**
 * Photo sizes a search may ask for, smallest first (callers rely on the ordinal order).
 */
public enum PhotoSize {
    SMALL, NORMAL, LARGE, XLARGE
}
