/*
 * Checks that a map component searches a region the user has dragged to only after a delay, and
 * that a URL-sourced map with no pin image still collects its pins. The shadows StandInMapView and
 * StandInMap catch what the page registers into static fields: the ready callbacks from
 * getMapAsync, and the camera move-started and idle listeners. Each test then fires those hooks
 * itself, handing over a GoogleMap built on the proxy from renderer. fetches counts the
 * FetchDataForMapRegion runs found in the debug log, which setUp turns on and tearDown turns off.
 */
package com.quaridor.ccmd.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.quaridor.ccmd.application.CcmdApplication;
import com.quaridor.frn.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.crypto.AppLog;
import app.data.DataStore;
import app.data.JsonData;
import app.data.PageCache2;
import testsupport.AppUnderTest;

// Begins behind the ConfigManager stop (the page through PageCache2.loadPage), shown by a GOTO and
// not resumed. The map itself is drawn by Play services, which this machine lacks and Robolectric
// does not shadow: a plain stand-in of that renderer (the map handed to MapView's ready callbacks,
// doing nothing but report the visible region) and shadows that keep the page's camera listeners. FetchDataForMapRegion is an
// API action whose definition sits behind the readAssetFile stop, so its run is read from the
// app's own debug log.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {MapElementTest.StandInMapView.class, MapElementTest.StandInMap.class})
public class MapElementTest {

    @Implements(MapView.class)
    public static class StandInMapView extends org.robolectric.shadows.ShadowViewGroup {
        /**
         * Gathers the callback of every map view created while a test runs, and tearDown empties
         * it. Tests walk a copy of the list, so a callback that registers again cannot change the
         * list during the loop.
         */
        static final List<OnMapReadyCallback> callbacks = new ArrayList<>();

