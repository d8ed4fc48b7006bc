// Stand-in for the listener of Huawei's ads install referrer library
// (com.huawei.hms:ads-installreferrer), which is not served here. The served Branch SDK holds a
// listener of this type; it asks Huawei's client only when that client class is present, which it
// is not here, so nothing ever calls these members. On the JVM the type itself must exist for
// Branch's install referrer code to load.
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
