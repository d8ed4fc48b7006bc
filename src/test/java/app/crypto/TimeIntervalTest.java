package app.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Interval text such as "30mi" becomes an absolute time. */
public class TimeIntervalTest {

    @Test
    public void decimalAmountIsReportedNotThrown() {
        // "1.5hr" has no whole amount: it is reported as invalid and gives no time
        assertEquals(0, new TimeInterval("1.5hr").getTimeMillis());
    }
}
