/*
 * Lets an action through at most once per interval of milliseconds.
 */
package throttle;

public final class Throttle {
   private long lastTimestamp;
   private final float intervalMillis;

   public Throttle(float intervalMillis) {
      this.intervalMillis = intervalMillis;
   }

   public final boolean isThrottled(long timestamp) {
      // For example, with an interval of 500 and a last timestamp of 1000, a call at 1400 is
      // throttled. A call at 1500 passes and becomes the new timestamp.
      if (timestamp - this.lastTimestamp >= this.intervalMillis) {
         this.lastTimestamp = timestamp;
         return false;
      }
      return true;
   }
}
