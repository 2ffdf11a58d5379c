/*
 * Gson-filled holder of location example strings and a phone code, read through two getters.
 */
package tn.phoenix.api.data.funnel;

import com.google.gson.annotations.Expose;

public class ExampleLocationData {
    @Expose String locationExample1;
    @Expose String locationExample2;
    @Expose String phoneCode;

    /**
     * Returns only locationExample1.
     */
    public String getExampleLocation(){
        return locationExample1;
    }
    public String getPhoneCode(){
        return phoneCode;
    }
}
