package tn.phoenix.api.data.funnel;

import com.google.gson.annotations.Expose;

/**
 * The user's own attributes in the funnel; the screen name is what the funnel sets.
 */
public class UserAttributes {

    @Expose
    private String screenname;

    public void setScreenname(String screenname) {
        this.screenname = screenname;
    }
}
