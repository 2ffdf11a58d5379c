/*
 * Replacement for StickyListHeaders' se.emilsjolander.stickylistheaders.StickyListHeadersAdapter:
 * the served 2.7.0 lacks members the project's QuickReturnStickyListView uses on the list, so the
 * library is replaced by this own version. A list adapter whose items are grouped in sections: rows
 * with the same header id share the header view made for the first of them.
 */
package se.emilsjolander.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
