/*
 * Flags a location sample for removal when its speed is negative, logging the speed. Zero and
 * positive speeds pass through.
 */
package com.selrator.coreengine.obfuscated;

public class NegativeSpeedFilter implements DataPredicate {
    @Override
    public boolean test(LocationSample2 record) {
        boolean shouldFilter = record.getLocation().getSpeed() < 0;
        if (shouldFilter)
            DiagnosticLogger.logDebugToFile(true, "NGS_FLTR", "filterLocation", "Filtered : Gps Speed :" + record.getLocation().getSpeed());

        return shouldFilter;
    }
}
