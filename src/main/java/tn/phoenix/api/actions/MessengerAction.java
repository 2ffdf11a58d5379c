/*
 * Loads one page of messenger activities, with the page turned into an offset and limit in the
 * query string.
 */
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ActivitiesData;
import tn.phoenix.api.data.ServerResponse;

public class MessengerAction extends ServerAction<ServerResponse<ActivitiesData>> {

    /**
     * Number of users per page, sent as the limit.
     */
    public static final int PAGE_USERS_COUNT = 15;
    private int page;

    public MessengerAction(int page) {
        this.page = page;
    }

    @Override
    public String getUrl() {
        // Pages count from zero, so page 2 gives offset 30 and the URL
        // /messenger?offset=30&limit=15.
        int offset = page * PAGE_USERS_COUNT;
        return "/messenger?offset=" + offset + "&limit=" + PAGE_USERS_COUNT;
    }

    public int getPage() {
        return page;
    }
}
