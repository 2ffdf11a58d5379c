/*
 * Application subclass that plugs the app's own managers, fragment mediator and activities into
 * the SDK base application. The base class calls the protected create methods to build its
 * collaborators, while the animation and push managers come from process-wide lazy singletons
 * instead of new objects.
 */
package com.valdatec;

import com.galbeto.sdk.manager.BaseLeftMenuManager;
import com.valdatec.manager.AnimationManager;
import com.valdatec.manager.LeftMenuManager;
import com.valdatec.manager.NotificationManager;
import com.valdatec.manager.PushMessageManager;
import com.valdatec.manager.TrackingManager;
import com.valdatec.ui.FragmentMediator;

public class DatingApplication extends com.galbeto.sdk.DatingApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    protected TrackingManager createTrackingManager() {
        return new TrackingManager(this);
    }
    @Override
    protected FragmentMediator createFragmentMediator() {
        return new FragmentMediator(this);
    }
    @Override
    public AnimationManager getAnimationManager() {
        return AnimationManager.getInstance();
    }
    @Override
    protected BaseLeftMenuManager createLeftMenuManager() {
        return new LeftMenuManager(this);
    }
    /**
     * Unlike the other factory hooks, this one returns nothing and assigns the inherited
     * notificationManager field directly, so the base class reads the instance from that field.
     */
    @Override
    protected void createNotificationManager() {
        notificationManager = new NotificationManager(this);
    }
    /**
     * Returns the same lazily created PushMessageManager each time; the context passed here is
     * only used on the first call.
     */
    @Override
    public PushMessageManager getPushMessageManager() {
        return PushMessageManager.getInstance(this);
    }

}
