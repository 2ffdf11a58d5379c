/*
 * Builds a navigation button from an inflated layout holding an icon, a label and a count badge.
 * The constructors that take attributes read the icon, label, badge visibility, layout and text
 * color before inflating, because the layout choice comes from those attributes. onFinishInflate
 * then binds the child views and applies the stored values. setCount later updates the badge,
 * whose text is capped at 99.
 */
package com.galbeto.sdk.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.ResourceManager;

public class NavigationButton extends RelativeLayout {

    /**
     * Icon drawable resource id; the icon view is shown only for a value above 0, so the -1
     * default hides it.
     */
    protected int iconId;
    protected String label;

    protected int count;

    /**
     * When false the badge stays hidden and setCount only stores the value.
     */
    protected boolean isCountVisible = true;

    protected ImageView iconView;
    protected TextView titleView;
    protected TextView countView;

    protected ResourceManager resourceManager;

    private int layoutId;
    /**
     * Holds a color resource id, not a color; initUI resolves it with getColor, and 0 keeps the
     * layout's own color.
     */
    private int textColor;

    public NavigationButton(Context context) {
        super(context);
        initLayout(context);
        initManagers();
    }

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttrs(attrs);

        initLayout(context);
        initManagers();
    }

    @SuppressLint("NewApi")
    public NavigationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttrs(attrs);

        initLayout(context);
        initManagers();
    }

    private void readAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NavigationButton);
        try {
            iconId = a.getResourceId(R.styleable.NavigationButton_image, -1);
            label = a.getString(R.styleable.NavigationButton_label);
            isCountVisible = a.getBoolean(R.styleable.NavigationButton_countVisible, true);
            // 0 when the attribute is absent, which makes getLayoutId fall back to the default
            // layout.
            layoutId = a.getResourceId(R.styleable.NavigationButton_layout, 0);
            textColor = a.getResourceId(R.styleable.NavigationButton_textColor, 0);
        } finally {
            a.recycle();
        }
    }

    private void initLayout(Context context) {
        inflate(context, getLayoutId(), this);
    }

    protected int getLayoutId() {
        return layoutId != 0 ? layoutId : R.layout.button_navigation;
    }

    protected void initManagers() {
        // In edit mode the lookup is skipped and resourceManager stays null.
        if (!isInEditMode()) {
            resourceManager = ((DatingApplication) getContext().getApplicationContext()).getResourceManager();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child views exist only once inflation has finished, so binding waits for this
        // callback.
        initUI();
    }

    protected void initUI() {
        if (!isInEditMode()) {
            iconView = (ImageView) findViewById(R.id.navigation_button_image);
            titleView = (TextView) findViewById(R.id.navigation_button_label);
            countView = (TextView) findViewById(R.id.navigation_button_count);

            if (iconId > 0) {
                iconView.setImageResource(iconId);
            }
            setLabel(label);

            checkViewsVisibility();
            
            if (textColor != 0) {
                titleView.setTextColor(getResources().getColor(textColor));
            }
        }
    }

    protected void setLabel(String label) {
        titleView.setText(label);
    }

    protected void checkViewsVisibility() {
        iconView.setVisibility(iconId > 0 ? View.VISIBLE : View.GONE);
        // The badge shows only for a non-zero count while badge visibility is enabled.
        countView.setVisibility(count != 0 && isCountVisible ? View.VISIBLE : View.GONE);
    }

    public void setCount(int countValue) {
        this.count = countValue;
        if (isCountVisible) {
            // Visibility depends on the raw value and the clamp changes only the text: 150 shows
            // "99", while 0 or -3 hide the badge.
            if (this.count < 1) {
                countView.setVisibility(GONE);
            } else {
                countView.setVisibility(VISIBLE);
            }
            if (this.count > 99) {
                this.count = 99;
            }
            countView.setText(String.valueOf(this.count));
        }
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void hideLabel() {
        titleView.setVisibility(GONE);
    }

    public TextView getCountView() {
        return countView;
    }
}
