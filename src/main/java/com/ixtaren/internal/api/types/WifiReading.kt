package com.ixtaren.internal.api.types

/**
 * One access point seen in a wifi scan (WifiScanSnapshot carries a list of them).
 */
class WifiReading
