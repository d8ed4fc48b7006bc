package com.ixtaren.movement

import android.content.Context
import com.ixtaren.api.types.Journey

/**
 * What the app does when the SDK detects something. Only a visit must be handled; the other
 * events do nothing unless the app overrides them.
 */
interface NotificationHandler {

    fun handleVisit(context: Context, notification: VisitNotification)

    fun handleGeofenceEventNotification(context: Context, notification: GeofenceEventNotification) {
    }

    fun handleJourneyUpdate(context: Context?, journey: Journey?) {
    }

    fun handleUserStateChange(context: Context, notification: UserStateNotification) {
    }

    fun handleBackfillVisit(context: Context, notification: BackfillNotification) {
    }
}
