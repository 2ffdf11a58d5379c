/*
 * Wraps a StickySearchListAdapter of 32 users in a BanneredStickyUserListAdapter for the SEARCH
 * placement and checks positions before and after banner data is bound. Without banners, the count
 * and items match the inner list. After bindBannerData, each banner row adds one to the count,
 * returns null as its item, has view type 1 and pushes the users after it down one position.
 */
package com.galbeto.sdk.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.RemarketingManager;

import tn.phoenix.api.GsonConfig;
import tn.phoenix.api.data.BannerListData;

/** Remarketing rows in the search list: once banners came, one after every 15 rows. */
@RunWith(RobolectricTestRunner.class)
public class BanneredStickyUserListAdapterTest {

    @Test
    public void aBannerRowFollowsEveryFifteenRowsOnceBannersCame() {
        List<User> users = new ArrayList<User>();
        for (int i = 0; i < 32; i++) {
            users.add(new User("u" + i));
        }
        BanneredStickyUserListAdapter adapter = new BanneredStickyUserListAdapter(RuntimeEnvironment.getApplication(),
                new StickySearchListAdapter(RuntimeEnvironment.getApplication(), users),
                RemarketingManager.RemarketingPlacement.SEARCH);
        assertEquals(32, adapter.getCount());
        assertSame(users.get(15), adapter.getItem(15));

        // The data gives one placement and a frequency of 3, yet the assertions below find banner
        // rows after every 15 users.
        adapter.bindBannerData(GsonConfig.getDefault().fromJson("{\"placements\":[{}],\"frequency\":3}", BannerListData.class));
        // 32 users plus banner rows at positions 15 and 30 make 34.
        assertEquals(34, adapter.getCount());
        assertSame(users.get(14), adapter.getItem(14));
        assertNull(adapter.getItem(15));
        assertEquals(1, adapter.getItemViewType(15));
        // Position 16 maps back to user 15 because one banner lies before it. Position 33 maps to
        // user 31, past two banners.
        assertSame(users.get(15), adapter.getItem(16));
        assertNull(adapter.getItem(30));
        assertSame(users.get(31), adapter.getItem(33));
    }
}
