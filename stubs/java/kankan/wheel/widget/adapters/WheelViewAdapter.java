/*
 * Replacement for android-wheel's kankan.wheel.widget.adapters.WheelViewAdapter, because no
 * registry serves android-wheel. What a WheelView asks its adapter: how many items, and a view for
 * one of them.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    /** A view showing item index; convertView, when not null, is an earlier result to reuse. */
    View getItem(int index, View convertView, ViewGroup parent);
}
