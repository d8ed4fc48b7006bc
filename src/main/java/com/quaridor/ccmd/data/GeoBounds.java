/*
 * Holds a rectangular latitude/longitude window plus a center point, built either from a known
 * window or from a Location and a radius. createAround measures how many meters one degree of
 * latitude and one of longitude span at the given Location, turns the radius into degree offsets
 * and stores them through the range setters. createFromBounds copies a map LatLngBounds and orders
 * its corners into min and max. The range setters accept their two ends in either order, so
 * callers never have to sort them.
 */
package com.quaridor.ccmd.data;

import android.location.Location;

import com.google.android.gms.maps.model.LatLngBounds;

public class GeoBounds {
    private double minLongitude;
    private double maxLongitude;
    private double minLatitude;
    private double maxLatitude;

    private double longitude;
    private double latitude;

    private Location location;

    public GeoBounds(double minLongitude, double maxLongitude, double minLatitude, double maxLatitude,
                     double longitude, double latitude) {
        setLatitudeRange(minLatitude, maxLatitude);
        setLongitudeRange(minLongitude, maxLongitude);
        setLatitude(latitude);
        setLongitude(longitude);
    }

    /**
     * Sets only the center; the four range fields keep their default of 0 until a range setter
     * runs, which createAround does right after.
     */
    public GeoBounds(Location location) {
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
    }

    /**
     * Create a GeoBounds around the current Location with the given radius.
     */
    public static GeoBounds createAround(Location location, Distance radius) {
        GeoBounds bounds = new GeoBounds(location);

        // Meters covered by one degree of latitude at this location
        double latitudeDistance;
        {
            float[] results = new float[1];
            // distanceBetween writes the distance in meters into results[0], so a one-element
            // array is enough; the Distance wrapper then reads it back in meters.
            Location.distanceBetween(location.getLatitude(),
                    location.getLongitude(),
                    location.getLatitude() + 1.0,
                    location.getLongitude(),
                    results);
            Distance oneDegreeLatitudeDistance = new Distance(Distance.DistanceUnit.METERS, results[0]);
            latitudeDistance = oneDegreeLatitudeDistance.getValue(Distance.DistanceUnit.METERS);
        }

        // Meters covered by one degree of longitude at this location
        double longitudeDistance;
        {
            float[] results = new float[1];
            // Unlike latitude, a degree of longitude shrinks toward the poles, so it is measured
            // at this latitude rather than assumed.
            Location.distanceBetween(location.getLatitude(),
                    location.getLongitude(),
                    location.getLatitude(),
                    location.getLongitude() + 1.0,
                    results);
            Distance oneDegreeLongitudeDistance = new Distance(Distance.DistanceUnit.METERS, results[0]);
            longitudeDistance = oneDegreeLongitudeDistance.getValue(Distance.DistanceUnit.METERS);
        }

        // Dividing the radius in meters by meters per degree gives degrees. For example, a 1000 m
        // radius with about 111,000 m per degree yields about 0.009, so the range is latitude ±
        // 0.009. Plus comes first and minus second, and setLatitudeRange sorts them.
        bounds.setLatitudeRange(location.getLatitude() + radius.getValue(Distance.DistanceUnit.METERS) / latitudeDistance,
                location.getLatitude() - radius.getValue(Distance.DistanceUnit.METERS) / latitudeDistance);

        bounds.setLongitudeRange(location.getLongitude() + radius.getValue(Distance.DistanceUnit.METERS) / longitudeDistance,
                location.getLongitude() - radius.getValue(Distance.DistanceUnit.METERS) / longitudeDistance);

        return bounds;
    }

    public static GeoBounds createFromBounds(Location location, LatLngBounds bounds) {
        // Math.min and Math.max pick the west/east and south/north edges from the two corners, and
        // the center comes from location rather than from the bounds.
        return new GeoBounds(Math.min(bounds.northeast.longitude, bounds.southwest.longitude),
                Math.max(bounds.northeast.longitude, bounds.southwest.longitude),
                Math.min(bounds.northeast.latitude, bounds.southwest.latitude),
                Math.max(bounds.northeast.latitude, bounds.southwest.latitude),
                location.getLongitude(),
                location.getLatitude());
    }

    public double getMaxLatitude() {
        return maxLatitude;
    }

    public double getMaxLongitude() {
        return maxLongitude;
    }

    public double getMinLatitude() {
        return minLatitude;
    }

    public double getMinLongitude() {
        return minLongitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        this.location = null;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        this.location = null;
    }

    public void setLatitudeRange(double latitude1, double latitude2) {
        setMinLatitude(Math.min(latitude1, latitude2));
        setMaxLatitude(Math.max(latitude1, latitude2));
    }

    public void setLongitudeRange(double longitude1, double longitude2) {
        setMinLongitude(Math.min(longitude1, longitude2));
        setMaxLongitude(Math.max(longitude1, longitude2));
    }

    public void setMaxLatitude(double maxLatitude) {
        this.maxLatitude = maxLatitude;
    }

    public void setMaxLongitude(double maxLongitude) {
        this.maxLongitude = maxLongitude;
    }

    public void setMinLatitude(double minLatitude) {
        this.minLatitude = minLatitude;
    }

    public void setMinLongitude(double minLongitude) {
        this.minLongitude = minLongitude;
    }
}
