package com.obderen.clientapi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Model object for passing name/value pairs for Obderen client services to utility classes.
 */
public class ObderenHttpApiParameters {
    final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

    public void addNameValuePair(String name, String value) {
        nameValuePairs.add(new BasicNameValuePair(name, value));
    }
    
    /**
     * Returns the pairs as a form-encoded query string with a leading "?", e.g. name "q", value "a
     * b" gives "?q=a+b". With no pairs it returns just "?", so the base URL must not already hold
     * a query.
     */
    String getEncodedParameters() {
        return "?" + URLEncodedUtils.format(nameValuePairs, "utf-8");
    }
    
    @Override
    public String toString() {
        return getEncodedParameters();
    }

}
