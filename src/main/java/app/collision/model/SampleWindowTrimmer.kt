/*
 * Trims a sliding window of sensor samples from its head and expects the queue to be ordered
 * oldest first.
 */
package app.collision.model

import com.selrator.collisionevent.beans.samples.IBaseSample
import java.util.Queue

/**
 * Drops the samples at the head of a time-ordered window that are older than a cutoff.
 */
class SampleWindowTrimmer private constructor() {

    /**
     * Removes head samples whose timestamp is before [time]; a sample exactly at [time] stays.
     */
    fun <T : IBaseSample> removeOlderThan(time: Long, queue: Queue<T>) {
        // peek returns null on an empty queue, which ends the loop. Trimming stops at the first
        // sample new enough, so an older sample behind it stays. Example: timestamps 5, 8 and 12
        // with time 8 leave 8 and 12.
        while (queue.peek()?.let { it.timestamp < time } == true) {
            queue.poll()
        }
    }

    companion object {
        @JvmStatic
        val instance: SampleWindowTrimmer = SampleWindowTrimmer()
    }
}
