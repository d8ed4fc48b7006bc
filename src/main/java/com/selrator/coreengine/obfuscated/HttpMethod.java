/*
 * Two request methods, each paired with a private integer code.
 */
package com.selrator.coreengine.obfuscated;

public enum HttpMethod {
    GET(1),
    POST(2);

    private int value;

    HttpMethod(int value) {
        this.value = value;
    }
}
