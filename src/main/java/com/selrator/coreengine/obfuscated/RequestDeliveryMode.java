/*
 * Two delivery modes, each tied by the private constructor to a fixed int code.
 */
package com.selrator.coreengine.obfuscated;

public enum RequestDeliveryMode {
    DEFAULT( 1 ),
    IMMEDIATE( 2 );

    /**
     * Numeric code of the mode: DEFAULT 1, IMMEDIATE 2.
     */
    private int value;

    RequestDeliveryMode( final int value ) { this.value = value; }

}
