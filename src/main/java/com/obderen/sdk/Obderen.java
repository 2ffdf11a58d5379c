package com.obderen.sdk;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Obderen main SDK configuration class.
 */
public class Obderen {
    private int siteId;
    private UsageTrackingParameterBuilder parameterBuilder = new UsageTrackingParameterBuilder();
    private static Obderen obderen;
    
    private final MarkupCache appWallCache = new MarkupCache();
    private final InterstitialCacheMgr adCacheMgr = new InterstitialCacheMgr(); 
    
    // This indicator can be specified to display plain text in the title bar
    // to indicate than an AppWall is loading from cache - a simple indicator
    // for debugging purposes.
    private boolean cacheIndicatorEnabled = false;
    
    // AppWall hardware acceleration is on by default - but it can be disabled if
    // needed.
    private boolean hardwareAcceleratedWall = true;
    
    private String appWallUrl;
    private String adServerUrl;
    private String loyalUserUrl;
    
    /**
     * Settings come from a classpath properties file. A key that is missing, empty or
     * whitespace-only falls back to its built-in default.
     */
    private Obderen() {
        // Init other system properties
        URL url = this.getClass().getResource("/com/obderen/config/ObderenConfig.properties");
        Properties props = new Properties();
        // If the resource is absent, getResource returns null and openStream throws. The catch
        // below then sets all three URLs to their defaults.
        try {
            InputStream in = url.openStream();
            try {
                props.load(in);
            } finally {
                in.close();
            }
            
            appWallUrl = props.getProperty("appwall.url");
            // trim() makes a whitespace-only value count as unset.
            if (appWallUrl == null || appWallUrl.trim().equals("")) {
                appWallUrl = "http://wall.sdk.example";
            }
            
            adServerUrl = props.getProperty("adserver.url");
            if (adServerUrl == null || adServerUrl.trim().equals("")) {
                adServerUrl = "http://ads.sdk.example/v2/getAds.jsp";
            }
            
            loyalUserUrl = props.getProperty("loyal.user.url");
            if (loyalUserUrl == null || loyalUserUrl.trim().equals("")) {
                loyalUserUrl = "http://data.sdk.example/";
            }
            
        } catch (Exception e) {
            ObderenLogger.e("com.obderen.sdk", "Property initialization error: " + e.getMessage());
            
            // If the properties file is missing or unreadable, use a safe set of production servers
            ObderenLogger.i("com.obderen.sdk", "Using default production servers for Obderen configuration");
            appWallUrl =  "http://wall.sdk.example";
            adServerUrl = "http://ads.sdk.example/v2/getAds.jsp";
            loyalUserUrl =  "http://data.sdk.example/";
        } 

        
    }
    
    /**
     * Return as singleton
     */
    public static Obderen getObderen() {
        // Created on the first call, so the properties file is read once. Later calls return the
        // same instance.
        if (obderen == null) {
            obderen = new Obderen();
        }
        return obderen;
    }

    /**
     * Sets the siteId for this client session
     * @param siteId
     */
    public void setSiteId(int siteId) {
        this.siteId=siteId;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getLoyalUserUrl() {
        return loyalUserUrl;
    }
}
