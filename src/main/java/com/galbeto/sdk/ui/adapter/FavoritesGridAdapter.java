/*
 * Shows users in a grid like UsersGridAdapter, and changes only the layout returned from
 * getLayoutId, which is the favorites grid item.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;

import java.util.List;

public class FavoritesGridAdapter extends UsersGridAdapter {

    public FavoritesGridAdapter(Context context, List<User> users, int columnCount) {
        super(context, users, columnCount);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.grid_item_favorites;
    }
}
