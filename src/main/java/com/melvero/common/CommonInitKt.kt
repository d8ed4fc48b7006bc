/*
 * A top-level holder for the SharedGraph that CommonInit.init assigns and that CommonInit's
 * getters read.
 */
@file:JvmName("CommonInitKt")

package com.melvero.common

lateinit var mSharedGraph: SharedGraph
