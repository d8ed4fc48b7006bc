package com.ixtaren.movement

/**
 * Handed to NotificationHandler for the geofence events of one location. Its contents come with the detection code that
 * builds it (com.ixtaren.internal.pilgrim), which is not in the build yet.
 */
class GeofenceEventNotification
