/*
 * Single-method callback that receives a RawTripEvent result.
 */
package com.selrator.coreengine.obfuscated;

public interface ResultCallback
{
    void onResult(RawTripEvent breakingEvent);
}
