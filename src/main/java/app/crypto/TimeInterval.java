/*
 * Turns a short duration string such as "2d" into an absolute time in milliseconds, found by
 * adding the duration to the current time when the object is built. The constructor splits the
 * string into its digit characters and its other characters. It reads the digits as the amount and
 * the rest as the unit, and getTimeMillis returns the result.
 */
package app.crypto;

import java.util.Calendar;
import java.util.Date;

import app.action.PendingQueue;

public class TimeInterval {
    long timeMillis;
    int amount;
    String unit;

    public TimeInterval(String rawValue) {
        String numeric = "";
        String alpha = "";
        // Characters are sorted by kind, not by position: "1d2" gives amount 12 and unit d, and
        // any space ends up in the unit.
        for (int i = 0; i < rawValue.length(); i++) {
            Character ch = rawValue.charAt(i);
            if ((ch >= 48 && ch <= 57) || ch.equals('.')) { //numeric or decimal
                numeric += ch;
            } else {
                alpha += ch;
            }
        }

        try {
            // A decimal point or a value beyond int range makes parseInt throw, so "1.5hr" falls
            // into the catch and timeMillis stays 0.
            if (numeric.isEmpty())
                this.amount = 0;
            else
                this.amount = Integer.parseInt(numeric);

            Calendar dt = Calendar.getInstance();
            dt.setTime(new Date());

            switch (alpha) {
                case "yr":
                    this.unit = "yr";
                    dt.add(Calendar.YEAR, this.amount);
                    break;
                case "mo":
                    this.unit = "mo";
                    dt.add(Calendar.MONTH, this.amount);
                    break;
                case "w":
                    this.unit = "w";
                    // Weeks and days are added as hours; for example, 2w adds 24*7*2 = 336 hours.
                    dt.add(Calendar.HOUR, 24 * 7 * this.amount);
                    break;
                case "d":
                    this.unit = "d";
                    dt.add(Calendar.HOUR, 24 * this.amount);
                    break;
                case "hr":
                    this.unit = "hr";
                    dt.add(Calendar.HOUR, this.amount);
                    break;
                case "mi":
                    this.unit = "mi";
                    dt.add(Calendar.MINUTE, this.amount);
                    break;
                case "s":
                    this.unit = "s";
                    dt.add(Calendar.SECOND, this.amount);
                    break;
                case "ms":
                    this.unit = "ms";
                    dt.add(Calendar.MILLISECOND, this.amount);
                    break;
                // eod ignores the amount and moves to 23:59:59.999 of today in the default time
                // zone.
                case "eod": //end of today
                    this.unit = "ms";
                    dt.set(Calendar.HOUR_OF_DAY, 23);
                    dt.set(Calendar.MINUTE, 59);
                    dt.set(Calendar.SECOND, 59);
                    dt.set(Calendar.MILLISECOND, 999);
                    break;
                // Unknown or empty units count as seconds, so "30" means 30 seconds from now.
                default:
                    this.unit = "s";
                    dt.add(Calendar.SECOND, this.amount);
            }

            this.timeMillis = dt.getTimeInMillis();

        } catch (NumberFormatException nfe) {
            this.amount = 0;
            this.unit = "ms";
            PendingQueue.enqueue("Invalid Time Interval :" + rawValue);
        }

    }

    public long getTimeMillis() {
        return timeMillis;
    }

}
