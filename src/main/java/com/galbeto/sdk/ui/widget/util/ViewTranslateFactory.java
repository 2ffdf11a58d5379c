package com.galbeto.sdk.ui.widget.util;

import android.view.View;

/**
 * Builds a ViewTranslateHelper that slides a view in from, and out to, the given side.
 */
public class ViewTranslateFactory {

    public enum Direction {
        LEFT, RIGHT, TOP, BOTTOM
    }

    public static ViewTranslateHelper createViewTranslateHelper(Direction direction, View view, boolean hideOnStart) {
        return new ViewTranslateHelper(direction, view, hideOnStart);
    }
}
