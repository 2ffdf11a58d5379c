/*
 * Draws and drives a two-thumb range selector over a scale of whole-number ticks, 18 to 79 by
 * default, where each thumb snaps to a tick. onTouchEvent picks a thumb by a hit test on
 * normalized 0..1 positions. getActualXCoord then snaps the finger x to the nearest tick, records
 * that thumb's screen x and sets its selected value from the tick's number. onDraw rebuilds the
 * tick x positions in drawScaleLine on every pass, then draws each thumb at the tick whose number
 * equals the whole part of its selected value. Callers must run init and set the selected values
 * before the bar draws, and a listener hears of changes on tap, move and release.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.galbeto.sdk.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * T is the boxed number type of the bounds, of the selected values and of the values passed to the
 * listener.
 */
public class AgeRangeSeekBar<T extends Number> extends ImageView {

    public final static int DEFAULT_COLOR = Color.parseColor("#4292a3");
    private final String TAG = "RangeSeekBar";
    /**
     * Thumb constants (min and max).
     */
    protected enum Thumb {
        MIN, MAX
    }

    /**
     * Paint to draw lines.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    /**
     * Line height in pixels.
     */
    protected float lineHeight;
    /**
     * Padding of scale.
     */
    protected float padding;

    /**
     * Drawable to draw the thumbs.
     */
    private final Bitmap thumbImage;
    /**
     * Drawable to draw the pressed thumbs.
     */
    private final Bitmap thumbPressedImage;
    /**
     * Half width of thumbs.
     */
    private final float thumbHalfWidth;
    /**
     * Half height of thumbs.
     */
    protected final float thumbHalfHeight;

    /**
     * Width of the thumb bitmap; its half sets the centring offset in drawThumb and the hit radius
     * in isInThumbRange.
     */
    private final float thumbWidth;
    /**
     * Screen x of the min thumb's centre, set by getActualXCoord while snapping and again by
     * drawMinimumThumb on each draw; ACTION_DOWN compares taps with it and with maxThumbX to
     * choose which thumb a tap outside both thumbs moves.
     */
    protected float minThumbX;
    protected float maxThumbX;

    /**
     * Minimum value of the range
     */
    private T absoluteMinValue;
    /**
     * Maximum value of the range
     */
    private T absoluteMaxValue;
    /**
     * Bounds as doubles, so the math is the same for any T; the 18 and 79 defaults hold until init
     * replaces them, and setScaleNumbersToShow builds one tick per whole number between them,
     * inclusive.
     */
    private double absoluteMinValuePrim = 18, absoluteMaxValuePrim = 79;
    /**
     * Normalized min value
     */
    private double normalizedMinValue = 0d;

    /**
     * Normalized max value
     */
    private double normalizedMaxValue = 1d;

    /**
     * The value type of numbers
     */
    private AgeRangeSeekBar.NumberType numberType;
    /**
     * Activated thumb. Could be minimum or maximum thumb.
     */
    protected AgeRangeSeekBar.Thumb pressedThumb = null;
    /**
     * Whether the listener is notified while a thumb is dragged.
     */
    private boolean notifyWhileDragging = true;

    /**
     * Listener to listen for changes.
     */
    private OnRangeSeekBarChangeListener<T> listener;

    /**
     * Values the thumbs show; onDraw returns early while selectedMinValue is null, and the drawing
     * code finds each thumb's tick by matching the value's whole part against scaleDegrees.
     */
    private T selectedMinValue;
    private T selectedMaxValue;

    /**
     * Vertical space the drawing needs, from the thumb top to the bottom of the tick labels;
     * getDrawThumbTop centres this block in the view.
     */
    protected float contentHeight;
    /**
     * Tick geometry in pixels read from resources in init; the Text variants size the longer lines
     * under labelled ticks.
     */
    protected int degreeLineTopOffset, degreeLineHeight, degreeLineWidth,
            degreeLineHeightText, degreeLineWidthText;
    protected float degreeTextTopOffset, degreeTextSize;
    protected final Paint degreeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Every tick number in order; its indexes line up with those of scaleIntervalsX.
     */
    protected List<Integer> scaleDegrees = new ArrayList<Integer>();
    /**
     * Tick numbers that get a text label and the longer tick line.
     */
    protected List<Integer> scaleNumbersToShow = new ArrayList<Integer>();
    /**
     * Screen x of each tick, cleared and refilled on every drawScaleLine pass; getActualXCoord
     * snaps to these and the thumb drawers index into them, so the list is empty until the first
     * draw.
     */
    protected List<Float> scaleIntervalsX = new ArrayList<Float>();
    /**
     * Pixel gap between neighbouring ticks: the track width divided by the tick count minus one.
     */
    protected float step;

