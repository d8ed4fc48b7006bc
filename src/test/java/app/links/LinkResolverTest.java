package app.links;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Push links become links in the app's scheme on localhost, keeping path and query. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkResolverTest {

    @Test
    public void pushLinkInAppScheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertEquals("ccmd://localhost/Offers?id=7",
                LinkResolver.Companion.resolve(Uri.parse("https://example.app.link/Offers?id=7"), activity).toString());
        Uri own = Uri.parse("ccmd://open/Login");
        assertEquals(own, LinkResolver.Companion.resolve(own, activity));
    }
}
