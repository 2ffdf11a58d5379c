/*
 * Static helpers for Android views, dialogs, bitmaps and screen metrics. Most methods stand alone
 * and keep no state. getRoundedCornerBitmap first calls correctMaxImageSize, which calls
 * getRatioToFitIntoScreen, and then builds its output with the config from
 * getPreferredBitmapConfig. canScrollList depends on isViewOnScreen.
 */
package com.galbeto.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.galbeto.sdk.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;

import java.util.ArrayList;
import java.util.List;

public class WidgetUtil {

	/**
	 * Setting a background resource can replace the view's padding with the drawable's own
	 * padding, so the four padding values are read first and restored afterwards.
	 */
	public static void setBackgroundSavePadding(View v, int drawableResId) {
		int l = v.getPaddingLeft(), t = v.getPaddingTop(), r = v.getPaddingRight(), b = v.getPaddingBottom();
		v.setBackgroundResource(drawableResId);
		v.setPadding(l, t, r, b);
	}

	public static void centerDialogContent(Dialog dialog) {
	    // The first child of the decor view is cast to FrameLayout.LayoutParams, so this throws
	    // ClassCastException if that child was laid out by another kind of parent.
	    View contentView = ((ViewGroup) dialog.getWindow().getDecorView()).getChildAt(0);
	    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	    params.gravity = Gravity.CENTER;
        contentView.setLayoutParams(params);		
	}

    /**
     * Walks the whole subtree depth first and sets every descendant, but never the root viewGroup
     * passed in.
     */
    public static void setViewGroupEnabled(ViewGroup viewGroup, boolean enabled) {
        for (int i=0; i<viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            v.setEnabled(enabled);
            if (v instanceof ViewGroup)
                setViewGroupEnabled(((ViewGroup)v), enabled);
        }
    }

    /**
     * Use as index of your attrValue
     */
    public interface AttrValue {
        /**
         * A single bit flag, such as 1, 2 or 4, that is matched against the combined integer
         * attribute in readAttrValues.
         */
        int getAttrIndex();
    }

    /**
     * Treats the attribute as a bit mask and returns each value whose flag bits are all set, in
     * the order of attrValues. It returns null, not an empty list, when the attribute is missing
     * or 0. For example, with a mask of 5 (binary 101), values with index 1 and 4 are kept and
     * index 2 is dropped.
     */
    public static <U extends AttrValue> List<U> readAttrValues(TypedArray attributes, int attrName, U[] attrValues) {
        List<U> result = null;
        int valuesSumIndex = attributes.getInteger(attrName, 0);
        if(valuesSumIndex != 0) {
            result = new ArrayList<>();
            for(U value : attrValues) {
                int valueIndex = value.getAttrIndex();
                if((valuesSumIndex & valueIndex) == valueIndex) {
                    result.add(value);
                }
            }
        }
        return result;
    }

