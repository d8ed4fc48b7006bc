package com.selrator.coreengine.obfuscated;

public enum DeliveryMode2 {
    DEFAULT( 1 ),
    IMMEDIATE( 2 );

    /**
     * Numeric code of the mode: DEFAULT 1, IMMEDIATE 2.
     */
    private int value;

    DeliveryMode2( final int value ) { this.value = value; }

}
