/*
 * A container of four badges (VIP, new, hot, trusted) whose visibility follows the flags on a
 * user's VCard. The inflated layout holds a small and a normal version of each badge. init binds
 * the fields to one set according to badgeSize, which readAttrs takes from XML before init runs.
 * bindData toggles each badge and shows the container, or hides the whole container when there is
 * no user or VCard.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;

public class UserProfileBadges extends RelativeLayout {

    private View      badgeVip;
    private View      badgeNew;
    private View      badgeHot;
    private View      badgeTrusted;
    /**
     * SMALL stays in effect for the code-only constructor, which does not read attributes.
     */
    private BadgeSize badgeSize = BadgeSize.SMALL;

    public UserProfileBadges(Context context) {
        super(context);
        init(context);
    }

    public UserProfileBadges(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(attrs);
        init(context);
    }

    private void readAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UserProfileBadges);
        try {
            // The default id 1 maps to SMALL; an id matching no BadgeSize makes getSizeById throw
            // IllegalArgumentException.
            badgeSize = BadgeSize.getSizeById(typedArray.getInt(R.styleable.UserProfileBadges_badgeSize, 1));
        } finally {
            typedArray.recycle();
        }
    }

    protected void init(Context context) {
        inflate(context, R.layout.user_profile_badges, this);

        switch (badgeSize) {
            case NORMAL:
                badgeVip = findViewById(R.id.user_badge_vip_normal);
                badgeNew = findViewById(R.id.user_badge_new_normal);
                badgeHot = findViewById(R.id.user_badge_hot_normal);
                badgeTrusted = findViewById(R.id.user_badge_trusted_normal);
                break;
            // Any size other than NORMAL, which here means SMALL, uses the small badge views.
            default:
                badgeVip = findViewById(R.id.user_badge_vip_small);
                badgeNew = findViewById(R.id.user_badge_new_small);
                badgeHot = findViewById(R.id.user_badge_hot_small);
                badgeTrusted = findViewById(R.id.user_badge_trusted_small);
        }
    }

    public void bindData(User user) {
        // Each badge is set both ways, so a view bound earlier to another user keeps no stale
        // badge.
        if (user != null && user.getVCard() != null) {
            VCard vCard = user.getVCard();
            if (vCard.isVipInSearch()) {
                badgeVip.setVisibility(View.VISIBLE);
            } else {
                badgeVip.setVisibility(View.GONE);
            }
            if (vCard.isNew()) {
                badgeNew.setVisibility(View.VISIBLE);
            } else {
                badgeNew.setVisibility(View.GONE);
            }
            if (vCard.isHot()) {
                badgeHot.setVisibility(View.VISIBLE);
            } else {
                badgeHot.setVisibility(View.GONE);
            }
            if (vCard.isTrusted()) {
                badgeTrusted.setVisibility(View.VISIBLE);
            } else {
                badgeTrusted.setVisibility(View.GONE);
            }
            showBadges();
        } else {
            // Hides the container only; the individual badge visibilities from the last bind are
            // kept.
            hideBadges();
        }
    }

    public void hideBadges() {
        setVisibility(GONE);
    }

    public void showBadges() {
        setVisibility(VISIBLE);
    }

    public enum BadgeSize {
        SMALL(1), NORMAL(2);

        private final int id;

        BadgeSize(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * A linear search by each size's XML id rather than its ordinal, so 2 gives NORMAL.
         */
        public static BadgeSize getSizeById(int id) {
            for (BadgeSize size : values()) {
                if (size.getId() == id) {
                    return size;
                }
            }
            throw new IllegalArgumentException("Can't find badge size by id");
        }
    }
}
