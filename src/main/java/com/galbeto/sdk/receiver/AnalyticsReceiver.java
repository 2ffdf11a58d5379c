/*
 * Handles an install referrer broadcast: it URL-decodes the referrer, pulls out its utm_source and
 * utm_campaign parameters, runs any partner handlers registered for those exact pairs, then saves
 * the referrer and may request install tracking. onReceive stores the application's
 * TrackingManager in a static field before the loop, and the static nested handlers read that
 * field, so they work only after onReceive has set it. A handler failure is caught and logged, so
 * storing the referrer still happens.
 */
package com.galbeto.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obderen.sdk.Obderen;
import com.obderen.sdk.ObderenReferrerHandler;
import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.util.Debug;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Receiver receives install referrer
 */
public class AnalyticsReceiver extends BroadcastReceiver {
    /**
     * Both keys keep the trailing '=' so getReferrerParam returns the whole 'name=value' pair,
     * which is the form used as keys in conditionTrackingHandlers.
     */
    private final String UTM_COMPAIGN_KEY = "utm_campaign=";
    private final String UTM_SOURCE_KEY = "utm_source=";

    /**
     * Keyed by a full 'name=value' parameter; one handler type can sit under several keys, such as
     * MillenialTrackingHandler1 under both a source key and a campaign key.
     */
    public static Map<String, TrackingHandler> conditionTrackingHandlers = new HashMap<>();

    /**
     * Static so the static nested handler classes can reach it; reassigned on every onReceive.
     */
    private static TrackingManager trackingManager;
    private PreferenceManager preferenceManager;
    private NetworkManager networkManager;

    static {
        conditionTrackingHandlers.put("utm_source=inmobi_aa", new InMobiTrackingHandler());
        conditionTrackingHandlers.put("utm_source=millen_aa", new MillenialTrackingHandler1());
        conditionTrackingHandlers.put("utm_campaign=milm_aa", new MillenialTrackingHandler3());
        conditionTrackingHandlers.put("utm_campaign=47e39d3c", new MillenialTrackingHandler1());
        // utm_campaign=milm_aa2 belongs to Millenial.
        conditionTrackingHandlers.put("utm_campaign=milm_aa2", new MillenialTrackingHandler3());
        conditionTrackingHandlers.put("utm_campaign=milm_a\u04303", new MillenialTrackingHandler2());
        conditionTrackingHandlers.put("utm_source=obderen_cpi", new ObderenTrackingHandler());
        conditionTrackingHandlers.put("utm_campaign=tapj_aa", new TapJoyTrackingHandler());
        conditionTrackingHandlers.put("utm_campaign=aptur_aa", new AppturboTrackingHandler());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.logD("AnalyticsReceiver", "analytics receiver");

        // Managers are fetched before any early return, so trackingManager is set even when the
        // intent carries no referrer.
        DatingApplication app = (DatingApplication) context.getApplicationContext();
        trackingManager = app.getTrackingManager();
        preferenceManager = app.getPreferenceManager();
        networkManager = app.getNetworkManager();

        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey("referrer")) {
            return;
        }

        String refererString = extras.getString("referrer");
        if (refererString == null) {
            return;
        }
        // Decoding comes before parameter extraction, so 'utm_source%3Dinmobi_aa' becomes
        // 'utm_source=inmobi_aa' and can match a key; a bad escape ends processing without storing
        // anything.
        try {
            refererString = URLDecoder.decode(refererString);
        } catch (IllegalArgumentException e) {
            // a malformed percent sequence
            return;
        }

        String utmSource = getUtmSource(refererString);
        String utmCompaign = getUtmCompaign(refererString);

        Debug.logD("AnalyticsReceiver", "old referrer string = " + refererString);

