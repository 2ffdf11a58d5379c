/*
 * Groups the four parts of a funnel response (user attributes, default search parameters, labels
 * and step flags) for Gson to fill. Each getter returns its part as stored, or null when the JSON
 * omits it.
 */
package tn.phoenix.api.data.funnel;

import com.google.gson.annotations.Expose;

public class FunnelData {
    @Expose private UserAttributes userAttributes;
    @Expose private DefaultSearchParams defaultSearchParams;
    @Expose private FunnelLabels labels;
    @Expose private FunnelProperties funnelProperties;

    public UserAttributes getUserAttributes() {
        return userAttributes;
    }

    public DefaultSearchParams getDefaultSearchParams() {
        return defaultSearchParams;
    }

    public FunnelLabels getLabels() {
        return labels;
    }

    public FunnelProperties getFunnelProperties() {
        return funnelProperties;
    }
}
