/*
 * Shows a list of users in a dialog and reacts to a tap. newInstance copies the given users into
 * an ArrayList stored in the arguments under "key_items", and onCreate reads them back into the
 * base class's items for buildAdapter. A tap passes the user to the callback set by
 * setOnItemClickListener, or, without one, opens that user's profile after a short delay. Either
 * way the dialog then closes. The title and callback live in fields, not arguments, so they must
 * be set before the fragment is created and are null in a recreated instance.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.SimpleCallback;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.adapter.SimpleUserListAdapter;

import java.util.ArrayList;
import java.util.Collection;

public class UserListDialog extends BaseListDialogFragment<User> implements AdapterView.OnItemClickListener {

    /**
     * Delay in milliseconds before the profile is opened after a tap.
     */
    private final int SHOW_USER_PROFILE_DELAY = 100;

    protected SimpleCallback<User> callback;
    protected String title;

    public static UserListDialog newInstance(Collection<User> users) {
        ArrayList<User> items = new ArrayList<User>();
        items.addAll(users);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_items", items);
        UserListDialog dialog = new UserListDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fixes the width to the Dialog_MaxWidth dimension with content height; this expects a
        // dialog to exist whenever the fragment resumes.
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.Dialog_MaxWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = getArguments().getParcelableArrayList("key_items");

        // A set title keeps the current theme so a title bar can show; otherwise the no-title
        // style is used. The dialog may not exist yet here, so onActivityCreated sets the title
        // again.
        if (title != null) {
            setStyle(DialogFragment.STYLE_NORMAL, getTheme());
            if (getDialog() != null) {
                getDialog().setTitle(title);
            }
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogNoTitle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemClickListener(this);
        if (title != null && getDialog() != null) {
            getDialog().setTitle(title);
        }
    }

    @Override
    protected BaseAdapter buildAdapter() {
        return new SimpleUserListAdapter(getActivity(), items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final User user = (User)listAdapter.getItem(position);
        if (callback != null) {
            callback.callback(user);
        } else {
            showUserProfile(user);
        }
        dismiss();
    }

    /**
     * The application is fetched before posting, so the runnable never calls getActivity() after
     * the dialog has been dismissed.
     */
    protected void showUserProfile(final User user) {
        final DatingApplication application = (DatingApplication) getActivity().getApplication();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                application.getFragmentMediator().showUserProfile(user);
            }
        }, SHOW_USER_PROFILE_DELAY);
    }

    public void setOnItemClickListener(SimpleCallback<User> callback) {
        this.callback = callback;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
