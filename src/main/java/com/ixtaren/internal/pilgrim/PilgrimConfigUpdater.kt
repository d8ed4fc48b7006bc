package com.ixtaren.internal.pilgrim

/**
 * Applies the SDK configuration the server sends. Its members come with the engine code that
 * uses them (still out of the build); FusedLocationFetcher only takes one.
 */
interface PilgrimConfigUpdater
