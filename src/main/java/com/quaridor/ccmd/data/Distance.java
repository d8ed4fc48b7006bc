/*
 * Stores a length as meters, so converting between units is one division; Distance(KM,
 * 1.5).getValue(METERS) gives 1500.
 */
package com.quaridor.ccmd.data;

/**
 * A length with its unit, read back in any unit (GeoBounds.createAround, the map radius).
 */
public class Distance {

    public enum DistanceUnit {
        METERS(1.0),
        KM(1000.0);

        /**
         * How many meters one of this unit holds.
         */
        private final double meters;

        DistanceUnit(double meters) {
            this.meters = meters;
        }
    }

    private final double meters;

    public Distance(DistanceUnit unit, double value) {
        this.meters = value * unit.meters;
    }

    public double getValue(DistanceUnit unit) {
        return meters / unit.meters;
    }
}
