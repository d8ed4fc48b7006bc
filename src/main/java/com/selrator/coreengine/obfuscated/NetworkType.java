/*
 * Lists three network choices, each tagged with an integer preference.
 */
package com.selrator.coreengine.obfuscated;

public enum NetworkType {
    ANY(1),
    WIFI(2),
    MOBILEDATA(3);
    
    private int value;

    private NetworkType(int preference) {
        this.value = preference;
    }
}
