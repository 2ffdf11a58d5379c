/*
 * Two Gson-filled flags saying whether the funnel's first and second steps are shown; absent keys
 * read as false.
 */
package tn.phoenix.api.data.funnel;

import com.google.gson.annotations.Expose;

public class FunnelProperties {
    @Expose private boolean showFirstStep;
    @Expose private boolean showSecondStep;

    public boolean isShowFirstStep() {
        return showFirstStep;
    }

    public boolean isShowSecondStep() {
        return showSecondStep;
    }
}
