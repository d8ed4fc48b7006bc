@file:JvmName("ConstantKt")

package com.melvero.permissionactivityrecognition

/**
 * Compared case-insensitively against the incoming "cmd".
 */
const val ACTION_TRIGGER_ACTIVITY_RECOGNITION = "TRIGGERMOTIONANDFITNESSPERMISSIONPROMPT"
/**
 * Save activity recognition permission status in system data
 */
const val ACTIVITY_RECOGNITION_PERMISSION_STATUS = "isMotionAndFitnessDetectionAllowed"
/**
 * Key inside "Internal_SessionData"; its value is a map holding "value" = true.
 */
const val ACTIVITY_RECOGNITION_PROMPT_SHOWN = "isActivityRecognitionPromptShown"