        // processing refererString if it has partner tag(InMobi, Millenial Media...)
        for (String entry : conditionTrackingHandlers.keySet()) {
            if (entry.equals(utmCompaign) || entry.equals(utmSource)) {
                // Each handler is wrapped on its own, so one failure, such as a non-numeric
                // obderen_key in parseInt, does not stop the other matches or the storing below.
                try {
                    // Map keys are unique, so at most two handlers run, one equal to each
                    // extracted pair. The Obderen check looks at the whole decoded string and runs
                    // after each matched handler, passing the original intent to
                    // ObderenReferrerHandler.
                    conditionTrackingHandlers.get(entry).handle(context, refererString);
                    if (refererString.contains("utm_source=obderen_cpi")) {
                        ObderenReferrerHandler obderenReferrerHandler = new ObderenReferrerHandler();
                        obderenReferrerHandler.onReceive(context, intent);
                    }
                } catch (Exception e) {
                    Log.d("AnalyticsReceiver", "something went wrong " + e.toString());
                }
            }
        }

        Debug.logD("AnalyticsReceiver", "new refererString = " + refererString);

        // store the referrer
        preferenceManager.setKeyReferrer(refererString);

        // track install with referrer if so far only the install without referrer was tracked
        if (preferenceManager.isInstallWithoutReferrerTracked() && !preferenceManager.isInstallTracked())
            networkManager.requestTrackInstall(refererString);
    }

    private String getUtmCompaign(String refererString) {
        return getReferrerParam(refererString, UTM_COMPAIGN_KEY);
    }

    private String getUtmSource(String refererString) {
        return getReferrerParam(refererString, UTM_SOURCE_KEY);
    }

    /**
     * Splits on '&' and returns the first piece containing key anywhere, not only as a prefix; for
     * 'utm_source=inmobi_aa&utm_campaign=x' and UTM_SOURCE_KEY it returns 'utm_source=inmobi_aa'.
     * With no match the initial empty value comes back.
     */
    private String getReferrerParam(String refererString, String key) {
        String[] params = refererString.split("&");
        String utmParameter = "";

        for (String param : params) {
            if (param.contains(key)) {
                utmParameter = param;
                break;
            }
        }

        return utmParameter;
    }

    /**
     * Receives the decoded referrer; only AppturboTrackingHandler uses it, the others rely on the
     * static trackingManager or Obderen.
     */
    private interface TrackingHandler {
        void handle(Context applicationContext, String refererString);
    }

    private static class InMobiTrackingHandler implements TrackingHandler {
        @Override
        public void handle(Context applicationContext, String refererString) {
            trackingManager.processInMobi(applicationContext);
        }
    }

    private static class MillenialTrackingHandler1 implements TrackingHandler {
        @Override
        public void handle(Context applicationContext, String refererString) {
            trackingManager.processMillenial1(applicationContext.getApplicationContext());
        }
    }

    private static class MillenialTrackingHandler2 implements TrackingHandler {
        @Override
        public void handle(Context applicationContext, String refererString) {
            trackingManager.processMillenial2(applicationContext.getApplicationContext());
        }
    }

    private static class MillenialTrackingHandler3 implements TrackingHandler {
        @Override
        public void handle(Context applicationContext, String refererString) {
            trackingManager.processMillenial3(applicationContext.getApplicationContext());
        }
    }

    /**
     * Does not use trackingManager; it sets the Obderen singleton's site id from the obderen_key
     * resource.
     */
    private static class ObderenTrackingHandler implements TrackingHandler {
        @Override
        public void handle(Context applicationContext, String refererString) {
            Obderen obderen = Obderen.getObderen();
            obderen.setSiteId(Integer.parseInt(applicationContext.getString(R.string.obderen_key)));
        }
    }

    private static class TapJoyTrackingHandler implements TrackingHandler {
        @Override
        public void handle(Context applicationContext, String refererString) {
            trackingManager.processTapJoyInstall();
        }
    }

    private static class AppturboTrackingHandler implements TrackingHandler {
        @Override
        public void handle(Context applicationContext, String refererString) {
            // The only handler that passes the decoded referrer text on to TrackingManager.
            trackingManager.processAppturboRegistration(refererString);
        }
    }
}
