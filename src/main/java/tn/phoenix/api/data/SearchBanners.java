/*
 * Banner set attached to search results: a Properties block with a frequency, plus the banner
 * list, which arrives under the JSON key data. Each Banner holds placement, zone, campaign and
 * category identifiers together with display data such as URL, size and priority. Gson reads all
 * of these without any checking. Only priority is numeric; the rest stay the server's strings.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class SearchBanners {
    @Expose
    private Properties properties;

    public List<Banner> getBanners() {
        return banners;
    }

    /**
     * Read from the key data, not banners. A missing key leaves getBanners() returning null rather
     * than an empty list.
     */
    @Expose
    @SerializedName("data")
    private List<Banner> banners;

    public Properties getProperties() {
        return properties;
    }

    public static class Properties {
        /**
         * A primitive int, so a response without frequency yields 0, not null.
         */
        @Expose
        private int frequency;

        public int getFrequency() {
            return frequency;
        }
    }

    /**
     * One banner entry. width and height are strings, unlike the int priority, so code that sizes
     * a view from them must parse them first.
     */
    public static class Banner {
        @Expose
        @SerializedName("placement_id")
        private String placementId;
        /**
         * The JSON key banner_id fills id.
         */
        @Expose
        @SerializedName("banner_id")
        private String id;
        @Expose
        @SerializedName("zone_id")
        private String zoneId;
        @Expose
        @SerializedName("campaign_id")
        private String campaignId;
        @Expose
        private String url;
        @Expose
        private String alt;
        @Expose
        private String target;
        @Expose
        private String status;
        @Expose
        private String acl;
        /**
         * Defaults to 0 when absent, which cannot be told apart from an explicit priority of 0.
         */
        @Expose
        private int priority;
        @Expose
        @SerializedName("category_id")
        private String categoryId;
        @Expose
        private String name;
        @Expose
        private String type;
        @Expose
        private String key;
        @Expose
        private String width;
        @Expose
        private String height;

        public String getPlacementId() {
            return placementId;
        }

        public String getId() {
            return id;
        }

        public String getZoneId() {
            return zoneId;
        }

        public String getCampaignId() {
            return campaignId;
        }

        public String getUrl() {
            return url;
        }

        public String getAlt() {
            return alt;
        }

        public String getTarget() {
            return target;
        }

        public String getStatus() {
            return status;
        }

        public String getAcl() {
            return acl;
        }

        public int getPriority() {
            return priority;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getKey() {
            return key;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }
    }
}
