package com.ixtaren.internal.pilgrim

/**
 * Applies the SDK configuration the server sends. FusedLocationFetcher only takes one and calls
 * none of its members, so it declares none.
 */
interface PilgrimConfigUpdater
