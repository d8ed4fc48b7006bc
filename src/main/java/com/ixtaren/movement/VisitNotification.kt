package com.ixtaren.movement

/**
 * Handed to NotificationHandler for a detected visit (arrival or departure). The app's handler only logs it, so it
 * carries no fields.
 */
class VisitNotification
