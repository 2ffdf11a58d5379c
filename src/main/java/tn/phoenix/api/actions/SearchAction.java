/*
 * Turns a set of search filters into the parameters of one POST to the search path. The Builder
 * writes straight into a single private SearchAction, and onRequestCreate reads those fields when
 * the request is built. A filter is sent only when it holds a value: a number above zero, a
 * non-empty string or a non-null object. Offset, limit and sort are sent every time.
 */
package tn.phoenix.api.actions;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tn.phoenix.api.PhotoSize;
import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.Gender;
import tn.phoenix.api.data.PhotoLevel;
import tn.phoenix.api.data.SearchData;
import tn.phoenix.api.data.ServerResponse;

/**
 * One page of a user search. Built with the Builder; a filter that is not set is not sent.
 */
public class SearchAction extends ServerAction<ServerResponse<SearchData>> {

    public enum SortType {
        DEFAULT, ONLINE, NEW_MEMBERS
    }

    /**
     * Offset and limit are sent even when zero, unlike the other numbers.
     */
    private int offset;
    private int limit;
    private Gender gender;
    private int ageFrom;
    private int ageTo;
    private int distance;
    private String country;
    private String location;
    /**
     * Defaults to DEFAULT so that sort always has a value; setting it to null would make
     * onRequestCreate throw on name().
     */
    private SortType sortType = SortType.DEFAULT;
    private PhotoLevel[] photoLevels;
    private Map<String, Map<String, String>> advancedParams;
    private PhotoSize photoSize;

    /**
     * Private, so instances come only from the Builder.
     */
    private SearchAction() {
    }

    @Override
    public String getUrl() {
        return "/search";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("offset", offset);
        params.put("limit", limit);
        if (gender != null) {
            params.put("gender", gender.getName());
        }
        // Zero or a negative number means no bound; for example ageFrom 18 with ageTo 0 sends only
        // ageFrom.
        if (ageFrom > 0) {
            params.put("ageFrom", ageFrom);
        }
        if (ageTo > 0) {
            params.put("ageTo", ageTo);
        }
        if (distance > 0) {
            params.put("distance", distance);
        }
        if (!TextUtils.isEmpty(country)) {
            params.put("country", country);
        }
        if (!TextUtils.isEmpty(location)) {
            params.put("location", location);
        }
        // Locale.US keeps the lowercasing fixed: NEW_MEMBERS becomes new_members on any device.
        params.put("sort", sortType.name().toLowerCase(Locale.US));
        // null means any photo level.
        if (photoLevels != null) {
            // An empty array still sends an empty list, which is not the same as null; each entry
            // is the level's index as a string.
            List<String> levels = new ArrayList<String>();
            for (PhotoLevel level : photoLevels) {
                levels.add(String.valueOf(level.getIndex()));
            }
            params.put("photoLevel", levels);
        }
        if (advancedParams != null && !advancedParams.isEmpty()) {
            // The nested map goes as one JSON string, for example {"group":{"key":"value"}}; an
            // empty map is left out just like null.
            params.put("advanced", new Gson().toJson(advancedParams));
        }
        if (photoSize != null) {
            // Sent as the lowercase enum name, so XLARGE gives xlarge.
            params.put("photoSize", photoSize.name().toLowerCase());
        }
    }

    public static class Builder {

        /**
         * Every setter writes into this one instance, so create() returns the same object each
         * time and later setter calls still change it.
         */
        private final SearchAction action = new SearchAction();

        /**
         * Offset and limit have no setters and are fixed here.
         */
        public Builder(int offset, int limit) {
            action.offset = offset;
            action.limit = limit;
        }

        public Builder setGender(Gender gender) {
            action.gender = gender;
            return this;
        }

        public Builder setAgeFrom(int ageFrom) {
            action.ageFrom = ageFrom;
            return this;
        }

        public Builder setAgeTo(int ageTo) {
            action.ageTo = ageTo;
            return this;
        }

        public Builder setDistance(int distance) {
            action.distance = distance;
            return this;
        }

        /**
         * The country's key, as the location lists name it.
         */
        public Builder setCountry(String country) {
            action.country = country;
            return this;
        }

        public Builder setLocation(String location) {
            action.location = location;
            return this;
        }

        public Builder setSortType(SortType sortType) {
            action.sortType = sortType;
            return this;
        }

        public Builder setPhotoLevel(PhotoLevel[] photoLevels) {
            action.photoLevels = photoLevels;
            return this;
        }

        public Builder setAdvancedParams(Map<String, Map<String, String>> advancedParams) {
            action.advancedParams = advancedParams;
            return this;
        }

        public Builder setPhotoSize(PhotoSize photoSize) {
            action.photoSize = photoSize;
            return this;
        }

        public SearchAction create() {
            return action;
        }
    }
}
