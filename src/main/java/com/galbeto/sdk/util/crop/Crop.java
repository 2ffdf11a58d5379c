/*
 * A builder and a dialog work together here. Crop.of and cropArea collect the photo Uri and an
 * optional start area. start packs both into the arguments of a CropDialog whose target is the
 * calling fragment. The dialog decodes the photo scaled down by sampleSize, and its CropView keeps
 * the frame in the pixels of that smaller bitmap. deliver multiplies the frame by the same
 * sampleSize before it calls the fragment's onActivityResult, so decode must run before any frame
 * is set or read.
 */
package com.galbeto.sdk.util.crop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user choose the square face area of a photo before it is used. start() shows a dialog
 * with the photo and a square frame that can be moved (drag) and resized (pinch). OK reports to
 * the fragment's onActivityResult with REQUEST_CROP and RESULT_OK: the intent's data is the photo
 * and RESULT_KEY_FACE_SELECTED_RECT holds the frame in the photo's own pixels. Cancel reports
 * RESULT_CANCELED.
 */
public class Crop {

    /**
     * Set as the dialog's target request code, so getTargetRequestCode hands this value back to
     * the fragment in onActivityResult.
     */
    public static final int REQUEST_CROP = 6709;
    public static final String RESULT_KEY_FACE_SELECTED_RECT = "RESULT_KEY_FACE_SELECTED_RECT";

    /**
     * Keys of the arguments bundle, which the fragment manager keeps when it recreates the dialog.
     */
    private static final String ARG_URI = "crop_uri";
    private static final String ARG_AREA = "crop_area";
    private static final String DIALOG_TAG = "crop_dialog";

    private final Uri source;
    /**
     * Stays null unless cropArea was called; in that case start passes it on, and the dialog opens
     * with its frame there.
     */
    private Rect area;

    private Crop(Uri source) {
        this.source = source;
    }

    public static Crop of(Uri source) {
        return new Crop(source);
    }

    /**
     * The frame keeps equal sides; frames here are always square.
     */
    public Crop asSquare() {
        return this;
    }

    /**
     * Starts with the frame on this area of the photo (photo pixels).
     */
    public Crop cropArea(int x, int y, int width, int height) {
        // Sizes become right and bottom edges: cropArea(100, 50, 400, 300) gives left 100, top 50,
        // right 500, bottom 350.
        area = new Rect(x, y, x + width, y + height);
        return this;
    }

