/*
 * Holds two public, mutable zone arrays that start zero-length rather than null, so iterating them
 * yields nothing until replaced.
 */
package com.selrator.coreengine.obfuscated;

/**
 * Known ski areas and roller-coaster parks, each zone a "latitude,longitude,radius" string, read by
 * CollisionLocationFilter. The code names no zones, so both lists are empty.
 */
public class GeoSpatialZones {

    public String[] skiZones = new String[0];

    public String[] rollerCoasterZones = new String[0];
}
