/*
 * Stand-in for com.google.android.gms.maps.MapsInitializer (maps 17 is AndroidX-only, see
 * Projection). The stand-in maps need no set-up, so initialize does nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
