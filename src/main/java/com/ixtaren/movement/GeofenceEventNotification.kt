package com.ixtaren.movement

/**
 * Handed to NotificationHandler for the geofence events of one location. The app's handler only logs it, so it
 * carries no fields.
 */
class GeofenceEventNotification