    public void start(Activity activity, Fragment fragment) {
        CropDialog dialog = new CropDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, source);
        if (area != null) {
            args.putParcelable(ARG_AREA, area);
        }
        dialog.setArguments(args);
        dialog.setTargetFragment(fragment, REQUEST_CROP);
        // The dialog is shown through the fragment's own manager, so the fragment must be attached
        // when start is called.
        FragmentManager manager = fragment.getFragmentManager();
        dialog.show(manager, DIALOG_TAG);
    }

    /**
     * The dialog that shows the photo and the frame.
     */
    public static class CropDialog extends DialogFragment {

        private CropView cropView;
        /**
         * Written by decode and read both when the start area is scaled down and when the frame is
         * scaled back up; 1 means the full-size photo.
         */
        private int sampleSize = 1;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Uri uri = getArguments().getParcelable(ARG_URI);
            cropView = new CropView(getActivity());
            // decode must run before the division below, because it sets sampleSize for this
            // photo.
            Bitmap bitmap = decode(getActivity(), uri);
            cropView.setBitmap(bitmap);
            Rect area = getArguments().getParcelable(ARG_AREA);
            if (area != null && bitmap != null) {
                // Photo pixels become bitmap pixels: with sampleSize 2, an area from 200 to 1800
                // becomes 100 to 900.
                cropView.setArea(new RectF(area.left / (float) sampleSize, area.top / (float) sampleSize,
                        area.right / (float) sampleSize, area.bottom / (float) sampleSize));
            }
            setCancelable(true);
            return new AlertDialog.Builder(getActivity())
                    .setView(cropView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deliver(Activity.RESULT_OK, uri);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deliver(Activity.RESULT_CANCELED, null);
                        }
                    })
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // The back key or a touch outside the dialog ends here and reports RESULT_CANCELED.
            deliver(Activity.RESULT_CANCELED, null);
        }

        private void deliver(int resultCode, Uri uri) {
            Fragment target = getTargetFragment();
            // Without a target fragment, the result is dropped.
            if (target == null) {
                return;
            }
            Intent data = null;
            if (resultCode == Activity.RESULT_OK) {
                RectF frame = cropView.getArea();
                if (frame == null) {
                    // frame is null only when no bitmap was decoded, so OK then reports a cancel
                    // with no data.
                    resultCode = Activity.RESULT_CANCELED;
                } else {
                    data = new Intent();
                    data.setData(uri);
                    // Bitmap pixels go back to photo pixels, rounded: with sampleSize 2, a left
                    // edge at 100.4 becomes 201.
                    data.putExtra(RESULT_KEY_FACE_SELECTED_RECT, new Rect(
                            Math.round(frame.left * sampleSize), Math.round(frame.top * sampleSize),
                            Math.round(frame.right * sampleSize), Math.round(frame.bottom * sampleSize)));
                }
            }
            target.onActivityResult(getTargetRequestCode(), resultCode, data);
        }

        /**
         * Reads the photo scaled down by a power of two to at most about the screen size; the
         * frame is mapped back to full size with that factor.
         */
        private Bitmap decode(Context context, Uri uri) {
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                InputStream in = context.getContentResolver().openInputStream(uri);
                // This first pass, with inJustDecodeBounds, fills only outWidth and outHeight and
                // loads no pixels.
                BitmapFactory.decodeStream(in, null, bounds);
                close(in);
                int maxSide = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);
                sampleSize = 1;
                // sampleSize doubles while the photo's longer side, divided by twice sampleSize,
                // still reaches the screen's longer side. A 4000x3000 photo on a 1080x1920 screen
                // stops at 2, since 4000/2 is 2000 but 4000/4 is 1000, which is below 1920.
                while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= maxSide) {
                    sampleSize *= 2;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                in = context.getContentResolver().openInputStream(uri);
                // A fresh stream is opened for this pass, because the first pass read through the
                // earlier one.
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                close(in);
                return bitmap;
            } catch (IOException e) {
                // A Uri that cannot be opened gives a null bitmap; the dialog still opens, with an
                // empty view.
                return null;
            } catch (SecurityException e) {
                return null;
            }
        }

        private static void close(InputStream in) {
            if (in != null) {
                try {
                    // Errors on close are dropped, since the bounds or bitmap have already been
                    // read.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Draws the photo fitted to the view with a square frame over it, darkening the rest. The frame
     * moves with one finger and resizes with two, and always stays inside the photo.
     */
    static class CropView extends View {

        /**
         * The smallest frame side a pinch allows, in bitmap pixels, unless the bitmap's shorter
         * side is smaller still.
         */
        private static final float MIN_FRAME = 48f;

        private Bitmap bitmap;
        /**
         * matrix maps bitmap pixels to view pixels and inverse maps them back; onDraw rebuilds
         * both from the view's current size.
         */
        private final Matrix matrix = new Matrix();
        private final Matrix inverse = new Matrix();
        private final RectF imageBounds = new RectF();
        /** Frame in bitmap pixels. */
        private RectF frame;
        private final Paint shadePaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ScaleGestureDetector scaleDetector;
        /**
         * The last position, in view pixels, of the finger that drives the drag.
         */
        private float lastX;
        private float lastY;

        CropView(Context context) {
            super(context);
            shadePaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            // The frame line is 3 dp wide, turned into pixels by the screen density.
            framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    if (frame != null) {
                        float size = frame.width() * detector.getScaleFactor();
                        float max = Math.min(bitmap.getWidth(), bitmap.getHeight());
                        // The size is clamped between MIN_FRAME and the shorter bitmap side: a 600
                        // frame pinched by 3 on a 2000x1500 bitmap becomes 1500.
                        size = Math.max(Math.min(size, max), Math.min(MIN_FRAME, max));
                        float cx = frame.centerX();
                        float cy = frame.centerY();
                        // Resized around the old centre; keepInside then shifts it back inside,
                        // which works because size never exceeds the shorter side.
                        frame.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
                        keepInside();
                        invalidate();
                    }
                    return true;
                }
            });
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            if (bitmap != null) {
                // The default frame is 80% of the shorter side, centred, so a 2000x1500 bitmap
                // gets a 1200 square at left 400, top 150.
                float size = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.8f;
                float left = (bitmap.getWidth() - size) / 2;
                float top = (bitmap.getHeight() - size) / 2;
                frame = new RectF(left, top, left + size, top + size);
            }
        }

        void setArea(RectF area) {
            if (bitmap == null) {
                return;
            }
            float size = Math.min(area.width(), area.height());
            // Kept square by using the shorter side, anchored at the area's top-left corner.
            frame = new RectF(area.left, area.top, area.left + size, area.top + size);
            keepInside();
        }

        RectF getArea() {
            // A copy, so callers cannot move the frame shown on screen.
            return frame == null ? null : new RectF(frame);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = width;
            if (bitmap != null && bitmap.getWidth() > 0) {
                // Height follows the bitmap's aspect ratio: a view 1080 wide with a 2000x1500
                // bitmap gets 810.
                height = width * bitmap.getHeight() / bitmap.getWidth();
            }
            // Capped at two thirds of the screen height; onDraw then fits the bitmap into the
            // shorter view, which leaves bars at the sides.
            int maxHeight = getResources().getDisplayMetrics().heightPixels * 2 / 3;
            setMeasuredDimension(width, Math.min(height, maxHeight));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            imageBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // CENTER scales the bitmap to fit whole and centres it, so the image rectangle can be
            // smaller than the view.
            matrix.setRectToRect(imageBounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
            canvas.drawBitmap(bitmap, matrix, null);

            RectF shown = new RectF(frame);
            matrix.mapRect(shown);
            RectF image = new RectF(imageBounds);
            matrix.mapRect(image);
            // Four shade bands surround the frame. The bands above and below span the image's full
            // width. The left and right bands lie only between the frame's top and bottom, so no
            // band overlaps another.
            canvas.drawRect(image.left, image.top, image.right, shown.top, shadePaint);
            canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, shadePaint);
            canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, shadePaint);
            canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, shadePaint);
            canvas.drawRect(shown, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false leaves the touch to other views when there is nothing to move.
            if (bitmap == null || frame == null) {
                return false;
            }
            // The scale detector sees every event, so it can follow a pinch across the move
            // handling below.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Drags run only with one finger and no pinch under way, so a pinch never also
                    // moves the frame.
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        float[] delta = {event.getX() - lastX, event.getY() - lastY};
                        // mapVectors skips translation and applies only the inverse scale: at 0.54
                        // view pixels per bitmap pixel, a 54-pixel drag moves the frame 100 bitmap
                        // pixels.
                        inverse.mapVectors(delta);
                        frame.offset(delta[0], delta[1]);
                        keepInside();
                        invalidate();
                    }
                    // Updated even when no drag ran, so the first one-finger move after a pinch
                    // does not jump.
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When one of two fingers lifts, tracking continues from the other finger: if
                    // index 0 lifts, index 1 is used.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Shifts the frame back by how far it sticks out on each axis without resizing it, so the
         * frame must already fit within the bitmap.
         */
        private void keepInside() {
            float dx = 0;
            float dy = 0;
            if (frame.left < 0) dx = -frame.left;
            if (frame.right > bitmap.getWidth()) dx = bitmap.getWidth() - frame.right;
            if (frame.top < 0) dy = -frame.top;
            if (frame.bottom > bitmap.getHeight()) dy = bitmap.getHeight() - frame.bottom;
            frame.offset(dx, dy);
        }
    }
}
