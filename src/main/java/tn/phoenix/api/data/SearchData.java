/*
 * One page of search results as Gson reads it: matching users, paging params, the attributes
 * searched with, a caption, banners, an optional behaviour banner and a flirtcast form. setUsers
 * lets a caller swap the user list, while every other part keeps the server's values.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tn.phoenix.api.data.payment.BehaviourBannerData;

@SuppressWarnings("unused")
public class SearchData {
    @Expose
    @SerializedName("behaviour_banner")
    private BehaviourBannerData behaviourBanner;
    @Expose
    private List<User> users;
    @Expose
    private DataParams params;
    @Expose
    private SearchAttributes attributes;
    @Expose
    private String pageCaption;
    @Expose
    private SearchBanners banners;

    public BehaviourBannerData getBehaviourBanner() {
        return behaviourBanner;
    }

    public List<User> getUsers() {
        return users;
    }

    public DataParams getParams() {
        return params;
    }

    public SearchAttributes getAttributes() {
        return attributes;
    }

    public String getPageCaption() {
        return pageCaption;
    }

    public SearchBanners getBanners() {
        return banners;
    }

    @Expose
    private FlirtcastForm flirtcastForm;

    /**
     * Replaces only the list reference. params and the other fields are left as parsed, so they
     * still describe the server's original list.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

    public FlirtcastForm getFlirtcastForm() {
        return flirtcastForm;
    }
}
