// Stand-in for Firebase Remote Config's value type (com.google.firebase:firebase-config), which is
// not served here. Only asString(), the member the app reads.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
