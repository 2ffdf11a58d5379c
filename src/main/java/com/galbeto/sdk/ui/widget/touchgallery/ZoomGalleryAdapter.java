package com.galbeto.sdk.ui.widget.touchgallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;

import java.util.List;

import tn.phoenix.api.data.Photo;

/**
 * Base of the full-size photo pagers. Subclasses build each page; the page's zoomable image (id
 * image_for_switch) becomes the pager's current image, so ZoomGalleryViewPager can let a zoomed
 * photo take the drag. Pages are rebuilt when payment zones or the current user's info arrive,
 * because both can change which photos may be seen.
 */
public abstract class ZoomGalleryAdapter extends PagerAdapter {

    protected final Context context;
    protected final DatingApplication application;
    protected List<Photo> items;

    public ZoomGalleryAdapter(Context context, List<Photo> items) {
        this.context = context;
        this.application = (DatingApplication) context.getApplicationContext();
        this.items = items;
        application.getEventBus().register(this, BusEventPaymentZonesReceived.class,
                BusEventCurrentUserInfoReceived.class);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (container instanceof ZoomGalleryViewPager && object instanceof View) {
            View image = ((View) object).findViewById(R.id.image_for_switch);
            ((ZoomGalleryViewPager) container).currentImageView =
                    image instanceof ZoomableImageView ? (ZoomableImageView) image : null;
        }
    }

    protected void onEvent(BusEventPaymentZonesReceived event) {
        notifyDataSetChanged();
    }

    protected void onEvent(BusEventCurrentUserInfoReceived event) {
        notifyDataSetChanged();
    }
}
