package com.galbeto.sdk.model;

/**
 * One row of a user's info list: title, value and icon.
 */
public class PropertyItem {

    private final String title;
    private final String value;
    private final int iconId;

    public PropertyItem(String title, String value, int iconId) {
        this.title = title;
        this.value = value;
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public int getIconId() {
        return iconId;
    }
}
