package com.obderen.clientapi;

import com.obderen.sdk.Obderen;

/**
 * Sends the install report as a GET to the loyal-user data server named in the Obderen
 * configuration (loyal.user.url).
 */
public class InstallAdProviderImpl extends HttpCommBase implements InstallAdProvider {

    @Override
    public String sendObderenInstall(ObderenHttpApiParameters params) {
        return makeHttpGetRequest(Obderen.getObderen().getLoyalUserUrl(), params);
    }
}
