/*
 * Decides whether a detected collision looks like skiing. classifyTelematicsSki first requires GPS
 * points both shortly before and after the drive-start timestamp. It then derives the net altitude
 * change, the distance from the last pre-collision point to the drive-start location, the maximum
 * altitude and altitude spread, and a high-frequency energy of the acceleration magnitudes.
 * meetsSkiCriteria compares these values and the caller's l2 value with DetectionConfig
 * thresholds. The logger passed to classifyTelematicsSki is stored in a field that the helpers
 * read, so they rely on that call having set it.
 */
package com.selrator.coreengine.obfuscated;

import android.hardware.SensorManager;

import java.util.List;

public class SkiCollisionFilter {

    /**
     * Replaced on each classifyTelematicsSki call and read by every helper method.
     */
    private Logger logger;

    private double getChangeInAltitude(List<GpsSensorData> gpsPointsBeforeCollision) {

        // Last point minus first point, so a trace that ends lower is negative. Example: first
        // 1200 and last 1150 give -50.
        double changeInAltitude = gpsPointsBeforeCollision.get(gpsPointsBeforeCollision.size() - 1).getAltitude() - gpsPointsBeforeCollision.get(0).getAltitude();
        logger.logTagged("CollisionTag C_TSKF", "getChangeInAltitude", "changeInAltitude - TS1 :" + changeInAltitude);

        return changeInAltitude;
    }

    /**
     * There are two alternative rules. Rule one: alt at most AltChange, trip at most SkiTripDist1,
     * maxAlt at least MaxAlt, l2 at least SkiL2Thres and energy at least SkiEnergy1. Rule two: alt
     * at least AltChange, trip at most SkiTripDist2, maxAltChange at most MaxAltChange and energy
     * at least SkiEnergy2. An alt exactly equal to AltChange can satisfy either rule.
     */
    private boolean meetsSkiCriteria(float alt, double tripDist, double maxAlt, float l2, float energy, double maxAltChange, DetectionConfig metaData) {

        if ((alt <= metaData.getAltChange() && tripDist <= metaData.getSkiTripDist1() && maxAlt >= metaData.getMaxAlt() && l2 >= metaData.getSkiL2Thres() &&
                energy >= metaData.getSkiEnergy1())
                ||
                (alt >= metaData.getAltChange() && tripDist <= metaData.getSkiTripDist2() && maxAltChange <= metaData.getMaxAltChange() && energy >= metaData.getSkiEnergy2())) {

            return true;
        }

        return false;
    }

    /**
     * Returns false without testing any threshold when the location trace lacks surrounding
     * points. Past that check the list holds at least two points, which the altitude helpers need
     * to read its first and last entries. On a match, every derived value is logged.
     */
    public boolean classifyTelematicsSki(DriveState driveStart, GpsSensorData locBeforeCollision, List<GpsSensorData> gpsPointsBeforeCollision, List<MotionSampleWithMagnitude> integratedAccelBeforeCollision, Logger logger, float l2, DetectionConfig metaData) {

        this.logger = logger;
        float alt = 0;
        double tripDist = 0;
        boolean meetsSkiCriteria = false;
        float energy;

        // A true result here means data is missing, so the filter cannot decide.
        if (hasDataAroundEvent(gpsPointsBeforeCollision, driveStart.getTimestamp())) {
            if (this.logger != null) {
                this.logger.logMessage("CollisionTag ski Filter cant be verified due to insufficient location data\n");
                this.logger.logTagged("CollisionTag C_TSKF", "classifyTelematicsSki", "ski Filter cant be verified due to insufficient location data");
            }
            return false;
        }

        alt = (float) getChangeInAltitude(gpsPointsBeforeCollision);
        tripDist = TripUtils.distanceBetween(locBeforeCollision, driveStart.getLocation());
        if (this.logger != null)
            this.logger.logTagged("CollisionTag C_TSKF", "classifyTelematicsSki", "TS2 :" + tripDist);
        MutablePair<Double, Double> altParams = getMaximumAltitudeChange(gpsPointsBeforeCollision);
        // The energy step can lengthen the caller's acceleration list, because short lists are
        // padded in place.
        energy = (float) getFourierCoefficient(integratedAccelBeforeCollision);

        meetsSkiCriteria = meetsSkiCriteria(alt, tripDist, altParams.first, l2, energy, altParams.second, metaData);
        if (meetsSkiCriteria) {

            StringBuilder builder = new StringBuilder();
            builder.append("Ski filter: A collision event is detected using Telematics Ski filter. ");
            builder.append("Number of GPS points used for ski evaluation = " + gpsPointsBeforeCollision.size() + " ." );
            builder.append("Altitude change = " + alt + ". "+ "Distance travelled before collision event = " + tripDist + ". ");
            builder.append("Maximum altitude  = " + altParams.first + ". " + "Energy = " + energy +
                    ". " + "Max altitude change = " + altParams.second + ".");
            if (this.logger != null) {
                this.logger.logMessage("CollisionTag " + builder.toString() + "\n");
                this.logger.logTagged("CollisionTag C_TSKF", "classifyTelematicsSki", builder.toString());
            }
        }

        return meetsSkiCriteria;
    }


