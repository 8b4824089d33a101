/*
 * Declares Realm getter and setter pairs for the four boolean flags of a DBServerConviction model,
 * which a DBEvent references through its convictedByServer link.
 */
package io.realm;

public interface com_zennorex_active_shield_database_events_DBServerConvictionRealmProxyInterface {
    boolean realmGet$convictedByMl();

    boolean realmGet$convictedByScorpion();

    boolean realmGet$serverRespondedSuccessfully();

    boolean realmGet$suspicious();

    void realmSet$convictedByMl(boolean convictedByMl);

    void realmSet$convictedByScorpion(boolean convictedByScorpion);

    void realmSet$serverRespondedSuccessfully(boolean serverRespondedSuccessfully);

    void realmSet$suspicious(boolean suspicious);
}
