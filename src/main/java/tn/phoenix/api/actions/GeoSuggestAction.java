/*
 * Sends a location autocomplete query to /geo/suggestLocation as GET, optionally limited to one
 * country.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.LocationsData;
import tn.phoenix.api.data.ServerResponse;

public class GeoSuggestAction extends ServerAction<ServerResponse<LocationsData>> {

    /**
     * Left null by the one-argument constructor.
     */
    private String country;
    private final String query;

    /**
     * Makes a query with no country limit.
     */
    public GeoSuggestAction(String request) {
        query = request;
    }

    public GeoSuggestAction(String query, String country) {
        this.query = query;
        this.country = country;
    }

    @Override
    public String getUrl() {
        return "/geo/suggestLocation";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // The query text goes out under q.
        params.put("q", query);
        // A null country leaves the country key out of the request.
        if (country != null) {
            params.put("country", country);
        }
    }

    @Override
    public RequestType getType() {
        return RequestType.GET;
    }

    /**
     * These getters let callers tell which query and country a reply belongs to.
     */
    public String getQuery() {
        return query;
    }

    public String getCountry() {
        return country;
    }
}
