/*
 * Single-method callback that receives the clicked User; each implementation decides how to react.
 */
package com.galbeto.sdk.listener;

import com.galbeto.sdk.model.User;

public interface UserClickListener {

    void onUserClick(final User user);
}