    /**
     * Id of the pointer whose x drives the drag; it holds the 255 placeholder until the first
     * ACTION_DOWN.
     */
    private int mActivePointerId = INVALID_POINTER_ID;

    private static final int INVALID_POINTER_ID = 255;
    private boolean mIsDragging;

    /**
     * Distance in pixels the finger must move away from mDownMotionX before a pressed thumb starts
     * dragging in ACTION_MOVE; it stays zero until init reads it.
     */
    private int mScaledTouchSlop;
    /**
     * x where the active pointer went down, or the snapped tick x after a tap outside the thumbs.
     */
    private float mDownMotionX;

    public void setScaleNumbersToShow(Integer[] scaleNumbersToShow) {
        // Replaces the labelled ticks, then rebuilds scaleDegrees from the bounds as they stand
        // now, so init must run first for custom bounds to apply; tick positions are cleared and
        // refilled only by the next drawScaleLine.
        this.scaleNumbersToShow = new ArrayList<Integer>(
                Arrays.asList(scaleNumbersToShow));
        this.scaleIntervalsX.clear();
        this.scaleDegrees.clear();
        // Counts up by one from the double lower bound, and each step is cast to int: the 18..79
        // bounds give 62 ticks, while a lower bound of 18.5 gives 18, 19, and so on up to 78.
        for (double i = absoluteMinValuePrim; i <= absoluteMaxValuePrim; i = i + 1) {
            this.scaleDegrees.add((int) i);
        }
    }

