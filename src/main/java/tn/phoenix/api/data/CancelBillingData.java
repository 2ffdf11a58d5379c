/*
 * Holds a public id and a nested phone record of code and number, read from JSON.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

public class CancelBillingData {

    public class PhoneData {
        @Expose
        private String code;

        @Expose
        private String phoneNumber;

        public String getCode() {
            return code;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

    @Expose
    private String publicId;

    /**
     * Null when the JSON has no phoneData object, so check it before calling its getters.
     */
    @Expose
    private PhoneData phoneData;

    public String getPublicId() {
        return publicId;
    }

    public PhoneData getPhoneData() {
        return phoneData;
    }
}
