/*
 * A receiver collects the key of each DATA_CHANGED broadcast. The tests write through each scope,
 * restart the store with init, and compare what survives and what was announced.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.broadcast.BroadcastHelper;

/**
 * Page data: DataStore's scopes (persist, session, transient, and values already in the app's
 * preferences) and the DATA_CHANGED broadcasts pages listen to. Keys start with "Dst" because
 * the store's scope records are static and outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataStoreTest {

    private Application app;
    private DataStore store;
    /**
     * Filled in delivery order with each broadcast's dataContainer extra, which is the key that
     * changed.
     */
    private final List<String> announced = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            announced.add(intent.getStringExtra("dataContainer"));
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = DataStore.getInstance();
        // the singleton keeps the first test's preference helper; this test's preferences are new
        ReflectionHelpers.setField(store, "prefsHelper", null);
        store.init(app);
        BroadcastHelper.getInstance(app).register(receiver,
                new IntentFilter("com.quaridor.ccmd.data.action.DATA_CHANGED"));
    }

    @After
    public void tearDown() {
        // Unregistered so this test's receiver hears nothing from later tests.
        BroadcastHelper.getInstance(app).unregister(receiver);
    }

    @Test
    public void scopesDecideWhatOutlivesARestartAndWhatIsAnnounced() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes at once, so the entry is already in the preferences when init reloads
        // below.
        prefs.edit().putString("DstPrefs", "{\"b\":\"2\"}").commit();
        // Broadcasts must be on before the puts, or they would be held back, as the second test
        // shows.
        store.resumeBroadcast();

        store.put("DstPersist", new JsonData("{\"a\":\"1\"}"), "persist");
        store.put("DstSession", new JsonData("{\"s\":\"x\"}"), "session");
        store.putTransient("DstTransient", new JsonData("{\"t\":\"y\"}"));
        // Broadcasts reach the receiver only after the main looper runs.
        ShadowLooper.idleMainLooper();

        // The transient value and DstPrefs, written straight to the preferences, are never
        // announced.
        assertEquals(Arrays.asList("DstPersist", "DstSession"), announced);
        assertEquals("x", store.getString("DstSession.s"));
        assertEquals("y", store.getString("DstTransient.t"));

        // a new start clears memory: only what went to the preferences comes back
        store.init(app);
        assertEquals("1", store.getString("DstPersist.a"));
        assertNull(store.getData("DstSession"));
        assertNull(store.getData("DstTransient"));
        // DstPrefs was never put through the store, yet init loads it from the preferences just
        // like persisted data.
        assertEquals("2", store.getString("DstPrefs.b"));

        // a value found in the preferences counts as persisted, so remove clears it there too
        store.remove("DstPrefs");
        store.remove("DstPersist");
        assertFalse(prefs.contains("DstPrefs"));
        assertFalse(prefs.contains("DstPersist"));
    }

    @Test
    public void pausedChangesAreAnnouncedNewestFirstOnResumeAndInternalOnesNever() {
        store.pauseBroadcast();
        // Scope "no" writes nothing to the preferences, but the change is still held for
        // announcing.
        store.put("DstFirst", new JsonData("{}"), "no");
        store.put("DstSecond", new JsonData("{}"), "no");
        // Keys starting with Internal_ are not announced, even on resume.
        store.put("Internal_DstState", new JsonData("{}"), "no");
        ShadowLooper.idleMainLooper();
        assertTrue(announced.isEmpty());

        store.resumeBroadcast();
        ShadowLooper.idleMainLooper();
        // With two held changes, resume sends DstSecond and then DstFirst: the latest write comes
        // out first.
        assertEquals(Arrays.asList("DstSecond", "DstFirst"), announced);
    }
}