    /**
     * Creates a new RangeSeekBar.
     */
    public AgeRangeSeekBar(T absoluteMinValue, T absoluteMaxValue,
                           Context context) throws IllegalArgumentException {
        super(context);

        // Both bitmaps are decoded from the same drawable, so pressed and normal thumbs draw
        // alike; their sizes are read before init because init uses thumbHalfHeight for
        // contentHeight.
        thumbImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_seekbar_thumb_normal);
        thumbPressedImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_seekbar_thumb_normal);

        thumbWidth = thumbImage.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbImage.getHeight();
        init(absoluteMinValue, absoluteMaxValue);
    }

    /**
     * Creates a new RangeSeekBar.
     */
    public AgeRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the bounds-taking constructor, this one and the three-argument one leave init
        // uncalled, so the bounds stay 18 and 79, numberType stays null, and the tick dimensions
        // and touch slop stay zero until init runs.
        thumbImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_seekbar_thumb_normal);
        thumbPressedImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_seekbar_thumb_normal);

        thumbWidth = thumbImage.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbImage.getHeight();
    }

    public AgeRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_seekbar_thumb_normal);
        thumbPressedImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_seekbar_thumb_normal);

        thumbWidth = thumbImage.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbImage.getHeight();
    }

    public final void init(T absoluteMinValue, T absoluteMaxValue) {
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        // The number type comes from the lower bound alone and decides what degreeToValue returns;
        // an unsupported Number class throws IllegalArgumentException here.
        numberType = NumberType.fromNumber(absoluteMinValue);
        // make RangeSeekBar focusable
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Touch slop is scaled to the device density by ViewConfiguration.
        mScaledTouchSlop = ViewConfiguration.get(getContext())
                .getScaledTouchSlop();

        degreeLineTopOffset = getResources().getDimensionPixelSize(R.dimen.AgeSeekBar_Degree_Line_Top_Offset);
        degreeLineHeight = getResources().getDimensionPixelSize(R.dimen.AgeSeekBar_Degree_Line_Height);
        degreeLineHeightText = getResources().getDimensionPixelSize(R.dimen.AgeSeekBar_Degree_Line_Height_Text);
        degreeLineWidth = getResources().getDimensionPixelSize(R.dimen.AgeSeekBar_Degree_Line_Width);
        degreeLineWidthText = getResources().getDimensionPixelSize(R.dimen.AgeSeekBar_Degree_Line_Width_Text);

        degreeTextSize = getResources().getDimensionPixelSize(R.dimen.AgeSeekBar_Degree_Text_Size);
        degreeTextTopOffset = getResources().getDimensionPixelSize(R.dimen.AgeSeekBar_Degree_Text_Top_Offset);

        lineHeight = getResources()
                .getDimensionPixelSize(R.dimen.AgeSeekBar_Line_Height);

        // Sum of the stacked parts: from the thumb top down to the track centre, the lower half of
        // the track, the tick offset and height, then the text offset and text size.
        contentHeight = thumbHalfHeight + lineHeight / 2 + degreeLineTopOffset + degreeLineHeight + degreeTextTopOffset + degreeTextSize;
    }

    public T getSelectedMinValue() {
        return selectedMinValue;
    }

    public void setSelectedMinValue(T value) {
        // Stores the value as given and maps it to the 0..1 position the hit test uses, e.g. 30
        // within 18..79 gives 12/61 ≈ 0.197; nothing here caps it against the max value, but the
        // normalized setter caps it against normalizedMaxValue.
        selectedMinValue = value;
        // A zero-width range puts the min at 0 instead of dividing by zero.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    public T getSelectedMaxValue() {
        return selectedMaxValue;
    }

    public void setSelectedMaxValue(T value) {
        selectedMaxValue = value;
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) { // prevent division by zero
            setNormalizedMaxValue(1d);
        } else {
            // E.g. 48 within 18..79 gives 30/61 ≈ 0.492.
            double d = valueToNormalized(value);
            setNormalizedMaxValue(d);
        }
    }

    /**
     * Registers given listener callback to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(
            OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled bar returns false, so the event is left to other views.
        if (!isEnabled())
            return false;

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The last pointer in the event becomes the tracked one.
                mActivePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                mDownMotionX = ev.getX(pointerIndex) - 0;
                pressedThumb = evalPressedThumb(mDownMotionX);
                // A press on neither thumb moves one thumb straight to the nearest tick and stops
                // here without entering the dragging state; ACTION_UP later notifies the listener
                // a second time.
                if (pressedThumb == null) {
                    if (minThumbX > mDownMotionX) {
                        mDownMotionX = getActualXCoord(mDownMotionX, true);
                        setNormalizedMinValue(screenToNormalized(mDownMotionX));
                    } else if (maxThumbX < mDownMotionX) {
                        mDownMotionX = getActualXCoord(mDownMotionX, false);
                        setNormalizedMaxValue(screenToNormalized(mDownMotionX));
                    } else {
                        // Between the thumbs the midpoint decides: with thumbs at 100 and 300, a
                        // tap at 250 lies past 200, so the max thumb jumps to the tick nearest
                        // 250.
                        float normalizedTouch = (maxThumbX + minThumbX) / 2;
                        if (mDownMotionX > normalizedTouch) {
                            mDownMotionX = getActualXCoord(mDownMotionX, false);
                            setNormalizedMaxValue(screenToNormalized(mDownMotionX));
                        } else {
                            mDownMotionX = getActualXCoord(mDownMotionX, true);
                            setNormalizedMinValue(screenToNormalized(mDownMotionX));
                        }
                    }
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this,
                                getSelectedMinValue(), getSelectedMaxValue());
                    }

                    break;
                }
                // A press on a thumb starts dragging at once: pressed state, redraw, dragging
                // flag, first position update, and the parent is told not to intercept the moves
                // that follow.
                setPressed(true);
                invalidate();
                onStartTrackingTouch();
                trackTouchEvent(ev);
                attemptClaimDrag();

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves do nothing unless a thumb was pressed at ACTION_DOWN.
                if (pressedThumb != null) {

                    // ACTION_DOWN on a thumb already sets mIsDragging, so the slop branch below
                    // runs only when that flag was cleared, as ACTION_CANCEL does, while
                    // pressedThumb is still set.
                    if (mIsDragging) {
                        trackTouchEvent(ev);
                    } else {
                        // Start dragging once the touch slop is exceeded
                        final int pointerIndex1 = ev
                                .findPointerIndex(mActivePointerId);
                        final float x = ev.getX(pointerIndex1) - 0;

                        if (Math.abs(x - mDownMotionX) > mScaledTouchSlop) {
                            setPressed(true);
                            invalidate();
                            onStartTrackingTouch();
                            trackTouchEvent(ev);
                            attemptClaimDrag();
                        }
                    }

                    // The listener is called on every move while a thumb is pressed, even when the
                    // snapped value did not change.
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeekBarValuesChanged(this,
                                getSelectedMinValue(), getSelectedMaxValue());
                    }

                }
                break;
            case MotionEvent.ACTION_UP:

                // A drag ends with one last snap at the x where the finger lifted.
                if (mIsDragging) {
                    trackTouchEvent(ev);
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold
                    // should be interpreted as a tap-seek to that location.
                    onStartTrackingTouch();
                    // trackTouchEvent changes nothing when no thumb is pressed, so a tap outside
                    // the thumbs, already applied at ACTION_DOWN, only clears state here.
                    trackTouchEvent(ev);
                    onStopTrackingTouch();
                }
                pressedThumb = null;
                invalidate();
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this,
                            getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
            // A new finger takes over tracking and becomes the new origin for the slop check.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getPointerCount() - 1;
                mDownMotionX = ev.getX(index) - 0;
                mActivePointerId = ev.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the dragging flag but leaves pressedThumb set.
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    private final void onSecondaryPointerUp(MotionEvent ev) {
        // The index of the lifting pointer is packed into the action bits; if it was the tracked
        // pointer, tracking moves to index 1 when index 0 lifted and to index 0 otherwise.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mDownMotionX = ev.getX(newPointerIndex) - 0;
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private final void trackTouchEvent(MotionEvent ev) {
        // Reads the tracked pointer's x, snaps it to a tick and updates the normalized position of
        // whichever thumb is pressed; with no pressed thumb nothing changes.
        final int pointerIndex = ev.findPointerIndex(mActivePointerId);

        float x = ev.getX(pointerIndex) - 0;

        if (Thumb.MIN.equals(pressedThumb)) {
            x = getActualXCoord(x, true);
            setNormalizedMinValue(screenToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            x = getActualXCoord(x, false);
            setNormalizedMaxValue(screenToNormalized(x));
        }


    }

    private float getActualXCoord(float x, boolean isMin) {
        // Snaps x to the nearest tick, stores that thumb's screen x and selected value, and
        // returns the snapped x; with fewer than two tick positions the loop is skipped and the
        // raw x comes back, apart from the edge checks below.
        float result = x;
        int index = 0;
        Exception e;
        int i = 0;
        loop:
        while (i < scaleIntervalsX.size() - 1) {
            index = i;
            float prev = scaleIntervalsX.get(i);
            float next = scaleIntervalsX.get(i + 1);
            float middle = prev + (next - prev) / 2;
            if (x < scaleIntervalsX.get(0))
                x = scaleIntervalsX.get(0);
            if (x > scaleIntervalsX.get(scaleIntervalsX.size() - 1))
                x = scaleIntervalsX.get(scaleIntervalsX.size() - 1);
            if (!(x >= prev && x <= next)) {
                try {
                    i++;
                    continue loop;
                } catch (Exception e1) {
                    e = e1;
                    return result;
                }
            }
            if (x < middle) {
                result = prev;
                break;
            } else {
                result = next;
                index = i + 1;
                break;
            }
        }

        // The min thumb is kept at or right of the track start, and its value comes from the tick
        // number at the snapped index.
        RectF localRect = getRect();
        try {
            if (isMin){
                if (result < localRect.left) {
                    result = localRect.left;
                    index = 0;
                }

                minThumbX = result;

                // The selected value is taken from scaleDegrees by tick index and converted to the
                // number type of the bounds. It is then capped so the min never passes the max.
                selectedMinValue = degreeToValue(scaleDegrees.get(index));
                if (selectedMaxValue.doubleValue() < selectedMinValue.doubleValue())
                    selectedMinValue = selectedMaxValue;
            } else {
                // When the snapped x exceeds the track width plus 10 pixels, the max thumb goes to
                // the track's right end and the last tick.
                if (result > localRect.width() + 10.0f)
                {
                    result = localRect.width() + localRect.left;
                    index = scaleDegrees.size() - 1;
                }

                maxThumbX = result;

                // Mirror of the min case: a max that falls below the min is raised to the min.
                selectedMaxValue = degreeToValue(scaleDegrees.get(index));
                if (selectedMaxValue.doubleValue() < selectedMinValue.doubleValue())
                    selectedMaxValue = selectedMinValue;
            }
        } catch (Exception e1) {
            e = e1;
        }

        return result;
    }

    private T degreeToValue(int degree) {
        // Turns a tick number into the bounds' number type so selected values match T, and gives
        // an Integer while init has not run; SHORT and BYTE narrow the int, so a byte tick of 300
        // would become 44.
        if (numberType == null)
            return (T) Integer.valueOf(degree);
        switch (numberType) {
            case LONG: return (T) Long.valueOf(degree);
            case DOUBLE: return (T) Double.valueOf(degree);
            case FLOAT: return (T) Float.valueOf(degree);
            case SHORT: return (T) Short.valueOf((short) degree);
            case BYTE: return (T) Byte.valueOf((byte) degree);
            case BIG_DECIMAL: return (T) BigDecimal.valueOf(degree);
            default: return (T) Integer.valueOf(degree);
        }
    }

    private void attemptClaimDrag() {
        // Stops a parent, such as a scroll container, from intercepting the rest of the gesture,
        // so it cannot take over the drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    void onStartTrackingTouch() {
        // This flag decides whether ACTION_MOVE tracks at once and whether ACTION_UP treats the
        // lift as the end of a drag or as a tap.
        mIsDragging = true;
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a selected min value exists, nor in the layout editor preview.
        if (getSelectedMinValue() == null || isInEditMode())
            return;

        // With no ticks yet, the default labels 18, 28, up to 78 are applied over the current
        // bounds.
        if (scaleDegrees.size() == 0) {
            setDefaultValues();
        }


        RectF rect = getRect();

        // Both thumb x fields at zero means no thumb has been placed yet, so they start at the
        // ends of the track.
        if (minThumbX == 0 && maxThumbX == 0) {// ugly solution to prevent break on first onDraw.
            minThumbX = rect.left;
            maxThumbX = rect.right;
        }

        // The scale must be drawn first: it refills scaleIntervalsX, which both thumb drawers
        // index into before they overwrite minThumbX and maxThumbX.
        drawScaleLine(canvas, rect);

        // draw minimum thumb
        drawMinimumThumb(canvas);
        // draw maximum thumb
        drawMaximumThumb(canvas);
    }

    private void setDefaultValues() {
        Integer[] adjustedScale = {18, 28, 38, 48, 58, 68, 78};
        setScaleNumbersToShow(adjustedScale);
    }

    protected RectF getRect() {
        // The track is inset by padding on each side and is lineHeight tall.
        return new RectF(padding, getDrawLineTop(), getWidth() - padding,
                getDrawLineTop() + lineHeight);
    }

    protected float getDrawLineTop() {
        // The track is centred on the thumb's middle: a thumb top of 40, a thumb half height of 20
        // and a line height of 8 give a track top of 56.
        return getDrawThumbTop() + thumbHalfHeight - lineHeight / 2;
    }

    protected float getDrawThumbTop() {
        // Centres the content block: a view 200 px tall with a contentHeight of 120 puts the thumb
        // top at 40.
        return (getHeight() - contentHeight) / 2;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the normalized positions are saved; the selected values are not.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMinValue);
        bundle.putDouble("MAX", normalizedMaxValue);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // The state is cast to the Bundle that onSaveInstanceState built.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMinValue = bundle.getDouble("MIN");
        normalizedMaxValue = bundle.getDouble("MAX");
        // When both selected values are set, the positions are recomputed from them and override
        // the saved ones.
        if (selectedMinValue != null && selectedMaxValue != null) {
            normalizedMinValue = valueToNormalized(selectedMinValue);
            normalizedMaxValue = 0 == (absoluteMaxValuePrim - absoluteMinValuePrim)
                    ? 1d : valueToNormalized(selectedMaxValue);
        }
    }

    /**
     * Draws the thumb.
     */
    protected void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {

        // The bitmap is centred horizontally on screenCoord, with its top at the thumb top.
        canvas.drawBitmap(pressed ? thumbPressedImage : thumbImage,
                screenCoord - thumbHalfWidth, getDrawThumbTop(), paint);


    }

    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     *
     * @param ev The x-coordinate of a touch event in screen space.
     * @return The pressed thumb or null if none has been touched.
     */
    private Thumb evalPressedThumb(float ev) {
        Thumb result = null;
        // The hit test uses the normalized positions, not minThumbX and maxThumbX.
        boolean minThumbPressed = isInThumbRange(ev, normalizedMinValue);
        boolean maxThumbPressed = isInThumbRange(ev, normalizedMaxValue);
        // In a 600 px wide bar, overlapping thumbs touched at x 450 give 0.75, so MIN is chosen
        // and can be dragged left.
        if (minThumbPressed && maxThumbPressed) {
            // if both thumbs are pressed (they lie on top of each other),
            // choose the one with more room to drag. this avoids "stalling" the
            // thumbs in a corner, not being able to drag them apart anymore.
            result = (ev / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed) {
            result = Thumb.MIN;
        } else if (maxThumbPressed) {
            result = Thumb.MAX;
        }// may be null but its OK
        return result;
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as
     * "within" the normalized thumb x-coordinate.
     *
     * @param touchX               The x-coordinate in screen space to check.
     * @param normalizedThumbValue The normalized x-coordinate of the thumb to check.
     * @return true if x-coordinate is in thumb range, false otherwise.
     */
    private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
        // The hit radius is twice the half width, a full thumb width on each side: a 40 px thumb
        // accepts touches within 40 px of its centre; each call writes two debug log lines.
        Log.d(TAG, "Thumb half width: " + thumbHalfWidth);
        float r = Math.abs(touchX - normalizedToScreen(normalizedThumbValue));
        Log.d(TAG, "Calc result : " + r);
        return r <= thumbHalfWidth * 2;
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max
     * value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized min value to set.
     */
    public void setNormalizedMinValue(double value) {
        // A request of 0.8 with the max at 0.6 stores 0.6, and a negative request stores 0.
        normalizedMinValue = Math.max(0f, Math.min(1f, Math.min(value,
                normalizedMaxValue)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <=
     * value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized max value to set.
     */
    public void setNormalizedMaxValue(double value) {
        // With the min at 0.4, a request of 0.2 stores 0.4, so setting the max below the min pins
        // it there.
        normalizedMaxValue = Math.max(0f, Math.min(1f,
                Math.max(value, normalizedMinValue)));
        invalidate();
    }

    /**
     * Converts the given Number value to a normalized double.
     *
     * @param value The Number value to normalize.
     * @return The normalized double.
     */
    private double valueToNormalized(T value) {
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        // Values outside the bounds give results outside 0..1 here; the normalized setters clamp
        // them afterwards.
        return (value.doubleValue() - absoluteMinValuePrim)
                / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    /*
     * Converts a normalized value into screen space.
     *
     * @param normalizedCoord The normalized value to convert.
     *
     * @return The converted value in screen space.
     */
    private float normalizedToScreen(double normalizedCoord) {
        // E.g. 0.5 in a 600 px view with zero padding gives x 300.
        return (float) (padding + normalizedCoord
                * (getWidth() - 2 * padding));
    }

    /*
     * Converts screen space x-coordinates into normalized values.
     *
     * @param screenCoord The x-coordinate in screen space to convert.
     *
     * @return The normalized value.
     */
    private double screenToNormalized(float screenCoord) {
        int width = getWidth();
        // A view no wider than both paddings maps every x to 0.
        if (width <= 2 * padding) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            // E.g. x 150 in a 600 px view with no padding gives 0.25, and the result is clamped to
            // 0..1.
            double result = (screenCoord - padding)/ (width - 2 * padding);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Callback listener interface to notify about new value selections.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * Gets the bar and both selected values, and may receive the same values several times in
         * a row.
         */
        public void onRangeSeekBarValuesChanged(AgeRangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Utility enumeration used to convert between Numbers and doubles.
     */
    private static enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        public static <E extends Number> AgeRangeSeekBar.NumberType fromNumber(E value) throws IllegalArgumentException {
            // Checks the classes in this order; any other Number class throws
            // IllegalArgumentException, and a null value reaches the throw and fails on getClass
            // with a NullPointerException.
            if (value instanceof Long) {
                return AgeRangeSeekBar.NumberType.LONG;
            }
            if (value instanceof Double) {
                return AgeRangeSeekBar.NumberType.DOUBLE;
            }
            if (value instanceof Integer) {
                return AgeRangeSeekBar.NumberType.INTEGER;
            }
            if (value instanceof Float) {
                return AgeRangeSeekBar.NumberType.FLOAT;
            }
            if (value instanceof Short) {
                return AgeRangeSeekBar.NumberType.SHORT;
            }
            if (value instanceof Byte) {
                return AgeRangeSeekBar.NumberType.BYTE;
            }
            if (value instanceof BigDecimal) {
                return AgeRangeSeekBar.NumberType.BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }
    }

    protected void drawMinimumThumb(Canvas canvas) {
        // The thumb is drawn at the tick of the selected min, and minThumbX follows it, so the
        // next ACTION_DOWN compares taps with the drawn position.
        int x = getIntervalMinPosition();

        float aX = scaleIntervalsX.get(x);
        drawThumb(aX, Thumb.MIN.equals(pressedThumb), canvas);
        minThumbX = aX;
    }

    protected void drawMaximumThumb(Canvas canvas) {
        int x = getIntervalMaxPosition();

        float aX = scaleIntervalsX.get(x);
        drawThumb(aX, Thumb.MAX.equals(pressedThumb), canvas);
        maxThumbX = aX;
    }

    protected int getIntervalMinPosition() {
        // The selected value is matched by its whole-number part, so any Number type finds its
        // tick. When no tick matches, the thumb falls back to the first tick.
        int res = scaleDegrees.indexOf(selectedMinValue.intValue());
        if (res == -1)
            res = 0;
        return res;
    }

    protected int getIntervalMaxPosition() {
        int res = scaleDegrees.indexOf(selectedMaxValue.intValue());
        // A max value with no matching tick falls back to the last tick, just as an unmatched min
        // falls back to the first.
        if (res == -1)
            res = scaleDegrees.size() - 1;
        return res;
    }


    protected void drawScaleLine(Canvas canvas, RectF rect) {

        // Ticks start at the track's left edge; x and x2 advance together, so every tick line is
        // vertical.
        float x = rect.left;
        float x2 = rect.left;

        float y = rect.bottom + degreeLineTopOffset;
        // Tick lines start below the track and labels sit below the ticks; the y given to drawText
        // is the text baseline.
        float textY = y + degreeLineHeight + degreeTextTopOffset + degreeTextSize;

        //Set step
        step = rect.width() / (scaleDegrees.size() - 1);

        paint.setColor(Color.WHITE);
        paint.setTextSize(degreeTextSize);


        // Each tick's x is recorded before it is drawn; a 610 px track with 62 ticks has a step of
        // 10.
        scaleIntervalsX.clear();
        for (int i : scaleDegrees) {
            scaleIntervalsX.add(x);
            // A tick is coloured active when its number lies between the whole parts of the
            // selected min and max, inclusive.
            boolean isSelected = (i >= getSelectedMinValue().intValue() && i <= getSelectedMaxValue().intValue());
            int activeColor = isSelected ? R.color.Search_Seekbar_Degree_Active : R.color.Search_Seekbar_Degree_NotActive;
            degreeLinePaint.setColor(getResources().getColor(activeColor));

            // Labelled ticks get text drawn 7 px left of the tick plus the longer line, unlabelled
            // even ticks get a short line, and unlabelled odd ticks get no mark but still keep a
            // position.
            if (scaleNumbersToShow.contains(i)) {
                String printNumber = Integer.toString(i);
                paint.setColor(getContext().getResources().getColor(R.color.AgeSeekBar_Text));
                canvas.drawText(printNumber, x - 7, textY, paint);

                degreeLinePaint.setStrokeWidth(degreeLineWidthText);
                canvas.drawLine(x, y, x2, y + degreeLineHeightText, degreeLinePaint);
            } else if (i % 2 == 0) {
                degreeLinePaint.setStrokeWidth(degreeLineWidth);
                canvas.drawLine(x, y, x2, y + degreeLineHeight, degreeLinePaint);
            }

            x = x + step;
            x2 = x2 + step;
        }

        // The inactive track is drawn first, with round ends drawn as circles half the line height
        // across at both ends.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.Search_Seekbar_NotActive));
        paint.setAntiAlias(true);

        canvas.drawRect(rect, paint);
        canvas.drawCircle(rect.left, (rect.top + rect.bottom) / 2, lineHeight / 2, paint);
        canvas.drawCircle(rect.right, (rect.top + rect.bottom) / 2, lineHeight / 2, paint);


        // The same rect is reused: its left and right move to the ticks of the min and max thumbs
        // and it is drawn again in the active colour, so only the selected span is highlighted.
        int pos = getIntervalMinPosition();
        int pos2 = getIntervalMaxPosition();


        float xT = scaleIntervalsX.get(pos);
        rect.left = xT;
        xT = scaleIntervalsX.get(pos2);
        rect.right = xT;

        paint.setColor(getResources().getColor(R.color.Search_Seekbar_Active));
        canvas.drawRect(rect, paint);

    }
}
