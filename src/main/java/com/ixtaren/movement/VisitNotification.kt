package com.ixtaren.movement

/**
 * Handed to NotificationHandler for a detected visit (arrival or departure). Its contents come with the detection code that
 * builds it (com.ixtaren.internal.pilgrim), which is not in the build yet.
 */
class VisitNotification
