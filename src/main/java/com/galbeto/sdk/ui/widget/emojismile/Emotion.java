/*
 * Holds one emoji entry: the key inserted into text, a text key, and a drawable resource id, where
 * -1 means no image.
 */
package com.galbeto.sdk.ui.widget.emojismile;

public class Emotion {
    private String serverKey;
    private String textKey;
    private int resourceId;

    public Emotion(String serverKey, String textKey, int resourceId) {
        this.serverKey = serverKey;
        this.textKey = textKey;
        this.resourceId = resourceId;
    }

    public String getServerKey() {
        return serverKey;
    }

    public int getResourceId() {
        return resourceId;
    }
}
