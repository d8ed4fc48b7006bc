package com.melvero.auth0

/**
 * Compile-time constant, inlined into callers, so changing it requires rebuilding every dependent
 * module.
 */
const val minTtl = 5
