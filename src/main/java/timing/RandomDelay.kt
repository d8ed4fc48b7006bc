/*
 * Adds a random initial delay to one-time WorkManager requests.
 */
package timing

import java.util.concurrent.TimeUnit

import kotlin.random.Random

import androidx.work.OneTimeWorkRequest

object RandomDelay {

    private val fourHoursMillis =
        TimeUnit.HOURS.toMillis(4).toInt()

    /**
     * Applies a random delay between 1 ms and four hours.
     */
    fun OneTimeWorkRequest.Builder.applyRandomDelay(): OneTimeWorkRequest.Builder {
        if (1 > fourHoursMillis) {
            throw IllegalArgumentException("min: 1 larger than max: $fourHoursMillis")
        }
        // nextInt(14,400,000) gives 0 to 14,399,999, so adding 1 yields 1 ms up to exactly four
        // hours.
        setInitialDelay(
            (Random.Default.nextInt(fourHoursMillis) + 1).toLong(),
            TimeUnit.MILLISECONDS
        )
        return this
    }
}
