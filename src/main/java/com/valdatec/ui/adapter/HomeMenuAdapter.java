/*
 * Extends the SDK side-menu adapter so the counters on the activities and communications items
 * animate while they show a positive count. The animation manager is fetched once from the
 * application at construction.
 */
package com.valdatec.ui.adapter;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.manager.BaseLeftMenuManager;
import com.galbeto.sdk.model.SlideMenuItem;
import com.valdatec.manager.AnimationManager;

import java.util.List;

public class HomeMenuAdapter extends com.galbeto.sdk.ui.adapter.HomeMenuAdapter {

    private AnimationManager animationManager;

    public HomeMenuAdapter(Context context, List<SlideMenuItem> data, int bannerLayoutId) {
        super(context, data, bannerLayoutId);

        DatingApplication application = (DatingApplication) context.getApplicationContext();

        this.animationManager = (AnimationManager) application.getAnimationManager();
    }

    @Override
    protected void setCounter(SlideMenuItem item, ItemViewHolder viewHolder) {
        super.setCounter(item, viewHolder);

        boolean needAnimate = item.getType() == BaseLeftMenuManager.LeftMenuItemType.ACTIVITIES || item.getType() == BaseLeftMenuManager.LeftMenuItemType.COMMUNICATIONS;
        needAnimate &= item.getCounter() > 0;

        // Any other case cancels the animation. For example, ACTIVITIES with counter 3 animates,
        // the same item back at 0 stops, and other item types always stop.
        if (needAnimate) {
            animationManager.animateCounter(viewHolder.counter);
        } else {
            animationManager.cancelCounterAnimation(viewHolder.counter);
        }
    }

}
