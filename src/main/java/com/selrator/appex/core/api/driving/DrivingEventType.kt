/*
 * Enumerates the public driving event kinds and turns the engine's integer codes into them through
 * the companion's from, which folds several codes into one kind and sends anything unrecognized to
 * UNKNOWN.
 */
package com.selrator.appex.core.api.driving

enum class DrivingEventType {
    BRAKING,
    ACCELERATION,
    SPEEDING,
    PHONE_LOCKED,
    PHONE_UNLOCKED,
    COLLISION,
    PHONE_MOVEMENT,
    PHONE_USAGE,
    INCOMING_CALL,
    OUTGOING_CALL,
    UNKNOWN,
    COLLISION_AMD;

    companion object {
        // Maps the driving engine's numeric event codes to the public event types.
        fun from(code: Int): DrivingEventType {
            // Matching is exact, so 3, 401 and 10401 all yield SPEEDING, 103 and 10103 yield
            // PHONE_MOVEMENT, and 104 and 10104 yield PHONE_USAGE.
            return when (code) {
                1 -> {
                    BRAKING
                }


                2 -> {
                    ACCELERATION
                }


                3 -> {
                    SPEEDING
                }

                401 -> {
                    SPEEDING
                }

                10401 -> {
                    SPEEDING
                }

                201 -> {
                    COLLISION
                }

                101 -> {
                    PHONE_LOCKED
                }

                102 -> {
                    PHONE_UNLOCKED
                }

                103 -> {
                    PHONE_MOVEMENT
                }

                10103 -> {
                    PHONE_MOVEMENT
                }

                104 -> {
                    PHONE_USAGE
                }

                10104 -> {
                    PHONE_USAGE
                }

                105 -> {
                    INCOMING_CALL
                }

                106 -> {
                    OUTGOING_CALL
                }

                // Code 202 gives COLLISION_AMD, a separate kind from the COLLISION that 201 gives.
                202 -> {
                    COLLISION_AMD
                }

                else -> {
                    // Zero, negative numbers and any unlisted code, such as 4, end up here instead
                    // of throwing.
                    UNKNOWN
                }
            }
        }
    }
}
