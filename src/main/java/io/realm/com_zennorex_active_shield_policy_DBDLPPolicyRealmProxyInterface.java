package io.realm;

import com.zennorex.active.shield.policy.DBDLPProfile;
import com.zennorex.active.shield.policy.DBIP;

/**
 * Accessors for the persisted properties; getters and setters pair by name and type. The dns and
 * maliciousIps lists hold stored DBIP objects, the profiles list stored DBDLPProfile objects.
 */
public interface com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface {
    RealmList<DBIP> realmGet$dns();

    String realmGet$id();

    RealmList<DBIP> realmGet$maliciousIps();

    int realmGet$netFlowRule();

    RealmList<DBDLPProfile> realmGet$profiles();

    boolean realmGet$sendBody();

    boolean realmGet$sendHeader();

    boolean realmGet$sendTraffic();

    void realmSet$dns(RealmList<DBIP> dns);

    void realmSet$id(String id);

    void realmSet$maliciousIps(RealmList<DBIP> maliciousIps);

    void realmSet$netFlowRule(int netFlowRule);

    void realmSet$profiles(RealmList<DBDLPProfile> profiles);

    void realmSet$sendBody(boolean sendBody);

    void realmSet$sendHeader(boolean sendHeader);

    void realmSet$sendTraffic(boolean sendTraffic);
}
