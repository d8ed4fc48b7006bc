/*
 * One test walks the configuration start path and the content path; each failing call is caught,
 * and its exception type or message is checked.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration: the start reads the bundled configuration first (ConfigManager.init, through
 * loadConfigFromAssets and its hidden strings) and stops there, so no configuration entry is ever
 * stored. Content configuration (loadConfigFromJson) then caches its AppConfiguration pages but
 * finds no active configuration to file their settings under.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    @Before
    public void setUp() {
        // the re-entry flag is static and stays set when a load throws (see the test)
        ReflectionHelpers.setStaticField(ConfigManager.class, "loading", false);
        DataStore.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Reset again afterwards so the next test class does not inherit a set flag.
        ReflectionHelpers.setStaticField(ConfigManager.class, "loading", false);
    }

    @Test
    public void startStopsAtTheBundledConfigurationAndContentConfigurationFindsNoActiveEntry() {
        try {
            // fail throws AssertionError, which catch (Exception) does not catch, so a normal
            // return still fails the test.
            ConfigManager.Companion.init(RuntimeEnvironment.getApplication(), false);
            fail("the undecoded class name was found");
        } catch (Exception e) {
            // Only ClassNotFoundException passes; any other exception from init fails here.
            assertTrue(e instanceof ClassNotFoundException);
        }

        List<JsonData> pages = new ArrayList<>();
        // A content page whose name ends in AppConfiguration, so loadConfigFromJson caches it and
        // then looks for its settings.
        pages.add(new JsonData("{\"name\":\"CfgTestAppConfiguration\",\"type\":\"ContainerVertical\",\"children\":[]}"));
        try {
            ConfigManager.loadConfigFromJson(pages);
            fail("an active configuration was found");
        } catch (RuntimeException e) {
            // The message is checked exactly, so any other RuntimeException from the load would
            // fail.
            assertEquals("no config found", e.getMessage());
        }
        // the page was cached before its settings were looked up under the active configuration
        assertTrue(PageCache2.getInstance().hasPage("CfgTestAppConfiguration"));

        try {
            // Reading any value hits the same missing configuration and throws the same message.
            ConfigManager.getConfigValue("apiurl");
            fail("a configuration value was found");
        } catch (RuntimeException e) {
            assertEquals("no config found", e.getMessage());
        }
    }
}
