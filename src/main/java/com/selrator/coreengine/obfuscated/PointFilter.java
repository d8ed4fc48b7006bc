package com.selrator.coreengine.obfuscated;

/**
 * {@link PointFilter}
 * Defines a trip point filter.
 */
public interface PointFilter {

    /**
     * Returns the priority for this filter.
     *
     * @return The filter priority.
     */
    int getPriority();

    /**
     * Indicates if a point is to be filtered according to the criteria of this implementation.
     *
     * @param point The {@link GpsSensorData} point.
     * @return True if the point is to be filtered, otherwise false.
     */
    boolean isFiltered(GpsSensorData point);

    /**
     * Indicates if an implementation should be bypassed by the filter chain.
     *
     * @return True if this implementation should be bypassed, otherwise false.
     */
    boolean shouldBypass();
}
