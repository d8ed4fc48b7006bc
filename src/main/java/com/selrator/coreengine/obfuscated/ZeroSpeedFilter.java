/*
 * Marks a GPS point as filtered when getSpeed() equals zero, never asks to be bypassed, and
 * reports priority -1 to its PointFilter caller.
 */
package com.selrator.coreengine.obfuscated;

/**
 * Filters points whose speed is zero.
 */
public class ZeroSpeedFilter implements PointFilter {
    private final KernelCallbacks session;

    public ZeroSpeedFilter(KernelCallbacks session) {
        this.session = session;
    }

    @Override
    public boolean isFiltered(GpsSensorData y) {
        // Exact comparison, so a speed of 0.01 is not filtered.
        boolean filtered = y.getSpeed() == 0;
        return filtered;
    }

    @Override
    public boolean shouldBypass() {

        final boolean disableThis = false;
        return disableThis;
    }

    @Override
    public int getPriority() {
        return -1;
    }

}
