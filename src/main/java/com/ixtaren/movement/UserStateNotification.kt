package com.ixtaren.movement

/**
 * Handed to NotificationHandler for a change of the user's state. The app's handler only logs it, so it
 * carries no fields.
 */
class UserStateNotification
