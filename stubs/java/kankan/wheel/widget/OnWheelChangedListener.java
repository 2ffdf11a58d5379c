/*
 * Replacement for android-wheel's kankan.wheel.widget.OnWheelChangedListener, because no registry
 * serves android-wheel. Told when a WheelView's current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
