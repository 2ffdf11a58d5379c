/*
 * Draws a Google Maps marker for one user: a background chosen by whether the user is the current
 * user or online, with the user's preview photo drawn inside it once the photo loads.
 * createResources must run first, because it fills the static background bitmaps, sizes and
 * application reference that every instance reads. The constructor adds a marker with a photo-less
 * icon and requests the photo into an off-screen ImageView. The load listener then rebuilds the
 * icon with the photo and sets it through a Handler bound to the thread that created the instance.
 * hide, show and destroy control the marker's visibility and release its bitmaps.
 */
package com.galbeto.sdk.ui.geosearch;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.WidgetUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import tn.phoenix.api.data.Photo;

@TargetApi(16)
public class GeoSearchAnimatedMarker {

    private static Bitmap backOnline;
    private static Bitmap backOffline;
    private static Bitmap backIam;
    protected static DatingApplication application;

    private static int MARKER_WIDTH, MARKER_HEIGHT;
    private static int OFFSET_TOP_POINT;
    private static float CURRENT_DPI;
    private static int PHOTO_SIZE;
    private static int PHOTO_PADDING;
    private static int BITMAP_HEIGHT;
    private static int BITMAP_WIDTH;

    private GoogleMap map;
    private Marker marker;
    private ImageView ivDummy;

    private Handler handler = new Handler();
    private User user;
    private Bitmap resultBitmap;

    public static void createResources(Context context) {
        Resources resources = context.getResources();
        application = (DatingApplication) context.getApplicationContext();
        PHOTO_PADDING = resources.getDimensionPixelOffset(R.dimen.Marker_Avatar_Offset);
        OFFSET_TOP_POINT = resources.getDimensionPixelOffset(R.dimen.Marker_Point_Offset_Top);

        backOnline = BitmapFactory.decodeResource(resources, R.drawable.marker_back_online);
        backOffline = BitmapFactory.decodeResource(resources, R.drawable.marker_back_offline);
        backIam = BitmapFactory.decodeResource(resources, R.drawable.marker_back_iam);

        // Density is capped at 240 dpi and markers are scaled by density/320: at 480 dpi the cap
        // gives 240/320 = 0.75, so a 100 px wide background becomes a 75 px marker, while at 160
        // dpi it becomes 50 px.
        CURRENT_DPI= Math.min(240, resources.getDisplayMetrics().densityDpi);

        MARKER_WIDTH= (int) ((CURRENT_DPI / 320f) * backOnline.getWidth());
        MARKER_HEIGHT= (int) ((CURRENT_DPI / 320f) * backOnline.getHeight());

        // The unscaled background size sets the drawing canvas; scaling to MARKER_WIDTH and
        // MARKER_HEIGHT happens only at the end of buildMarker.
        BITMAP_WIDTH = backOnline.getWidth();
        BITMAP_HEIGHT = backOnline.getHeight();

        // The photo edge leaves PHOTO_PADDING on both sides: a 100 px background with 10 px
        // padding gives 80 px.
        PHOTO_SIZE = backOnline.getWidth() - PHOTO_PADDING * 2;
    }

    public GeoSearchAnimatedMarker(GoogleMap map, User user) {
        this.user = user;
        this.map = map;
        if (map != null ) {
            // An off-screen view sized like the marker, used only as the target of the image
            // request; without a map none is created and init is not called.
            ivDummy = new ImageView(application);
            ivDummy.setLayoutParams(new LinearLayout.LayoutParams(MARKER_WIDTH, MARKER_HEIGHT));
            init();
        }
    }

    public Marker getMarker(){
        return marker;
    }

