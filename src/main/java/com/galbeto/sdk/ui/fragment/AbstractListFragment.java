/*
 * A generic base for list fragments that keeps the host activity, its application and the user
 * manager, then fills the list once the activity exists. Subclasses supply the items, adapter and
 * click listener through three hooks. The lifecycle order matters: onAttach sets the application
 * before onCreate reads the user manager from it, and the list is built only in onActivityCreated,
 * when the list view can be reached.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.ui.activity.BaseActivity;

import java.util.List;

public abstract class AbstractListFragment<T> extends ListFragment {

    protected BaseActivity activity;
    protected DatingApplication application;
    protected UserManager userManager;

    protected BaseAdapter adapter;
    protected List<T> items;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with a ClassCastException if the host is not a BaseActivity.
        this.activity = (BaseActivity) activity;
        this.application = (DatingApplication) activity.getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = application.getUserManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListView();
    }

    protected void initListView() {
        // Items are created before the adapter so that createAdapter can use them.
        items = createItems();
        adapter = createAdapter();
        setListViewAdapter();
        AdapterView.OnItemClickListener itemClickListener = getOnListItemClickListener();
        getListView().setOnItemClickListener(itemClickListener);
    }

    protected void setListViewAdapter() {
        getListView().setAdapter(adapter);
    }

    public void refresh() {
        // The adapter stays null until initListView has run, so an early refresh does nothing.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected abstract BaseAdapter createAdapter();

    protected abstract AdapterView.OnItemClickListener getOnListItemClickListener();

    //Init items here
    protected abstract List<T> createItems();
}
