/*
 * Shows a frame-animated progress image with a line of text, and signals loading by toggling its
 * own visibility. startLoading and stopLoading keep the state in isLoadingState, so repeated start
 * calls do not restart the animation.
 */
package com.galbeto.sdk.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.R;

public class LoadingView extends LinearLayout {

    protected ImageView progressImage;
    protected TextView loadingText;

    /**
     * True from a start until the next stop; startLoading acts only while this is false.
     */
    protected boolean isLoadingState;


    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        // Child views are looked up right after the layout is inflated, so progressImage and
        // loadingText are set whether this view is inflated from XML or created in code.
        inflate(getContext(), R.layout.section_loading_view, this);
        initUI();
    }

    public void setLoadingState(boolean isLoading) {
        if (isLoading) {
           startLoading();
        } else {
            stopLoading();
        }
    }


    protected void initUI() {
        progressImage = (ImageView) findViewById(R.id.loading_image_view);
        loadingText = (TextView) findViewById(R.id.loading_text);
    }


    protected void startLoading() {
        if (!isLoadingState) {
            // The drawable is fetched again on each start, and the cast requires the
            // progress_loading resource to be an AnimationDrawable.
            progressImage.setImageDrawable(getResources().getDrawable(R.drawable.progress_loading));
            AnimationDrawable frameAnimation = (AnimationDrawable) progressImage.getDrawable();
            frameAnimation.start();
            setVisibility(VISIBLE);
            isLoadingState = true;
        }
    }


    protected void stopLoading() {
        // INVISIBLE keeps the view's space in the layout, so surrounding views do not shift when
        // loading stops.
        setVisibility(INVISIBLE);
        isLoadingState = false;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Repeats the child lookup once XML inflation has completed.
        initUI();
    }


    public void setText(int resId) {
        // Takes a string resource id, not literal text.
        loadingText.setText(resId);
    }


    public void setTextColor(int color) {
    	loadingText.setTextColor(color);
    }


	public boolean isLoadingState() {
		return isLoadingState;
	}
    
    
    
}
