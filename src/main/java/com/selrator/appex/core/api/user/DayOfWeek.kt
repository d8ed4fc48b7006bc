package com.selrator.appex.core.api.user

/**
 *  Standard Definition of the days in a week.
 */
enum class DayOfWeek {
    /**
     * Declaration order starts on Sunday, so SUNDAY has ordinal 0 and SATURDAY 6.
     */
    SUNDAY,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY
}
