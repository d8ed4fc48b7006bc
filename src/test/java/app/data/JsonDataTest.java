/*
 * Two tests build JsonData from JSON text, then read or write by path strings such as
 * member.cards[1].no.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Page data: pages read values out of their data by dotted paths with array indexes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonDataTest {

    @Test
    public void readsDottedPathsWithIndexes() {
        JsonData data = new JsonData("{\"member\":{\"name\":\"Ann\",\"cards\":[{\"no\":\"1\"},{\"no\":\"2\"}],"
                + "\"tags\":[\"a\",\"b\"]}}");
        assertEquals("Ann", data.getString("member.name"));
        // Indexes count from 0, so [1] is the second card.
        assertEquals("2", data.getString("member.cards[1].no"));
        assertEquals("b", data.getString("member.tags[1]"));
        // a string array without an index reads as its length
        assertEquals("2", data.getString("member.tags"));
    }

    @Test
    public void pathWritesCreateMissingObjectsReachListItemsAndLeaveListsWhole() {
        JsonData data = new JsonData("{\"member\":{\"cards\":[{\"no\":\"1\"},{\"no\":\"2\"}]}}");
        // Neither profile nor name exists yet; the write creates the profile object and then the
        // string inside it.
        data.putStringByPath("member.profile.name", "Ann");
        // Only the second card changes; the first keeps "1".
        data.putStringByPath("member.cards[1].no", "9");
        // A path that ends at a list leaves the list in place, so both cards remain, as the size
        // check shows.
        data.putStringByPath("member.cards", "none");

        assertEquals("Ann", data.getString("member.profile.name"));
        assertEquals("9", data.getString("member.cards[1].no"));
        assertEquals("1", data.getString("member.cards[0].no"));
        assertEquals(2, data.getData("member").getDataList("cards").size());
    }
}
