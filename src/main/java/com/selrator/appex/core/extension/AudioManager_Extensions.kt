/*
 * Treats both the in-call and in-communication audio modes as an active call.
 */
package com.selrator.appex.core.extension

import android.media.AudioManager

val AudioManager.isPhoneCallActive
    get() = listOf(AudioManager.MODE_IN_CALL, AudioManager.MODE_IN_COMMUNICATION).contains(this.mode)
