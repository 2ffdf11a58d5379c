/*
 * Replacement for FloatingActionButton's net.i2p.android.ext.floatingactionbutton
 * .FloatingActionButton: the served 1.9.0 keeps members the project's UploadPhotoMenu uses on
 * FloatingActionsMenu private, so both classes of the library are replaced by this own version. A
 * round image button, filled with the normal colour and with the pressed colour while pressed.
 */
package net.i2p.android.ext.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    static final int DEFAULT_COLOR_NORMAL = 0xFF3F51B5;
    static final int DEFAULT_COLOR_PRESSED = 0xFF283593;
    private static final int SIZE_DP = 56;

    private int colorNormal = DEFAULT_COLOR_NORMAL;
    private int colorPressed = DEFAULT_COLOR_PRESSED;

    public FloatingActionButton(Context context) {
        super(context);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER);
        updateBackground();
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    public void setIcon(int iconResId) {
        setImageResource(iconResId);
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed}, circle(colorPressed));
        background.addState(new int[0], circle(colorNormal));
        setBackgroundDrawable(background);
    }

    private ShapeDrawable circle(int color) {
        int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        circle.setIntrinsicWidth(size);
        circle.setIntrinsicHeight(size);
        return circle;
    }
}