    public void init(){
        // The vertical anchor 0.71428573 equals 1/1.4, the fraction of the 1.4-times-tall icon
        // canvas where the background's bottom edge falls.
        marker = map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(buildMarker(null)))
                .anchor(0.5f, 0.71428573f)
                .position(user.getVCard().getLocation())
        );
        Photo photo = user.getVCard().getPhoto();
        if (photo != null){
            // Without a photo, the marker keeps the background-only icon.
            application.getResourceManager().requestImage(ivDummy,photo.getPreviewUrl(),imageLoadListener);
        }
    }

    public void hide(){
        if(marker!=null){
            marker.setVisible(false);
        }
    }

    public void show(){
        if(marker==null){
            if (map != null) {
                init();
            }
        }else{
            marker.setVisible(true);
        }
    }

    SimpleImageLoadingListener imageLoadListener = new SimpleImageLoadingListener(){
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            GeoSearchAnimatedMarker.this.setAvatarMarker(loadedImage);
        }
    };

    private void setAvatarMarker(Bitmap userPhoto) {
        // Ignored when the photo is missing or already recycled, or when the user manager has no
        // current user.
        if (null!=userPhoto && !userPhoto.isRecycled() && application.getUserManager().getCurrentUser()!=null) {
            // The previous icon bitmap is recycled before a new one replaces it.
            if (resultBitmap != null) {
                resultBitmap.recycle();
            }
            resultBitmap = buildMarker(userPhoto);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Rechecked when the posted task runs, because destroy may have removed the
                    // marker or recycled the bitmap in the meantime; a hidden marker keeps its old
                    // icon.
                    if (null!=marker  && marker.isVisible() && null!=resultBitmap && !resultBitmap.isRecycled()) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(resultBitmap));
                    }
                }
            });
        }
    }

    /**
     * Scales the photo, keeping its aspect ratio, so its shorter side equals PHOTO_SIZE: with
     * PHOTO_SIZE 80, a 200x100 photo first gets 80x40, which is too short, so it becomes 160x80,
     * while 100x200 becomes 80x160. The input bitmap is recycled, so callers must not use it
     * afterwards.
     */
    private Bitmap getNormalizedUserPhoto(Bitmap photo) {

        if (null != photo) {
            int width = photo.getWidth();
            int height = photo.getHeight();

            float ratio = (float) width / height;
            width = PHOTO_SIZE;
            height = (int) (width / ratio);
            if (height < PHOTO_SIZE) {
                height = PHOTO_SIZE;
                width = (int) (height * ratio);
            }
            Bitmap newBitmap = Bitmap.createScaledBitmap(photo, width, height, true);
            photo.recycle();
            photo = newBitmap;
        }

        return photo;
    }

    protected Bitmap buildMarker(Bitmap photo) {
        Bitmap _userPhoto = null;

        if (photo!=null){
            _userPhoto = WidgetUtil.getRoundedCornerBitmap(photo, application, 0);
            _userPhoto = getNormalizedUserPhoto(_userPhoto);
        }

        // The canvas is 1.4 times the background height. The photo is drawn first so the
        // background frame covers its edges. Without a photo, only the background is drawn.
        Bitmap tempBitmap = Bitmap.createBitmap(BITMAP_WIDTH, (int) (BITMAP_HEIGHT*1.4f), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        if (_userPhoto != null) {
            tempCanvas.drawBitmap(_userPhoto, PHOTO_PADDING, PHOTO_PADDING, null);
            // The photo bitmap is recycled as soon as it has been drawn.
            _userPhoto.recycle();
        }
        tempCanvas.drawBitmap(getBackBitmap(), 0, 0, null);
        // The result is scaled to MARKER_WIDTH by MARKER_HEIGHT*1.4, keeping the canvas's 1.4
        // height factor, and the unscaled canvas is then freed.
        Bitmap resultMarkerBitmap = Bitmap.createScaledBitmap(tempBitmap, MARKER_WIDTH, (int) (MARKER_HEIGHT*1.4f),true);
        tempBitmap.recycle();

        return resultMarkerBitmap;
    }

    /**
     * The current user's own background takes precedence over the online/offline choice.
     */
    private Bitmap getBackBitmap() {
        return application.getUserManager().isCurrentUser(user) ? backIam :
                user.getVCard().isOnline() ? backOnline : backOffline;
    }

    public void destroy(){
        hide();
        if (ivDummy != null) {
            // Cancels any pending photo load for the dummy view before the view is dropped.
            ImageLoader.getInstance().cancelDisplayTask(ivDummy);
            ivDummy.destroyDrawingCache();
            ivDummy = null;
        }
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        // The recycled check means a second destroy call does not recycle this bitmap again.
        if (null != resultBitmap && !resultBitmap.isRecycled()){
            resultBitmap.recycle();
        }
    }

}
