package com.galbeto.sdk.manager;

import com.galbeto.sdk.DatingApplication;

/**
 * Holder for optional app features. No feature is switched through it yet.
 */
public class FeatureManager {

    private static FeatureManager instance;

    private final DatingApplication application;

    private FeatureManager(DatingApplication application) {
        this.application = application;
    }

    public static FeatureManager getInstance(DatingApplication application) {
        if (instance == null) {
            instance = new FeatureManager(application);
        }
        return instance;
    }
}
