/*
 * Estimates how likely a collision is from how far the vehicle moved in the GPS trace that follows
 * it. calculateCorroboration measures distances between the trace's first point, positions
 * interpolated at the 20, 30, 40 and 60 second marks, and the trace's last point. It then turns
 * them into a probability, either through a sigmoid of a weighted linear score or through fixed
 * probabilities chosen by comparing cumulative distances with a threshold. The results are carried
 * in a LocationPoint whose fields are repurposed: for example, latitude holds a distance and
 * accuracy holds the probability. The segment and interpolated-point arrays are instance state
 * that each call overwrites, so one instance should not compute two traces at once.
 */
package com.selrator.coreengine.obfuscated;

import java.util.List;

public class CorroborationCalculator {

    private final String tagPrefix = "CollisionTag_", tag = "CCC";
    /**
     * The marks are in seconds and are compared against point times multiplied by 1000, so point
     * times must be milliseconds on the same time base.
     */
    private final int[] distanceMarksSeconds = {20, 30, 40, 60};
    /**
     * Slot j holds the pair of consecutive points that brackets mark j.
     */
    private Segment2[] segments = new Segment2[4];
    /**
     * Layout: index 0 is the first trace point, indexes 1 to 4 are the positions at 20, 30, 40 and
     * 60 seconds, and index 5 is the last trace point.
     */
    private MutablePair<Double, Double>[] interpolatedPoints = new MutablePair[6];
    private Logger logger;
    private DetectionConfig config;

    public CorroborationCalculator(Logger logger, DetectionConfig config) {
        this.logger = logger;
        this.config = config;
    }

    // Computes the distance metrics and sets the corroboration probability on them
    public LocationPoint calculateCorroboration(float load, float instantaneousMps, List<GpsSensorData> buffer) {
        // Compute distances traveled between the time marks
        LocationPoint distances = computeDistances(buffer);

        String newMsg = "Incremental distances driven from 0, 20, 40, 60, and 86 seconds: " +
                distances.getLatitude() + ", " + distances.getEastVelocity() + ", " + distances.getNorthVelocity() + " and " + distances.getVerticalVelocity() + "";
        logger.logWithLevel(true, tagPrefix + tag, "NewMethod", newMsg);
        logger.logMessage(newMsg + "\n");

        newMsg = "Cumulative distances driven within 30 and 90 seconds: " +
                distances.getLongitude() + " and " + distances.getAltitude();
        logger.logWithLevel(true, tagPrefix + tag, "OldMethod", newMsg);
        logger.logMessage(newMsg + "\n");

        // Only the default result carries pNeither as its accuracy, so this early return is how a
        // trace that is too short or badly timed skips scoring.
        if (distances.getAccuracy() == config.getpNeither()) return distances;

        float accuracy;
        // The sigmoid score is used only when the new model is enabled and load times speed
        // reaches the threshold. For example, with a threshold of 20, a load of 2 at 12 m/s gives
        // 24 and selects the sigmoid; any other case uses the stepped probabilities.
        if (config.isNewL3() && (load * instantaneousMps) >= (config.getL1l2Thres())) {
            accuracy = sigmoid(distances);
        } else {
            accuracy = getProbability(distances);
        }
        distances.setAccuracy(accuracy);
        return distances;
    }

    /**
     * Maps the linear score stored in heading to a value between 0 and 1. A score of 0 gives 0.5,
     * and a score of 2 gives about 0.88.
     */
    private float sigmoid(LocationPoint distances) {
        return (float) (1 / (1 + Math.exp(-distances.getHeading())));
    }

    private LocationPoint computeDistances(List<GpsSensorData> l) {
        // Assuming that the list is sorted by time
        int size = l.size();
        // The trace is scored only if it has at least two points, starts at or before 6 s and ends
        // at or after 76 s. With a time-sorted list, these bounds ensure every mark from 20 to 60
        // s falls between two consecutive points, so every segment slot is filled on this call.
        if (size < 2 || (l.get(0).getTimeReceived() > (6 * 1000)) || (l.get(size - 1).getTimeReceived() < (76 * 1000))) {
            return createDefaultResult();
        }

        // Locate the points around the 20, 30, 40 and 60 second marks
        GpsSensorData prev = null;
        for (int i = 0; i < size; i++) {
            GpsSensorData point = l.get(i);
            if (prev != null) {

                // Save the points around the distance marks
                for (int j = 0; j < distanceMarksSeconds.length; ++j) {
                    // A segment is recorded when the mark lies in the half-open interval (prev
                    // time, point time]. For example, with points at 18 s and 22 s, mark 20 s is
                    // bracketed by them.
                    if ((point.getTimeReceived() >= (distanceMarksSeconds[j] * 1000)) && (prev.getTimeReceived() < (distanceMarksSeconds[j] * 1000))) {
                        // When a point falls exactly on the mark, both ends of the segment are
                        // that point, and interpolate returns it without dividing by a zero time
                        // gap.
                        if (point.getTimeReceived() == (distanceMarksSeconds[j] * 1000)) {
                            segments[j] = new Segment2(point, point, (distanceMarksSeconds[j] * 1000));
                        } else {
                            segments[j] = new Segment2(prev, point, (distanceMarksSeconds[j] * 1000));
                        }
                    }
                }
            }
            prev = point;
        }

        // Interpolate the position at each mark, bounded by the first and last points
        interpolatedPoints[0] = new MutablePair<>(l.get(0).getLatitude(), l.get(0).getLongitude());
        for (int j = 0; j < segments.length; ++j) {
            interpolatedPoints[j + 1] = interpolate(segments[j]);
        }
        interpolatedPoints[interpolatedPoints.length - 1] = new MutablePair<>(l.get(l.size() - 1).getLatitude(), l.get(l.size() - 1).getLongitude());
        // Display the interpolated points
        for (int j = 0; j < interpolatedPoints.length; ++j) {
            logger.logWithLevel(true, tag, "calculateDistanceTraveled", "Interpolated pt " + j + ": " + interpolatedPoints[j].first + "," + interpolatedPoints[j].second + "\n");
        }
        // Get the distance traveled between the marks,
        // but separately store cumulative distance at 30 seconds and at the last point
        return buildResult(interpolatedPoints, l);
    }

