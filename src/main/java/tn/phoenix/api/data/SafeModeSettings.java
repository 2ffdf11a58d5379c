/*
 * Whether safe mode is available and its SafeMode level. An unknown mode string or a missing key
 * leaves mode null.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

@SuppressWarnings("unused")
public class SafeModeSettings {
    @Expose
    private boolean available;
    @Expose
    private SafeMode mode;

    public boolean isAvailable() {
        return available;
    }

    public SafeMode getMode() {
        return mode;
    }
}
