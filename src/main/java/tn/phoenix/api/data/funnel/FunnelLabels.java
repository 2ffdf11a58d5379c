/*
 * Holds string label arrays for naughty mode, race, religion and photo level, plus a flag to hide
 * naughty mode. All are read from JSON by Gson and returned as stored.
 */
package tn.phoenix.api.data.funnel;

import com.google.gson.annotations.Expose;

public class FunnelLabels {
    @Expose private String[] naughtyMode;
    @Expose private String[] race;
    @Expose private String[] religion;
    @Expose private String[] photoLevel;
    @Expose private boolean hideNaughtyMode;

    public String[] getNaughtyMode() {
        return naughtyMode;
    }

    public String[] getRace() {
        return race;
    }

    public String[] getReligion() {
        return religion;
    }

    public boolean isHideNaughtyMode() {
        return hideNaughtyMode;
    }

    public String[] getPhotoLevel() {
        return photoLevel;
    }
}
