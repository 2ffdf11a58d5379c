/*
 * Lists three photo content levels, each with a name string, and maps them to and from the
 * integers 0 to 2 used in both JSON and Parcels.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.SerializedName;

public enum PhotoLevel {

    @SerializedName("0")
    NORMAL("photoLevelNormal"),
    @SerializedName("1")
    SEXY("photoLevelSexy"),
    @SerializedName("2")
    HARD("photoLevelHard");

    private String levelName;

    PhotoLevel(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getIndex() {
        int index = 0;
        switch (this) {
            case NORMAL:
                index = 0;
                break;
            case SEXY:
                index = 1;
                break;
            case HARD:
                index = 2;
                break;
        }
        return index;
    }

    public static PhotoLevel valueOfIndex(int index) {
        switch (index) {
            case 0:
                return NORMAL;
            case 1:
                return SEXY;
            case 2:
                return HARD;
            // Any index outside 0 to 2, such as 3 or -1, throws IllegalArgumentException, which
            // also stops PhotoAttributes from unparceling.
            default:
                throw new IllegalArgumentException("No such gender for index: " + index);
        }
    }

}
