package com.ixtaren.api.types

/**
 * A trip to a destination, handed to NotificationHandler.handleJourneyUpdate. The app's handler
 * does nothing with it, so it carries no fields.
 */
class Journey
