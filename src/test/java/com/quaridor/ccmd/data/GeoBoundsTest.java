/*
 * Checks GeoBounds.createAround against a flat box: the radius divided by about 111 km per degree
 * gives the latitude half-span, and the longitude half-span is widened by 1/cos(latitude).
 */
package com.quaridor.ccmd.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The search box MemberService sends for nearby locations and offers: mapRadius kilometres around
 * the device, turned into latitude and longitude ranges.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoBoundsTest {

    @Test
    public void boxSpansTheRadiusOnEachSide() {
        Location here = new Location("test");
        here.setLatitude(40.0);
        here.setLongitude(-75.0);

        GeoBounds bounds = GeoBounds.createAround(here, new Distance(Distance.DistanceUnit.KM, 10.0));

        // about 111 km per degree of latitude; a degree of longitude is shorter at 40 degrees north
        assertEquals(40.0 - 10.0 / 111.0, bounds.getMinLatitude(), 0.002);
        assertEquals(40.0 + 10.0 / 111.0, bounds.getMaxLatitude(), 0.002);
        double lngHalf = (bounds.getMaxLongitude() - bounds.getMinLongitude()) / 2;
        // cos 40° ≈ 0.766, so 10 / (111 × 0.766) ≈ 0.118° each way; half the span is compared, so
        // exact centring is checked only loosely, by the next line.
        assertEquals(10.0 / (111.0 * Math.cos(Math.toRadians(40.0))), lngHalf, 0.003);
        assertTrue(bounds.getMinLongitude() < -75.0 && bounds.getMaxLongitude() > -75.0);
    }
}