        /**
         * Stores the callback instead of running it, so a map is ready only when the test calls
         * onMapReady.
         */
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            callbacks.add(callback);
        }
    }

    // keeps the page's camera listeners; everything else runs the library's code over the stand-in renderer
    @Implements(GoogleMap.class)
    public static class StandInMap {
        /**
         * Each setter overwrites these two fields, so only the listeners registered last are kept.
         * They stay null until a page's map has been given its GoogleMap.
         */
        static GoogleMap.OnCameraMoveStartedListener moveStarted;
        static GoogleMap.OnCameraIdleListener idle;

        @Implementation
        protected void setOnCameraMoveStartedListener(GoogleMap.OnCameraMoveStartedListener listener) {
            moveStarted = listener;
        }

        @Implementation
        protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
            idle = listener;
        }
    }

    /** The renderer's side of the map: does nothing, and reports region as the visible region. */
    private static Object renderer(Class<?> type, VisibleRegion region) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if (result == VisibleRegion.class) return region;
            if (result == boolean.class) return false;
            if (result == int.class) return 0;
            if (result == float.class) return 0f;
            if (result.isInterface() && result != IBinder.class) return renderer(result, region);
            return null;
        });
    }

    private CcmdActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // DataStore is set up before PageCache2 and before the page is loaded.
        DataStore.getInstance().init(app);
        // the system creates the manifest's providers at process start (Picasso's gives it its context)
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.quaridor.frn.android.com.squareup.picasso");
        PageCache2.getInstance().initialize(app, new CcmdApplication());
        PageCache2.getInstance().loadPage("StoreMap", new JsonData("{\"type\":\"containerVertical\",\"name\":\"StoreMap\",\"loggedOutAllowed\":true,\"children\":["
                + "{\"type\":\"map\",\"name\":\"Stores\",\"imageSource\":\"URL\",\"pinImage\":\"https://example.test/pin.png\"}]}"));
        // Released only after StoreMap is loaded, so the activity sees the page once it starts.
        PageCache2.getInstance().pagesReady.countDown();
        // The activity is created and started but never resumed.
        activity = Robolectric.buildActivity(CcmdActivity.class).create().start().get();
        // Enabled after the activity is built. Every action run from here on is logged under
        // CcmdActionHandler's tag, which is what fetches counts.
        ReflectionHelpers.setStaticField(AppLog.class, "debugEnabled", true);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(AppLog.class, "debugEnabled", false);
        // A page built in one test must not get another test's map through a callback left over.
        StandInMapView.callbacks.clear();
        AppUnderTest.stopPageActivity();
    }

    @Test
    public void movedRegionIsSearchedAfterTheDelay() {
        new CcmdActionHandler(null, new JsonData("{\"cmd\":\"GOTO\",\"target\":\"StoreMap\"}"), activity, null).runAction(null);
        // Runs the posted page change, which creates the MapView and queues its callback through
        // getMapAsync.
        shadowOf(Looper.getMainLooper()).idle();
        // the user has dragged the map to a region about 2 km wide
        LatLngBounds bounds = new LatLngBounds(new LatLng(41.87, -87.65), new LatLng(41.89, -87.63));
        VisibleRegion region = new VisibleRegion(new LatLng(41.87, -87.65), new LatLng(41.87, -87.63),
                new LatLng(41.89, -87.65), new LatLng(41.89, -87.63), bounds);
        // The real GoogleMap class wraps the proxy delegate, so the page's code runs the library's
        // own methods.
        GoogleMap map = new GoogleMap((IGoogleMapDelegate) renderer(IGoogleMapDelegate.class, region));
        for (OnMapReadyCallback callback : new ArrayList<>(StandInMapView.callbacks)) {
            callback.onMapReady(map);
        }
        // REASON_GESTURE marks a move started by the user. The idle event that follows ends it.
        StandInMap.moveStarted.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        StandInMap.idle.onCameraIdle();
        MapElement element = (MapElement) PageCache2.getInstance().getPage("StoreMap", null, activity).searchComponent("Stores", null);
        View layout = element.getViewHolder().getView();
        // On idle the element has already stored the new bounds on its view as a tag. The search
        // has not yet been run, so the count is still 0.
        assertEquals(bounds, layout.getTag(R.id.maplatlongBounds));
        assertEquals(0, fetches());

        // Moves the main looper's clock 2000 ms ahead, which runs the delayed work. Exactly one
        // search for Stores must then appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, fetches());
    }

    // a URL-source map with no pinImage (default marker icon) is shown and its pins are drawn
    @Test
    public void urlMapWithoutPinImageDrawsItsPins() {
        // One pin with coordinates held as strings, and a count of "1", read by the bindings of
        // the PinMap page below.
        DataStore.getInstance().put("Nearby", new JsonData("{\"count\":\"1\",\"Pins\":[{\"lat\":\"41.88\",\"lng\":\"-87.64\"}]}"), "no");
        PageCache2.getInstance().loadPage("PinMap", new JsonData("{\"type\":\"containerVertical\",\"name\":\"PinMap\",\"loggedOutAllowed\":true,\"children\":["
                + "{\"type\":\"map\",\"name\":\"Pins\",\"imageSource\":\"URL\",\"binding\":\"Nearby.count\",\"latitudeBinding\":\"Nearby.Pins.lat\",\"longitudeBinding\":\"Nearby.Pins.lng\"}]}"));
        new CcmdActionHandler(null, new JsonData("{\"cmd\":\"GOTO\",\"target\":\"PinMap\"}"), activity, null).runAction(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PinMap", activity.getCurrentPageName());
        // This test reads no visible region, so region is null.
        GoogleMap map = new GoogleMap((IGoogleMapDelegate) renderer(IGoogleMapDelegate.class, null));
        for (OnMapReadyCallback callback : new ArrayList<>(StandInMapView.callbacks)) {
            callback.onMapReady(map);
        }
        MapElement element = (MapElement) PageCache2.getInstance().getPage("PinMap", null, activity).searchComponent("Pins", null);
        // markerPositions holds one entry per pin read through the latitude and longitude
        // bindings, here exactly the one pin stored in Nearby.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(element, "markerPositions")).size());
    }

    private static long fetches() {
        // Counts only entries with both the command and the target Stores, so actions for other
        // components are ignored.
        return ShadowLog.getLogsForTag(CcmdActionHandler.class.getSimpleName()).stream()
                .filter(log -> log.msg.contains("\"cmd\":\"FetchDataForMapRegion\"") && log.msg.contains("\"target\":\"Stores\"")).count();
    }
}
