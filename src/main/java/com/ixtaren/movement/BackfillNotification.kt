package com.ixtaren.movement

/**
 * Handed to NotificationHandler for a visit detected late, from stored locations. The app's handler only logs it, so it
 * carries no fields.
 */
class BackfillNotification