    /**
     * Returns true, meaning insufficient data, unless all of these hold: the list has at least two
     * points and a positive event time, and, in list order, a point in [event-30000, event) is
     * followed by a point in (event, event+20000]. Example with event 100000: points at 75000 then
     * 110000 give false. A point exactly at the event time counts for neither side.
     */
    private boolean hasDataAroundEvent(List<GpsSensorData> locationTrace, long eventTimestamp) {
        boolean hasDataBuffer = true;
        if (locationTrace != null && locationTrace.size() >= 2 && eventTimestamp > 0) {
            long afterEventSeconds = 20000L;
            long beforeEventSeconds = 30000L;
            long eventStartTime = eventTimestamp - beforeEventSeconds;
            long eventEndTime = eventTimestamp + afterEventSeconds;
            boolean hasDataBefore = false;
            boolean hasDataAfter = false;
            for (GpsSensorData coor : locationTrace) {
                long coorTimestamp = coor.getTimeReceived();
                if (!hasDataBefore) {
                    if (coorTimestamp >= eventStartTime && coorTimestamp < eventTimestamp) {
                        hasDataBefore = true;
                    }
                } else if (!hasDataAfter) {
                    if (coorTimestamp > eventTimestamp && coorTimestamp <= eventEndTime) {
                        hasDataAfter = true;
                    }
                }
                if (hasDataBefore && hasDataAfter) {
                    hasDataBuffer = false;
                    break;
                }
            }
        }

        return hasDataBuffer;
    }


    private float getFourierCoefficient(List<MotionSampleWithMagnitude> integratedAccel) {
        // F(v) = Sum(t=0, (N-1), f(t)e^-i*2pi*v*t/N) with N = 150 and v = 29 to 149,
        // f(t) = accelerometer magnitude in g; the squared coefficients are summed
        float fourierCoeff = 0;
        if (integratedAccel == null || integratedAccel.size() == 0)
            return fourierCoeff;

        // Short lists are padded by appending the last sample to the caller's list itself. For
        // example, 100 samples get 50 more references to the last one. Longer lists use only their
        // newest 150 samples. Bins 29 through 149 are summed, which is 121 squared magnitudes.
        final int boundarySize = 150;
        int listSize = integratedAccel.size();
        List<MotionSampleWithMagnitude> final_list = integratedAccel;
        if (listSize < 150) {
            int n = (150 - listSize);
            MotionSampleWithMagnitude last = integratedAccel.get(listSize - 1);
            for (int i = 0; i < n; i++) {
                integratedAccel.add(last);
            }
        } else if (listSize > 150) {
            final_list = integratedAccel.subList(listSize - 150, listSize);
        }

        for (int v = 29; v <= boundarySize - 1; v++) {
            ComplexNumber freqCoeff = new ComplexNumber(0, 0);
            for (int t = 0; t <= boundarySize - 1; t++) {
                // Dividing by SensorManager.GRAVITY_EARTH expresses each magnitude in g.
                float datapoint = final_list.get(t).getMagnitude() / (float) SensorManager.GRAVITY_EARTH;
                double calc = ((-2 * Math.PI * v * t) / boundarySize);
                ComplexNumber frequency = new ComplexNumber(0, (float) calc).exp().scale(datapoint);
                freqCoeff = frequency.add(freqCoeff);
            }
            float magnitude = (float) freqCoeff.magnitude();
            fourierCoeff += (magnitude * magnitude);
        }

        if (logger != null) {
            logger.logTagged("CollisionTag C_TSKF", "getFourierCoefficient", "Fourier coefficient - TS5 :" + fourierCoeff);
        }
        return fourierCoeff;
    }


    /**
     * Returns the pair (maximum altitude, minimum minus maximum). A null list gives (0, 0). The
     * maximum starts from 0 and the minimum from the first point, so the second value is never
     * positive. Example: altitudes 100, 120 and 90 give (120, -30).
     */
    private MutablePair<Double, Double> getMaximumAltitudeChange(List<GpsSensorData> gpsPointsBeforeCollision) {

        if (gpsPointsBeforeCollision == null) {
            return new MutablePair<>(0.0, 0.0);
        }
        double maxAltitude = 0;
        double minAltitude = gpsPointsBeforeCollision.get(0).getAltitude();
        for (GpsSensorData location : gpsPointsBeforeCollision) {
            if (location.getAltitude() > maxAltitude) {
                maxAltitude = location.getAltitude();
            } else if (location.getAltitude() < minAltitude) {
                minAltitude = location.getAltitude();
            }
        }

        double altitudeParam = minAltitude - maxAltitude;

        logger.logTagged("CollisionTag C_TSKF", "getMaximumAltitudeChange", "maxAltitude - TS3 :" + maxAltitude);
        logger.logTagged("CollisionTag C_TSKF", "getMaximumAltitudeChange", "minAltitude :" + minAltitude);
        logger.logTagged("CollisionTag C_TSKF", "getMaximumAltitudeChange", "maxAltitudeChange - TS6 :" + altitudeParam);

        return new MutablePair<>(maxAltitude, altitudeParam);
    }


}
