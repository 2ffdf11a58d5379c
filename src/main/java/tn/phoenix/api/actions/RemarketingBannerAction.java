package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.BannerListData;
import tn.phoenix.api.data.ServerResponse;

/**
 * Asks for the banners of a zone. The container that shows them rides along untouched.
 */
public class RemarketingBannerAction extends ServerAction<ServerResponse<BannerListData>> {

    private final String zone;
    private final String userId;
    private final int width;
    private Object bannerContainer;

    public RemarketingBannerAction(String zone, String userId, int width) {
        this.zone = zone;
        this.userId = userId;
        this.width = width;
    }

    public String getZone() {
        return zone;
    }

    public Object getBannerContainer() {
        return bannerContainer;
    }

    public void setBannerContainer(Object bannerContainer) {
        this.bannerContainer = bannerContainer;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("zone", zone);
        params.put("userId", userId);
        params.put("width", width);
    }

    @Override
    public String getUrl() {
        return "/banner/remarketing";
    }
}
