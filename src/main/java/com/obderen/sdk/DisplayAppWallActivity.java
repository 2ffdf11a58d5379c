package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * Simple activity class for displaying the app wall, either from a request URL
 * or from cached markup passed in the calling intent.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DisplayAppWallActivity extends Activity {

    /**
     * Created once in initUI and kept across configuration changes, so the loaded page survives
     * the re-layout.
     */
    protected WebView webView;
    protected RelativeLayout webViewPlaceholder;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // If there's no connection, simply finish this dummy activity
        if (! ConnectionManager.isActiveConnection(this)) {
            ObderenLogger.i("com.obderen.sdk", "No internet connection for AppWall display ... finishing()");
            finish();
        }
        
        // With the cache indicator on, the title bar stays and reads "cached". Otherwise the title
        // bar is removed.
        if (getIntent().getBooleanExtra("com.obderen.sdk.APP_WALL_CACHE_INDICATOR_ENABLED", false)) {
            setTitle("cached");
        } else {
            // requestWindowFeature must run before setContentView below, or Android throws.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        
        // Hardware acceleration is on by default for Android 3.0 and later; the
        // calling intent can turn it off.
        if (getIntent().getBooleanExtra("com.obderen.sdk.APP_WALL_ENABLE_HW_ACCEL_EXTRA", true) && 
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Window flags are set before content is attached. The flag exists only from API 11
            // (Honeycomb), hence the version check.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            ObderenLogger.i("com.obderen.sdk", "Use hardware acceleration has been enabled for DisplayAppWallActivity");
        }
        
        // Create a relative view so that the WebView placeholder is added to a layout
        RelativeLayout rl = new RelativeLayout(this);
        // initUI finds this layout through findViewById(1), so the two ids must match.
        rl.setId(1);
        setContentView(rl);
        
        // Then init and attach all of the Request WebView
        initUI();
    }
    
    /**
     * Initialize the UX outline
     */
    protected void initUI() {    
        webViewPlaceholder = (RelativeLayout) findViewById(1);
        
        // On a configuration change the existing WebView is reused and only re-attached. It is not
        // reloaded.
        if (webView == null) {
            webView = new WebView(this);
         
            // Window attributes are set to fill the screen in both dimensions.
            ViewGroup.LayoutParams layout = getWindow().getAttributes();
            layout.height = ViewGroup.LayoutParams.FILL_PARENT;
            layout.width = ViewGroup.LayoutParams.FILL_PARENT;
            getWindow().setAttributes((WindowManager.LayoutParams) layout);
            
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource (WebView view, String url) {
                    ObderenLogger.d("com.obderen.sdk", "Loading resource: " + url);
                    super.onLoadResource(view, url);
                }
                
                @Override
                public boolean shouldOverrideUrlLoading (WebView view, String url) {
                    ObderenLogger.i("com.obderen.sdk", "Opening system browser for url: " + url);
                    
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // Links clicked inside the wall open in the system browser. The initial
                    // loadUrl or loadDataWithBaseURL does not pass through this callback.
                    view.getContext().startActivity(intent);
                   
                    // Intercept all ad link/resource clicks and open them in the system browser
                    return true;
                }
                
                @Override
                public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                    ObderenLogger.i("com.obderen.sdk", "Error received");
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
                
                @Override
                public void onPageFinished (WebView view, String url) {
                    ObderenLogger.d("com.obderen.sdk", "Page finished: " + url);
                    super.onPageFinished(view, url);
                }
            });
            // The WebView's own HTTP cache is bypassed. The cached path relies on markup carried
            // in the intent instead.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            
            // At this point, let's determine (based on an optional extra) whether we are
            // displaying a cached version of the AppWall, or a dynamically loaded version.
            Intent intent = getIntent();
            // When both extras are present, cached markup takes precedence over the request URL.
            if (intent.hasExtra("com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA")) {
                String markup = intent.getStringExtra("com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA");
                String baseUrl = intent.getStringExtra("com.obderen.sdk.APP_WALL_CACHE_BASE_URL_EXTRA");
                ObderenLogger.i("com.obderen.sdk", "Loading AppWall using cached markup");
                // baseUrl is used to resolve relative links and resources in the cached markup.
                webView.loadDataWithBaseURL(baseUrl, markup, "text/html", "utf-8", null);
            } else {
                String requestUrl = intent.getStringExtra("com.obderen.sdk.APP_WALL_URL_EXTRA");
                ObderenLogger.i("com.obderen.sdk", "Loading AppWall using request URL: " + requestUrl);
                webView.loadUrl(requestUrl);
            }
        }
        // Runs on every initUI call. The WebView must have no parent here, which is why
        // onConfigurationChanged removes it first.
        webViewPlaceholder.addView(webView);
    }
    
    
    /**
     * On configuration change, reattach the WebView to the new layout
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Detach the existing WebView before re-attaching it to the new layout
        if (webView != null) {
            // Detaching first lets initUI add the same WebView again without it already having a
            // parent.
            webViewPlaceholder.removeView(webView);
        }
        
        // Android calls this only for changes the manifest declares as handled. For other changes
        // the activity is recreated and onCreate runs instead.
        ObderenLogger.d("com.obderen.sdk", "Reconfiguring .... ");
        super.onConfigurationChanged(newConfig);
        ObderenLogger.d("com.obderen.sdk", "Configuration Change");
        
        initUI();
        
    }
    
    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        ObderenLogger.d("com.obderen.sdk", "Saving WebView state");
        webView.saveState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ObderenLogger.d("com.obderen.sdk", "Restoring WebView state");
        // This runs after onCreate, so the restored state replaces the page load already started
        // in initUI.
        webView.restoreState(savedInstanceState);
    }
}
