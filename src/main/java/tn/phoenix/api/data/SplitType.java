/*
 * Split-test variants that Gson maps from their server keys. Each constant matches one exact key
 * string, so a key must not be edited without the server using the new spelling.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.SerializedName;

public enum SplitType {
    @SerializedName("mobile.20150603.splitowner.172492") SPLIT_FIRST_TO_BE_READ,
    @SerializedName("mobile.20150622.splitowner.175710") SPLIT_SEXY_BANNER_ND_CNF_WM,
}