    /**
     * Sets the following distances: latitude is first point to 20 s, longitude is first point to
     * 30 s, eastVelocity is 20 to 40 s, northVelocity is 40 to 60 s, verticalVelocity is 60 s to
     * the last point, and altitude is first point to the last point.
     */
    private LocationPoint buildResult(MutablePair<Double, Double>[] interpolatedPoints, List<GpsSensorData> l) {
        LocationPoint result = new LocationPoint();
        result.setLatitude(TripUtils.haversineDistance(interpolatedPoints[0], interpolatedPoints[1]));
        result.setLongitude(TripUtils.haversineDistance(interpolatedPoints[0], interpolatedPoints[2]));
        result.setEastVelocity(TripUtils.haversineDistance(interpolatedPoints[1], interpolatedPoints[3]));
        result.setNorthVelocity(TripUtils.haversineDistance(interpolatedPoints[3], interpolatedPoints[4]));
        result.setVerticalVelocity(TripUtils.haversineDistance(interpolatedPoints[4], interpolatedPoints[5]));
        result.setAltitude(TripUtils.haversineDistance(interpolatedPoints[0], interpolatedPoints[5]));
        // The score is theta0 plus, for each of the four interval distances, its weight multiplied
        // by how far it is from its configured mean. This score is the input to sigmoid.
        result.setHeading(config.getTheta0() + (config.getTheta0To20() * (result.getLatitude() - config.getL3Mean0To20()))
                + (config.getTheta20To40() * (result.getEastVelocity() - config.getL3Mean20To40()))
                + (config.getTheta40To60() * (result.getNorthVelocity() - config.getL3Mean40To60()))
                + (config.getTheta60To86() * (result.getVerticalVelocity() - config.getL3Mean60To86())));
        logger.logTagged("CCC", "getInterpolatedCorroborationInfo", "d_total = " + result.getHeading());
        GpsSensorData lastPoint = l.get(l.size() - 1);
        // The provider field records the last point's coordinates as "lat,lng", and the timestamp
        // field records its time.
        result.setProvider(lastPoint.getLatitude() + "," + lastPoint.getLongitude());
        result.setTimestamp(lastPoint.getTimeReceived());
        return result;
    }

    /**
     * Every distance is set to -1 and the accuracy to pNeither, which calculateCorroboration uses
     * to recognise that the trace was not scored.
     */
    private LocationPoint createDefaultResult() {
        LocationPoint result = new LocationPoint();
        result.setLatitude(-1.0);
        result.setLongitude(-1.0);
        result.setEastVelocity(-1.0);
        result.setNorthVelocity(-1.0);
        result.setVerticalVelocity(-1.0);
        result.setAltitude(-1.0);
        result.setProvider("-1,-1");
        result.setTimestamp(-1L);
        result.setAccuracy(config.getpNeither());
        return result;
    }

    private class Segment2 {
        GpsSensorData post, prev;
        long relativeTime;

        public Segment2(GpsSensorData prev, GpsSensorData post, long relativeTime){
            this.post = post;
            this.prev = prev;
            this.relativeTime = relativeTime;
        }

        @Override
        public String toString() {
            return "Relative time = " + relativeTime + " prev = " + prev.getLatitude() + "," + prev.getLongitude() +
                    " post = " + post.getLatitude() + "," + post.getLongitude();
        }
    }

    private MutablePair<Double, Double> interpolate(Segment2 segment) {
        // Linear interpolation between the bounding points at the mark time
        if (segment.relativeTime == segment.prev.getTimeReceived()) return new MutablePair<>(segment.prev.getLatitude(), segment.prev.getLongitude());
        // Linear interpolation at the mark time. For example, with prev at 18000 ms and latitude
        // 10.0, and post at 22000 ms and latitude 10.4, mark 20000 gives a fraction of 0.5 and a
        // latitude of 10.2; longitude is computed the same way.
        double lat = segment.prev.getLatitude() + ((double)(segment.relativeTime - segment.prev.getTimeReceived()) /
                (double)(segment.post.getTimeReceived() - segment.prev.getTimeReceived()))*(segment.post.getLatitude() - segment.prev.getLatitude());
        double lng = segment.prev.getLongitude() + ((double)(segment.relativeTime - segment.prev.getTimeReceived()) /
                (double)(segment.post.getTimeReceived() - segment.prev.getTimeReceived()))*(segment.post.getLongitude() - segment.prev.getLongitude());
        return new MutablePair<>(lat, lng);
    }

    /**
     * Uses D1 as the cut-off. With D1 = 100: a total distance of 80 gives pBothHigh; a total of
     * 500 with 150 covered by 30 s gives pBothLow; a total of 500 with 40 covered by 30 s gives
     * pBothInt.
     */
    private float getProbability(LocationPoint distances) {
        if (distances.getAltitude() < config.getD1()) return config.getpBothHigh();
        else if (distances.getLongitude() >= config.getD1()) return config.getpBothLow();
        else if (distances.getLongitude() < config.getD1() &&
                distances.getAltitude() >= config.getD1()) return config.getpBothInt();
        else
            return 0.0f;
    }
}
