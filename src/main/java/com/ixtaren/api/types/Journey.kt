package com.ixtaren.api.types

/**
 * A trip to a destination, handed to NotificationHandler.handleJourneyUpdate. Its contents come
 * with the trip code that builds it (TripManager), which is not in the build yet.
 */
class Journey
