/*
 * Shows the terms page in a WebView, loaded from the server settings' register-terms URL with the
 * network manager's user agent. Setup posts a bus event that shows progress with the UI disabled,
 * and hide events are posted when the page finishes and on pause. The close button hands the press
 * to the activity's back handling. A spacer sized to the bottom menu height is added when a
 * boolean resource enables it.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;

public class TermsAndConditionsFragment extends Fragment{

    private DatingApplication application;
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load followed links itself instead of passing them
            // to another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        application = (DatingApplication) getActivity().getApplication();
        initUI();
        if (hasDummyView()) {
            initDummyView();
        }
    }


    private boolean hasDummyView() {
        return getResources().getBoolean(R.bool.BottomMenu_Settings_Terms_isVisible);
    }

    /**
     * Assumes dummy_view sits in a LinearLayout; with any other parent the layout params cast
     * fails.
     */
    protected void initDummyView() {
        int bottomMenuHeight = application.getFragmentMediator().getBottomMenuHeight();
        View dummyView = getView().findViewById(R.id.dummy_view);

        // Set layout params
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dummyView.getLayoutParams();
        params.height = bottomMenuHeight;
        dummyView.setLayoutParams(params);
    }


    private void initUI() {

        application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());

        TextView titleView = (TextView)getView().findViewById(R.id.title);
        titleView.setText(getString(R.string.settings_terms_and_conditions));
        Button closeButton = (Button)getView().findViewById(R.id.close_btn);
        closeButton.setOnClickListener(closeClickListener);

        final WebView webView = (WebView) getView().findViewById(R.id.web_view);
        webView.getSettings().setUserAgentString(application.getNetworkManager().getUserAgent());
        webView.setWebViewClient(webViewClient);

        // The load is posted to the view's queue and is skipped if the fragment has lost its
        // activity by the time it runs.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    webView.loadUrl(application.getServerSettings().serverRegisterTerms);
                }
            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
        // Hides progress when leaving before the page finishes, since onPageFinished would not
        // have posted the hide.
        hideProgress();
    }

    private void hideProgress(){
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());

    }
}
