/*
 * Builds triggers of each TriggerPlaceType directly and matches them against one fixed venue
 * parsed with plain Gson. The id strings' case and the confidence levels are picked on each side
 * of what the trigger accepts.
 */
package com.ixtaren.pilgrim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.ixtaren.api.types.Venue;
import com.ixtaren.movement.Confidence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Venue triggers: category (own or in the hierarchy, any case), chain (exact case), minimum confidence. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TriggerTest {

    private final Venue venue = new Gson().fromJson("{\"id\":\"v1\",\"categories\":[{\"id\":\"food\"}],"
            + "\"hierarchy\":[{\"categories\":[{\"id\":\"MallCat\"}]}],\"venueChains\":[{\"id\":\"ChainA\"}]}", Venue.class);

    @Test
    public void matchesByCategoryChainAndConfidence() {
        // MallCat appears only in the hierarchy, so matching mallcat needs both the hierarchy
        // search and the case-blind comparison.
        assertTrue(new Trigger(TriggerPlaceType.CATEGORY, "mallcat").matches(venue, Confidence.LOW));
        // A trigger built without a confidence matches even at Confidence.NONE.
        assertTrue(new Trigger(TriggerPlaceType.CHAIN, "ChainA").matches(venue, Confidence.NONE));
        assertFalse(new Trigger(TriggerPlaceType.CHAIN, "chaina").matches(venue, Confidence.HIGH));
        // V1 matches the venue's v1, so place ids compare case-blind. MEDIUM is the floor, so HIGH
        // passes and LOW fails.
        Trigger place = new Trigger(TriggerPlaceType.PLACE, "V1", Confidence.MEDIUM);
        assertTrue(place.matches(venue, Confidence.HIGH));
        assertFalse(place.matches(venue, Confidence.LOW));
    }

    @Test(expected = IllegalArgumentException.class)
    public void placeTriggerNeedsAnId() {
        // An empty id for a PLACE trigger makes build throw IllegalArgumentException.
        new Trigger.Builder(TriggerPlaceType.PLACE).id("").build();
    }
}
