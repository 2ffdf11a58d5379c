/*
 * Loads an example location for the funnel's location field with a GET to /geo/locationExample.
 */
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.funnel.ExampleLocationData;

public class GeoExampleLocationAction extends ServerAction<ServerResponse<ExampleLocationData>> {

    @Override
    public String getUrl() {
        return "/geo/locationExample";
    }

    @Override
    public RequestType getType() {
        return RequestType.GET;
    }
}
