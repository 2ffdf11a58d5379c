/*
 * A receiver of a fetched banner list for a placement.
 */
package com.galbeto.sdk.remarketing;

import tn.phoenix.api.data.BannerListData;

public interface IRemarketingBannerContainer {
    public void bindBannerData(BannerListData bannerListData);
}
