/*
 * Generic envelope for an API reply: the payload of type T, a Status of success or error, and Meta
 * with a numeric code, an optional redirect and messages grouped under keys.
 */
package tn.phoenix.api.data;

import android.text.Html;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

@SuppressWarnings({"unused", "CanBeFinal"})
public final class ServerResponse<T> {
    // T is filled as intended only when Gson is given the full parameterized type, such as through
    // a TypeToken. With the raw class, the payload becomes a generic map or list.
    @Expose
    private T data;
    @Expose
    private Meta meta;
    @Expose
    private Status status;

    public Status getStatus() {
        return status;
    }

    public Meta getMeta() {
        return meta;
    }

    public T getData() {
        return data;
    }

    public enum Status {
        @SerializedName("success") SUCCESS,
        @SerializedName("error") ERROR
    }

    public static class Meta {
        @Expose
        private int code;
        @Expose
        private String redirect;
        @Expose
        private HashMap<String, String[]> description;

        public Meta(int code, String redirect, HashMap<String, String[]> description) {
            this.code = code;
            this.redirect = redirect;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public HashMap<String, String[]> getDescription() {
            return description;
        }

        /**
         * Returns null when description is null or empty. Otherwise it takes the first key in
         * HashMap iteration order, which need not match the JSON order, and strips HTML from the
         * first string under that key. For example, {"email": ["<b>Bad</b> email"]} gives "Bad
         * email". The array under that key must hold at least one element.
         */
        public String getFirstMessage() {
            String message = null;
            if (description != null && !description.isEmpty()) {
                String firstKey = description.keySet().iterator().next();
                message = Html.fromHtml(description.get(firstKey)[0]).toString();
            }
            return message;
        }

        public String getRedirect() {
            return redirect;
        }
    }
}
