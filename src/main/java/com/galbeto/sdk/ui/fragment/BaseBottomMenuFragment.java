/*
 * Shows and hides a bottom menu's views with a flip-and-fade animation, and passes the menu's
 * measured height to the fragment mediator. In onActivityCreated the subclass builds its views in
 * initUI, and the views from getMenuViews are flipped in. The fragment then registers itself with
 * the main activity, waits for the first non-zero layout height and posts a creation event on the
 * bus. hide stores a callback that fires once every view of the most recent hide run has finished
 * animating. hideBatch and animationFinishedCounter are shared between hideViews and the listener
 * so that animation ends from an older hide run are not counted.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventBottomMenuCreated;
import com.galbeto.sdk.listener.SimpleAnimatorListener;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.model.CallbackSimple;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.util.Debug;
import com.galbeto.sdk.util.WidgetUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBottomMenuFragment extends Fragment {

    /**
     * Argument key read in onActivityCreated: false shows the menu with zero duration. A missing
     * key or missing arguments leaves true, and the same flag later decides whether hide animates.
     */
    public static String EXTRAS_KEY_SHOW_ANIMATION = "show_animation";

    private final String TAG = BaseBottomMenuFragment.class.getSimpleName();
    private static final long ANIMATION_DURATION = 300;

    protected DatingApplication application;
    protected TrackingManager trackingManager;
    protected FragmentMediator fragmentMediator;
    protected EventBus eventBus;

    /**
     * Hide animations of the latest batch still running; hideViews sets it to the view count, and
     * each matching end lowers it by one.
     */
    private int animationFinishedCounter = 0;
    /**
     * Raised on every hideViews call and captured by each new listener, so ends from an earlier
     * hide can be told apart: after two quick hides, hideBatch is 2 and ends from listeners
     * holding 1 are ignored.
     */
    private int hideBatch = 0;
    private boolean showAnimation = true;
    private CallbackSimple externalCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate and need the host to be MainActivity and the
        // application a DatingApplication, or the casts throw ClassCastException.
        application = (DatingApplication) getActivity().getApplication();
        trackingManager = application.getTrackingManager();
        fragmentMediator = ((MainActivity) getActivity()).getFragmentMediator();
        eventBus = application.getEventBus();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUI();

        if (getArguments() != null) {
            showAnimation = getArguments().getBoolean(EXTRAS_KEY_SHOW_ANIMATION, true);
        }
        // initUI has run just above, so getMenuViews can return the views it built.
        showViews(getMenuViews(), showAnimation);

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setCurrentBottomMenuFragment(this);
        initLayoutListener();

        eventBus.post(new BusEventBottomMenuCreated());
    }

    public void show(){
        showViews(getMenuViews(), true);
    }

    public void hide(CallbackSimple callback){
        externalCallback = callback;
        hideViews(getMenuViews(), showAnimation);
    }

    /**
     * The measured height is 0 until the first layout pass, so the listener stays attached until
     * it sees a non-zero height, then removes itself and reports that height once; the null check
     * covers a view destroyed before layout.
     */
    private void initLayoutListener() {
        ViewTreeObserver vto = getView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (getView() != null) {
                    int viewHeight = getView().getMeasuredHeight();

                    if (viewHeight != 0) {
                        WidgetUtil.removeGlobalLayoutListener(getView(), this);
                        application.getFragmentMediator().setBottomMenuHeight(viewHeight);
                    }
                }
            }
        });
    }

    /**
     * Each view gets its own set: rotationY goes 180 to 360 while alpha holds at 0 for the first
     * half and then rises to 1. With 300 ms the view stays invisible until 150 ms, when it is
     * edge-on at 270 degrees. With animate false the duration is 0 and the listener still makes
     * the view VISIBLE.
     */
    protected void showViews(List<View> buttons, boolean animate) {
        Debug.logD(TAG, "Show anim start = " + System.currentTimeMillis());
        List<AnimatorSet> animationList = new ArrayList<AnimatorSet>(buttons.size());
        for (View button : buttons) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(button, "rotationY", 180, 360),
                    ObjectAnimator.ofFloat(button, "alpha", 0f, 0f, 1f)
            );
            set.addListener(new MenuItemsAnimationListener(button, false));
            set.setDuration(animate ? ANIMATION_DURATION : 0);
            animationList.add(set);
        }

        // All sets are built first and started in a separate loop, so the views begin flipping
        // together.
        for (AnimatorSet animationSet : animationList) {
            animationSet.start();
        }
        Debug.logD(TAG, "Show anim end = " + System.currentTimeMillis());
    }

    /**
     * Mirror of showViews: rotationY 0 to 180 with alpha falling to 0 by the midpoint, where the
     * view is edge-on at 90 degrees; each view ends GONE.
     */
    protected void hideViews(List<View> buttons, boolean animate) {
        Debug.logD(TAG, "Hide anim start = " + System.currentTimeMillis());
        hideBatch++;
        List<AnimatorSet> animationList = new ArrayList<AnimatorSet>(buttons.size());
        for (View button : buttons) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(button, "rotationY", 0, 180),
                    ObjectAnimator.ofFloat(button, "alpha", 1f, 0f, 0f)
            );
            set.addListener(new MenuItemsAnimationListener(button, true));
            set.setDuration(animate ? ANIMATION_DURATION : 0);
            animationList.add(set);
        }

        // Set only after every set exists and before any starts, so early ends cannot drive it
        // below zero. With an empty list it stays 0, no end ever arrives and the callback is never
        // called.
        animationFinishedCounter = animationList.size();
        for (AnimatorSet animationSet : animationList) {
            animationSet.start();
        }
        Debug.logD(TAG, "Hide anim end = " + System.currentTimeMillis());
    }

    /**
     * Called on every show and hide, so it has to return a non-null list of the current menu
     * views.
     */
    protected abstract List<View> getMenuViews();

    /**
     * Runs before the first getMenuViews call and before the layout listener is attached.
     */
    protected abstract void initUI();

    private class MenuItemsAnimationListener extends SimpleAnimatorListener {

        boolean isHiding;
        private View view;
        /**
         * Captured when the listener is built, which for hide listeners is after hideViews has
         * raised hideBatch.
         */
        private final int batch = hideBatch;

        public MenuItemsAnimationListener(View view, boolean isHiding) {
            this.isHiding = isHiding;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // A showing view becomes visible at the start so the flip can be seen; a hiding view
            // stays visible until its end.
            if (!isHiding) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Only ends of the latest hide batch decrement this counter. The callback fires
            // only when the counter is exactly zero.
            if (isHiding && batch == hideBatch) {
                animationFinishedCounter--;
                // The callback runs before the last view below is set GONE, and it fires only when
                // the count reaches exactly zero.
                if (animationFinishedCounter == 0 && externalCallback != null) {
                    externalCallback.callback();
                }
            }

            if (isHiding) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Gives the same final visibility as a normal end, so a cancelled flip still leaves
            // the view shown or gone as intended.
            if (isHiding) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
