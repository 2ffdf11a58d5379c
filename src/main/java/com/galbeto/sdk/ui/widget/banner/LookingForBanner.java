/*
 * Profile banner that stays hidden until a non-empty payment URL is bound, then shows fixed HTML
 * text and a button that opens that URL as the payment page.
 */
package com.galbeto.sdk.ui.widget.banner;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;

public class LookingForBanner extends LinearLayout {

    private TextView bannerText;
    private View paymentButton;

    private String paymentUrl;

    public LookingForBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public LookingForBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LookingForBanner(Context context) {
        super(context);

        init();
    }

    /**
     * The layout is inflated into this vertical container and hidden at once, so the banner does
     * not appear before bindPaymentUrl has run.
     */
    private void init() {
        setOrientation(VERTICAL);

        inflate(getContext(), R.layout.banner_user_profile_looking_for, this);
        setVisibility(GONE);

        paymentButton = findViewById(R.id.payment_button);
        paymentButton.setOnClickListener(buttonClickListener);

        bannerText = (TextView) findViewById(R.id.banner_text);
        String text = getResources().getString(R.string.banner_looking_for);
        bannerText.setText(Html.fromHtml(text));
    }

    /**
     * A null or empty URL hides the banner and a non-empty one shows it; the URL is kept for the
     * button.
     */
    public void bindPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
        setVisibility(TextUtils.isEmpty(paymentUrl) ? GONE : VISIBLE);
    }

    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            DatingApplication application  = (DatingApplication) getContext().getApplicationContext();
            // The URL is checked again at click time, so an empty one never reaches the payment
            // manager.
            if (!TextUtils.isEmpty(paymentUrl)) {
                application.getPaymentManager().showPaymentPage(paymentUrl);
            }
        }
    };

    /**
     * Hides without clearing the stored URL, so a later bindPaymentUrl decides visibility again.
     */
    public void hideBanner() {
        this.setVisibility(GONE);
    }
}
