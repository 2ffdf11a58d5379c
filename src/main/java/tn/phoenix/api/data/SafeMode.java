/*
 * Safe mode levels, with Gson mapping the lowercase JSON strings off, basic and full onto these
 * constants.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.SerializedName;

public enum SafeMode {
    @SerializedName("off") OFF, @SerializedName("basic") BASIC, @SerializedName("full") FULL
}
