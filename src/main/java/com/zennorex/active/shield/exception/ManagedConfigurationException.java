/*
 * Checked exception whose message joins email, team id, secret code and server address, each
 * separated by a comma and space.
 */
package com.zennorex.active.shield.exception;

public class ManagedConfigurationException extends Exception {

    public ManagedConfigurationException(String email, String teamId, String secretCode, String companyServerAddress) {
        super(String.format("%s, %s, %s, %s", email, teamId, secretCode, companyServerAddress));
    }


}
