/*
 * CollisionController.calculateConfidence2 fills one per scored event. The header carries the
 * scores, points is the GPS list with the corroboration points appended, and summary is the
 * coalesced point. The corroboration callback passes all three to the data manager.
 */
package com.selrator.coreengine.obfuscated;

import java.util.List;

/**
 * Holder for a header sample, a list of GPS points and a summary point. All fields start null, and
 * the setters store the given references.
 */
public class CollisionConfidenceResult {

    private CollisionConfidenceInfo header;

    private List<GpsSensorData> points;

    private LocationPoint summary;

    public CollisionConfidenceResult() {

    }

    public CollisionConfidenceInfo getHeader() {
        return header;
    }

    public void setHeader(CollisionConfidenceInfo header) {
        this.header = header;
    }

    public void setSummary(LocationPoint summary) { this.summary = summary; }

    public void setPoints(List<GpsSensorData> points) {
        this.points = points;
    }

    public List<GpsSensorData> getPoints() {
        return points;
    }

    public LocationPoint getSummary() { return summary; }

}
