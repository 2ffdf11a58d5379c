package com.obderen.clientapi;

/**
 * Reports an Obderen-referred install to the Obderen servers.
 */
public interface InstallAdProvider {

    /**
     * @return the server's answer, or null when the request failed
     */
    String sendObderenInstall(ObderenHttpApiParameters params);
}