    /**
     * Downscales the bitmap to screen width, then crops a min×min square from its top-left corner
     * and masks it to a circle. borderWidth is a fraction of the scaled width: with width 1000 and
     * borderWidth 0.05, the circle radius shrinks by 50 px.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, Context context, float borderWidth) {
        bitmap = correctMaxImageSize(context, bitmap);

        int min;
        if(bitmap.getWidth() >= bitmap.getHeight()) {
            min = bitmap.getHeight();
        } else {
            min = bitmap.getWidth();
        }
        Bitmap.Config config = getPreferredBitmapConfig();
        Bitmap output = Bitmap.createBitmap(min, min, config);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(output);

        // Clears the new bitmap to fully transparent, so only the circle drawn next keeps any
        // alpha.
        canvas.drawARGB(0, 0, 0, 0);

        int borderShadow = (int) (bitmap.getWidth() * borderWidth);

        canvas.drawCircle(min /2, min/2, (min/2)-borderShadow, paint);

        // SRC_IN keeps bitmap pixels only where the circle already has alpha, so the corners
        // outside the circle stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect bitmapRect = new Rect(0, 0, min, min);
        canvas.drawBitmap(bitmap, bitmapRect, bitmapRect, paint);

        return output;
    }

    public static Bitmap.Config getPreferredBitmapConfig() {
        // Before Honeycomb, ARGB_4444 is used, which costs 2 bytes per pixel instead of 4.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return Bitmap.Config.ARGB_4444;
        } else {
            return Bitmap.Config.ARGB_8888;
        }
    }

    /**
     * Check that input image with is bigger than screen resolution and scale it.
     * @param context for getting resources
     * @param inputBitmap original image
     * @return corrected image if needed
     */
    public static Bitmap correctMaxImageSize(Context context, Bitmap inputBitmap) {
        // The input bitmap is recycled whenever it is scaled, so the caller must use only the
        // returned bitmap afterwards. For example, with a 2160 px wide image on a 1080 px screen,
        // ratio = 2.0 and the result is 1080 px wide, with the height halved as well.
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Only the screen width limits the size; a tall, narrow bitmap is returned unchanged
        // whatever its height.
        final int MAX_MIN_SIZE = metrics.widthPixels; // calculate max size from screen resolution

        float ratio = getRatioToFitIntoScreen(inputBitmap, MAX_MIN_SIZE);
        if (ratio > 1) {
            final int scaledWidth = (int) (inputBitmap.getWidth() / ratio);
            final int scaledHeight = (int) (inputBitmap.getHeight() / ratio);
            Bitmap bitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(inputBitmap, scaledWidth, scaledHeight, true));
            inputBitmap.recycle();
            inputBitmap = bitmap;
        }
        return inputBitmap;
    }

    /**
     * Returns width / screenWidth when the bitmap is wider than the screen and 1 otherwise, so
     * callers scale only when the result is above 1.
     */
    public static float getRatioToFitIntoScreen(Bitmap bitmap, int screenWidth) {
        float ratio = 1;
        int width = bitmap.getWidth();
        if(width > screenWidth) {
            ratio = (float) width / screenWidth;
            Debug.logD("WidgetUtil", "Bitmap width more than screen. Ratio=" + ratio);
        }
        return ratio;
    }

    /**
     * Loads a new Animator from R.anim.show_search_item on every call and starts it on baseView at
     * once.
     */
    public static void animateListViewItem(View baseView) {
        Animator mAlphaAnimation = AnimatorInflater.loadAnimator(baseView.getContext(), R.anim.show_search_item);
        mAlphaAnimation.setTarget(baseView);
        mAlphaAnimation.start();
    }

    public static String trimString(String stringToTrim) {
        // trim strips leading and trailing whitespace, then every remaining ASCII space is
        // removed, including inner ones; tabs inside the string stay.
        return stringToTrim.trim().replace(" ", "");
    }

    @SuppressWarnings("deprecation")
	public static void removeGlobalLayoutListener(View contentView, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        if(contentView != null){
            ViewTreeObserver observer = contentView.getViewTreeObserver();
            if (observer.isAlive()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    observer.removeGlobalOnLayoutListener(layoutListener);
                } else {
                    observer.removeOnGlobalLayoutListener(layoutListener);
                }
            }
        }
    }

    /**
     * Returns false for an empty list or one whose top is below the screen. Otherwise, scrolling
     * down is possible if adapter items lie past the last child or the last child ends below the
     * bottom padding. Scrolling up is possible if the first position is above 0 or the first child
     * starts above the top padding.
     */
    public static boolean canScrollList(AbsListView listView, boolean scrollDown) {
        int childCount = listView.getChildCount();
        if (childCount == 0) {
            return false;
        } else if (!isViewOnScreen(listView)) {
            return false;
        }

        int firstPosition = listView.getFirstVisiblePosition();
        if (scrollDown) {
            final View bottomChild = listView.getChildAt(childCount - 1);
            int bottom = bottomChild.getBottom();
            return firstPosition + childCount < listView.getCount() || bottom > listView.getHeight() - listView.getListPaddingBottom();
        } else {
            int top = listView.getChildAt(0).getTop();
            return firstPosition > 0 || top < listView.getListPaddingTop();
        }
    }

    /**
     * Only the top edge is tested: a view counts as on screen when its top y lies above the screen
     * height, even if it sits entirely above the screen.
     */
    public static boolean isViewOnScreen(View view) {
        int[] coordinates = new int[2];
        view.getLocationOnScreen(coordinates);
        int screenHeight = Utils.getScreenHeight(view.getContext());
        return coordinates[1] < screenHeight;
    }

    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Returns 0 when the current theme does not resolve actionBarSize.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    context.getResources()
                            .getDisplayMetrics());
        }
        return actionBarHeight;
    }
    
    public static int getStatusBarHeight(Context context){
    	int result = 0;
    	// Looks up the platform's status_bar_height dimen by name and falls back to 25 dp rounded
    	// up. For example, at density 1.5 the fallback is ceil(37.5) = 38 px.
    	int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    	if (resourceId > 0) {
    		result = context.getResources().getDimensionPixelSize(resourceId);
    	}else{
    		result = (int) Math.ceil((25 * context.getResources().getDisplayMetrics().density));
    	}
    	return result;
    }

}
