/*
 * Supplies the SDK tracking manager with fixed InMobi and Millennial identifiers through
 * overridden getters. The base class reads these values, and this class adds no tracking logic of
 * its own.
 */
package com.valdatec.manager;

import android.content.Context;

public class TrackingManager extends com.galbeto.sdk.manager.TrackingManager {
    
    private final String INMOBI_APP_KEY_UK = "YOUR_INMOBI_APP_KEY";
    private final String INMOBI_ID = "YOUR_INMOBI_ID";
    private final String MILLENIAL_GOAL_ID_1 = "YOUR_MILLENIAL_GOAL_ID_1";
    private final String MILLENIAL_GOAL_ID_2 = "YOUR_MILLENIAL_GOAL_ID_2";
    private final String MILLENIAL_GOAL_ID_3 = "YOUR_MILLENIAL_GOAL_ID_3";

    public TrackingManager(Context context) {
        super(context);
    }

    /**
     * Returns the InMobi ID constant; the method name keeps the base class spelling.
     */
    @Override
    protected String getInomobiId() {
        return INMOBI_ID;
    }

    /**
     * The three Millennial getters each return their own fixed goal ID constant.
     */
    @Override
    protected String getMillenialGoalId1() {
        return MILLENIAL_GOAL_ID_1;
    }

    @Override
    protected String getMillenialGoalId2() {
        return MILLENIAL_GOAL_ID_2;
    }

    @Override
    protected String getMillenialGoalId3() {
        return MILLENIAL_GOAL_ID_3;
    }

}
