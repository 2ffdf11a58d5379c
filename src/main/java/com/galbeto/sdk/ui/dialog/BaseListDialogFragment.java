/*
 * An abstract base for dialogs that show a single list. The layout comes from
 * buildDialogLayoutResId, which subclasses may override, and is inflated in onCreateView. After
 * the activity is created, the dialog content is centred, the ListView with the platform list id
 * is looked up, and the adapter from the subclass's buildAdapter is installed on it. Because of
 * this order, listView and listAdapter are null until onActivityCreated has run.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListDialogFragment<T> extends DialogFragment {

    public static final String TAG = BaseListDialogFragment.class.getSimpleName();
    /**
     * A key for subclasses; nothing here reads or writes it.
     */
    protected static final String KEY_ITEMS = "key_items";

    protected ListView listView;
    protected BaseAdapter listAdapter;
    /**
     * Created empty in onCreate unless a subclass has already assigned it, so subclasses can count
     * on a non-null list.
     */
    protected List<T> items;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        setStyle( DialogFragment.STYLE_NORMAL, R.style.Dialog );
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView(LayoutInflater  inflater, ViewGroup container, Bundle savedInstanceState) {
        int resId = buildDialogLayoutResId();
        View view = inflater.inflate( resId, container, false );
        return view;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        WidgetUtil.centerDialogContent( getDialog() );

        // The layout must contain a ListView with android.R.id.list, or listView stays null and
        // setAdapter in initAdapter fails.
        listView = ( ListView ) getView().findViewById( android.R.id.list );

        initAdapter();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
    }

    /**
     * Called only after listView is assigned, so the adapter can be attached at once.
     */
    private void initAdapter() {
        listAdapter = buildAdapter();
        listView.setAdapter( listAdapter );
    }

    protected int buildDialogLayoutResId() {
        return R.layout.dialog_fragment_list;
    }

    /**
     * Called on each onActivityCreated; the result is kept in listAdapter.
     */
    protected abstract BaseAdapter buildAdapter();
}
