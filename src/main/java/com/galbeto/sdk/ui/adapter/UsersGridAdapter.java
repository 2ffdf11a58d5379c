package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.SquareUserPhotoSection;
import com.galbeto.sdk.ui.widget.UserPhotoSection;

import java.util.List;

/**
 * Grid of user photos, columnCount cells per row. A subclass may give a cell layout through
 * getLayoutId (its root, or a view with id user_photo_section, is the UserPhotoSection); without
 * one each cell is a square photo section. A subclass may also add one footer view after the users.
 */
public class UsersGridAdapter extends BaseAdapter {

    private static final int TYPE_USER = 0;

    protected DatingApplication application;
    protected final LayoutInflater inflater;
    protected List<User> users;
    protected final int columnCount;

    public UsersGridAdapter(Context context, List<User> users, int columnCount) {
        this.application = (DatingApplication) context.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
        this.users = users;
        this.columnCount = columnCount;
    }

    public void setData(List<User> users) {
        this.users = users;
    }

    /**
     * 0 means the cell is built in code.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected boolean hasFooterView() {
        return false;
    }

    public View getFooterView() {
        return null;
    }

    private boolean isFooterPosition(int position) {
        return position >= users.size();
    }

    @Override
    public int getCount() {
        return users.size() + (hasFooterView() ? 1 : 0);
    }

    /**
     * The footer position has no user and returns null.
     */
    @Override
    public User getItem(int position) {
        return isFooterPosition(position) ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer view is never recycled into a user cell.
        return isFooterPosition(position) ? AdapterView.ITEM_VIEW_TYPE_IGNORE : TYPE_USER;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isFooterPosition(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isFooterPosition(position)) {
            return getFooterView();
        }
        UserPhotoSection photoSection;
        if (convertView == null) {
            convertView = createCell(parent);
        }
        photoSection = (UserPhotoSection) convertView.getTag();

        int cellSize = parent.getWidth() > 0 && columnCount > 0 ? parent.getWidth() / columnCount : 0;
        photoSection.bindData(users.get(position), cellSize, cellSize);
        return convertView;
    }

    private View createCell(ViewGroup parent) {
        View cell;
        UserPhotoSection photoSection;
        if (getLayoutId() != 0) {
            cell = inflater.inflate(getLayoutId(), parent, false);
            photoSection = cell instanceof UserPhotoSection
                    ? (UserPhotoSection) cell
                    : (UserPhotoSection) cell.findViewById(R.id.user_photo_section);
        } else {
            photoSection = new SquareUserPhotoSection(parent.getContext(), null);
            cell = photoSection;
        }
        // The photo section takes no clicks itself, so a tap reaches the grid's item listener.
        photoSection.setClickable(false);
        photoSection.setFocusable(false);
        cell.setTag(photoSection);
        return cell;
    }
}
