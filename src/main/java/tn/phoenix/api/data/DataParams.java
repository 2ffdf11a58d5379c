/*
 * Paging details from a response: an int offset, more and limit as strings, and form options
 * holding an age range.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

public class DataParams {

    public static class FormOptions {

        public static class Age {
            @Expose
            private int min;

            @Expose
            private int max;
        }

        @Expose
        private Age age;
    }


    @Expose
    private String more;

    /**
     * limit is a String while offset is an int, so callers must parse limit before doing
     * arithmetic with it.
     */
    @Expose
    private String limit;

    @Expose
    private int offset;

    @Expose
    private FormOptions formOptions;

    public int getOffset() {
        return offset;
    }

    public String getMore() {
        return more;
    }

    public String getLimit() {
        return limit;
    }

    public FormOptions getFormOptions() {
        return formOptions;
    }
}
