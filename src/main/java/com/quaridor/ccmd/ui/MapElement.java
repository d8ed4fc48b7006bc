/*
 * Shows a configurable map component that draws markers from bound data and reports marker and map
 * clicks as component events. createView builds a frame layout holding an inflated MapView plus
 * optional redo-search and out-of-range overlay views, then hands the map to MapReadyCallback,
 * which installs the gesture, camera, marker and click listeners. render and drawMap rebuild
 * marker positions from the DataStore whenever mapState marks initialization, new data or a
 * selection. A camera gesture sets mapState to "MapMoved", and the idle listener then schedules a
 * delayed region fetch, shows the redo-search overlay, or clears markers when zoomed out too far.
 * The selected marker index is kept in MessageRegistry under the full id plus "[selected]" and in
 * a cached parameter, so it can be restored on later page loads.
 */
package com.quaridor.ccmd.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.percentlayout.widget.PercentFrameLayout;

import com.quaridor.frn.android.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ui.AppInitializer;
import app.data.DataStore;
import app.data.JsonData;
import app.data.MessageRegistry;
import app.action.ActionDispatcher;
import app.action.ViewUtils2;
import app.location2.CoreLocationManager;
import app.crypto.AppLog;
import app.crypto.CryptoUtils;
import app.crypto.ImageLoader;

public class MapElement extends BaseComponent {
    private static final String TAG = "MapElement_";

    private JsonData element;
    private MapView mapView;
    /**
     * Lifecycle marker holding one of "Initialized", "DataChanged", "MarkerSelected",
     * "MapClicked", "MapMoved" or "Loaded"; it starts empty, so render does nothing until
     * createView sets "Initialized".
     */
    private String mapState;
    private Handler handler;
    /**
     * Delayed IdleRetryTask runnables posted to handler; a counted camera move removes them all
     * from the handler and empties the list, so only the last idle pause leads to a fetch.
     */
    private List pendingCallbacks;
    /**
     * Zoom used when centering on a single marker or on the current location.
     */
    private float zoomLevel = 14.0f;

    /**
     * Data key of this component, set in updateValueKey; pin i reads its coordinates under baseKey
     * plus "[i]".
     */
    private String baseKey;
    private String latitudeKey;
    private String longitudeKey;
    /**
     * Single coordinate pair read from latitudeKey and longitudeKey; it becomes a marker of its
     * own only when baseKey is empty or ends with "[selected]".
     */
    private String latitudeValue;
    private String longitudeValue;
    private String pinImage = "";
    private String selectedPinImage = "";
    /**
     * Either the raw pinImage string when imageSource is "URL", or the URL that AppInitializer
     * resolves from the source and image name.
     */
    private String pinImageUrl;
    private String selectedPinImageUrl = "";
    /**
     * Filled asynchronously by the Picasso targets below; while null, markers get their icons
     * through ImageLoader instead.
     */
    private Bitmap pinBitmap;
    private Bitmap selectedPinBitmap;
    // Picasso holds targets weakly, so the element keeps its pin targets.
    private Target pinTarget;
    private Target selectedPinTarget;
    protected String latitudeBinding;
    protected String longitudeBinding;
    protected Boolean showCurrentLocation;
    protected int defaultZoom;
    private String imageSource;
    private BaseComponent redoSearchElement;
    private View redoSearchView;
    /**
     * Compared against computeVisibleRadius, which comes from Location.distanceBetween in meters,
     * so the 128000 default is 128 km across the visible map.
     */
    private int maxZoomOutDistance;
    private BaseComponent outOfRangeElement;
    private View outOfRangeView;
    public List mapActions;
    private JsonData mapActionsElement;
    /**
     * Number of indexed pin entries, parsed from the component value in updateValueKey.
     */
    private int pinCount;
    private BaseComponent pinElement;
    /**
     * One entry per pin that has coordinates, added only when a pinElement template exists;
     * pinViews runs parallel to it, and both line up with the tail of markerPositions.
     */
    private List pinElements;
    private List pinViews;
    private View pinView;
    private BaseComponent selectedPinElement;
    private View selectedPinView;
    /**
     * Positions in marker order: the optional single position first, then one per pin with
     * coordinates; the list index becomes the marker tag.
     */
    private List markerPositions;
    /**
     * Delay in milliseconds before an idle camera triggers a region fetch, since it is passed
     * straight to postDelayed.
     */
    private int autoSearchDelay = 2000;
    /**
     * Index of the marker drawn with the selected look, or -1 when none is.
     */
    private int selectedMarkerIndex;
    /**
     * Set once a region fetch is sent, so the PageLoadTask that follows leaves the camera where
     * the user put it instead of refitting.
     */
    private boolean fetchPending = false;
    /**
     * One-shot flag consumed by fitCameraToMarkers; createView, unbindView, clearSelection and
     * PageLoadTask set it.
     */
    private boolean needsFit = false;

    /**
     * Static, so it is shared by every map element; it lets a camera move started by the
     * my-location button count as a user move even though it is not a gesture.
     */
    private static boolean suppressCameraMove = false;

    /**
     * The lists are allocated here, but handler and pendingCallbacks stay null until createView
     * runs.
     */
    public MapElement(JsonData element, BaseComponent parent) {
        super(element, parent);
        mapState = "";
        markerPositions = new ArrayList();
        pinElements = new ArrayList();
        pinViews = new ArrayList();
        selectedMarkerIndex = -1;
        mapActions = new ArrayList();
        applyConfig(element);
    }

    private static void logRendererVersion(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LEGACY:
                AppLog.debug(TAG, "The legacy version of the renderer is used.");
                break;
            case LATEST:
                AppLog.debug(TAG, "The latest version of the renderer is used.");
                break;
            default:
                break;
        }
    }

    /**
     * Reads the configuration once at construction, including the child components for the
     * overlays and pin templates.
     */
    private void applyConfig(JsonData element) {
        defaultZoom = element.getIntOrDefault("defaultZoomLevel", 10);
        showCurrentLocation = element.getBoolean("showCurrentLocation");
        latitudeBinding = element.getStringOrEmpty("latitudeBinding");
        longitudeBinding = element.getStringOrEmpty("longitudeBinding");
        imageSource = element.getStringOrEmpty("imageSource");
        // The redo-search element is read as nested data, while the pin, selected-pin and
        // out-of-range elements below are parsed from JSON strings.
        if (element.hasKey("mapRedoSearchElement")) {
            redoSearchElement = BaseComponent.createComponent(
                element.getData("mapRedoSearchElement"), this);
        }
        maxZoomOutDistance = element.getIntOrDefault(
            "maxZoomOutDistance", 128000);
        pinImage = element.getStringOrEmpty("pinImage");
        selectedPinImage = element.getStringOrEmpty("selectedPinImage");
        if (imageSource.equalsIgnoreCase("URL")) {
            pinImageUrl = pinImage;
            selectedPinImageUrl = selectedPinImage;
        } else {
            pinImageUrl = AppInitializer.resolveImageUrl(imageSource, pinImage);
            selectedPinImageUrl = AppInitializer.resolveImageUrl(imageSource, selectedPinImage);
        }
        if (element.hasKey("pinElement")) {
            pinElement = BaseComponent.createComponent(
                new JsonData(element.getStringOrEmpty("pinElement")), this);
        }
        if (element.hasKey("selectedPinElement")) {
            String json = element.getStringOrEmpty("selectedPinElement");
            // Every occurrence of this component's full id in the template text is rewritten, for
            // example "page.map" becomes "page.map[selected]", so bindings inside the selected-pin
            // view read the selected entry.
            json = json.replace(getFullId(), getFullId() + "[selected]");
            selectedPinElement = BaseComponent.createComponent(new JsonData(json), this);
        }
        if (element.hasKey("autoSearchDelay")) {
            String durationStr = element.getStringOrEmpty("autoSearchDelay");
            if (!TextUtils.isEmpty(durationStr)) {
                // parseDuration turns the configured text into the millisecond value later passed
                // to postDelayed; an empty value keeps the 2000 default.
                autoSearchDelay = CryptoUtils.parseDuration(durationStr);
            }
        }
        if (element.hasKey("mapOutOfRangeInfoElement")) {
            outOfRangeElement = BaseComponent.createComponent(
                new JsonData(element.getStringOrEmpty("mapOutOfRangeInfoElement")), this);
        }
    }

    /**
     * Redraws markers once the map object is available; a null view is ignored, so render can pass
     * the result of a lookup directly.
     */
    private void registerMapCallback(MapView mapView) {
        if (mapView != null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    drawMap(googleMap);
                }
            });
        }
    }

    /**
     * Enables the blue location dot and button only when showCurrentLocation is set and
     * CoreLocationManager.getLocation returns a numeric string above zero.
     */
    private void enableMyLocation() {
        MapView mapView = findMapView();
        if (mapView != null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (showCurrentLocation && Integer.parseInt(CoreLocationManager.getLocation(getActivity())) > 0) {
                        googleMap.setMyLocationEnabled(showCurrentLocation);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                        updateRecenterButton();
                    }
                }
            });
        }
    }

    /**
     * Builds a fresh component from the given data and creates its view with this element's data.
     */
    private View createPinView(JsonData element) {
        return BaseComponent.createComponent(element, this).createView(getActivity(), this.element);
    }

    /**
     * Recomputes all marker data from the DataStore: refreshes the keys and pinCount, resets the
     * lists and selection, adds the single position, then the indexed pins, then resolves the
     * selection. For example, with pinCount 3 and pin 1 lacking a latitude, markerPositions and
     * pinElements each end with two entries.
     */
    private void rebuildMarkers() {
        updateValueKey();
        markerPositions.clear();
        pinElements.clear();
        pinViews.clear();
        selectedPinView = null;
        selectedMarkerIndex = -1;
        // An empty baseKey or one ending in "[selected]" means this map shows one bound position
        // rather than, or in addition to, a list.
        if ((TextUtils.isEmpty(baseKey) || baseKey.endsWith("[selected]"))
            && !TextUtils.isEmpty(latitudeValue) && !TextUtils.isEmpty(longitudeValue)) {
            markerPositions.add(new LatLng(Double.parseDouble(latitudeValue),
                Double.parseDouble(longitudeValue)));
        }
        if (!TextUtils.isEmpty(baseKey) && pinCount > 0) {
            // The segment after the last dot of the full id, for example "map" from "page.map";
            // MessageRegistry.setIndex marks pin i as the current entry for that object while its
            // coordinates and bindings are read.
            String objectId = getFullId().substring(getFullId().lastIndexOf(".") + 1);
            for (int i = 0; i < pinCount; i++) {
                MessageRegistry.getInstance().setIndex(objectId, i);
                String indexedBaseKey = baseKey + "[" + i + "]";
                String lat = DataStore.getInstance().getString(
                    ViewUtils2.applyIndexMap(indexedBaseKey, latitudeBinding));
                String lng = DataStore.getInstance().getString(
                    ViewUtils2.applyIndexMap(indexedBaseKey, longitudeBinding));
                // Pins with an empty latitude or longitude get no position and no pin view.
                if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                    continue;
                }
                markerPositions.add(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                if (pinElement != null) {
                    // Each pin gets its own component built from the template's original
                    // parameters, so every pin keeps its own name suffix and its own binding to
                    // baseKey plus "[i]".
                    JsonData pinJson = new JsonData(pinElement.getOriginalParameters().toString());
                    BaseComponent pin = BaseComponent.createComponent(pinJson, this);
                    pin.setName(pin.getName() + "_" + i);
                    pinElements.add(pin);
                    View v = pin.createView(getActivity(), element);
                    pinViews.add(v);
                    pin.setBinding(indexedBaseKey);
                }
            }
        }
        // A selection is tracked only when a selected look is configured, either an image or an
        // element.
        if (!TextUtils.isEmpty(selectedPinImage) || selectedPinElement != null) {
            int selected = getSelectedIndex();
            selectedMarkerIndex = selected;
            // With autoSelect, the first pin is selected when nothing is stored, unless the user
            // has just picked a marker or tapped the map; notifyMarkerSelected stores index 0 and
            // fires a CLICK event.
            if (autoSelect && mapState != "MarkerSelected" && mapState != "MapClicked"
                && selected == -1 && pinCount > 0) {
                selectedMarkerIndex = 0;
                notifyMarkerSelected("0");
            }
            // The selected view is bound to baseKey plus "[index]"; with index -1 that key ends in
            // "[-1]".
            if (selectedPinElement != null) {
                StringBuilder name = new StringBuilder();
                name.append(selectedPinElement.getName());
                name.append("_Selected_");
                name.append(selectedMarkerIndex);
                selectedPinElement.setName(name.toString());
                selectedPinView = selectedPinElement.createView(getActivity(), element);
                StringBuilder v = new StringBuilder();
                v.append(baseKey);
                v.append("[");
                v.append(selectedMarkerIndex);
                v.append("]");
                String selectedIndexBaseKey = v.toString();
                selectedPinElement.setBinding(selectedIndexBaseKey);
            }
        }
    }

    /**
     * Prefers a bitmap captured from the selected-pin view, then the preloaded selected bitmap,
     * and otherwise loads the selected image URL straight onto the marker.
     */
    private void applySelectedPinIcon(Marker marker, int index) {
        if (selectedPinElement != null && selectedPinView != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                ViewUtils2.captureViewBitmap(selectedPinElement, selectedPinView)));
            return;
        }
        if (selectedPinBitmap != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(selectedPinBitmap));
        } else {
            ImageLoader.getInstance().loadMarkerIcon(selectedPinImageUrl, marker);
        }
    }

    /**
     * Maps the marker index to a pin index by subtracting the positions that have no pin view. For
     * example, with one single position and three pins, markerPositions has 4 and pinViews 3, so
     * marker 2 uses pin 1 and marker 0 gets -1 and falls back to the image icon.
     */
    private void applyPinIcon(Marker marker, int index) {
        int pinIndex = pinViews == null ? -1 : index - (markerPositions.size() - pinViews.size());
        if (pinElements != null && pinElements.size() > 0
            && pinViews != null && pinViews.size() > 0
            && pinIndex >= 0 && pinIndex < pinViews.size() && pinIndex < pinElements.size()) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(ViewUtils2.captureViewBitmap(
                (BaseComponent) pinElements.get(pinIndex), (View) pinViews.get(pinIndex))));
            return;
        }
        if (pinBitmap != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(pinBitmap));
        } else if (!TextUtils.isEmpty(pinImageUrl)) {
            ImageLoader.getInstance().loadMarkerIcon(pinImageUrl, marker);
        }
    }

    /**
     * Rebuilds the marker data, clears everything on the map, then adds one marker per position,
     * tagged with its index as a string that onMarkerClick later reads back.
     */
    private void drawMap(GoogleMap googleMap) {
        rebuildMarkers();
        googleMap.clear();
        if (markerPositions.size() > 0) {
            // The camera fit waits until the map has loaded; setting this callback replaces the
            // recentering callback that MapReadyCallback installed.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    fitCameraToMarkers(googleMap);
                    mapState = "Loaded";
                }
            });
            if (markerPositions.size() >= 1) {
                for (int i = 0; i < markerPositions.size(); i++) {
                    Marker marker = googleMap.addMarker(
                        new MarkerOptions().position((LatLng) markerPositions.get(i)));
                    marker.setTag("" + i);
                    if (selectedMarkerIndex != -1 && i == selectedMarkerIndex) {
                        applySelectedPinIcon(marker, i);
                    } else {
                        applyPinIcon(marker, i);
                    }
                }
            }
        }
    }

    /**
     * Starts Picasso loads only for icons not yet cached and with a non-empty URL; a failed load
     * leaves the bitmap null, so the marker icon methods keep using ImageLoader.
     */
    private void loadPinImages(CcmdActivity ccmdActivity) {
        if (pinBitmap == null && !TextUtils.isEmpty(pinImageUrl)) {
            // The target is stored in a field before Picasso receives it, so the element holds a
            // strong reference for as long as it exists.
            Picasso.get().load(pinImageUrl).into(pinTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    pinBitmap = bitmap;
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
        if (selectedPinBitmap == null && !TextUtils.isEmpty(selectedPinImageUrl)) {
            Picasso.get().load(selectedPinImageUrl).into(selectedPinTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    selectedPinBitmap = bitmap;
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
    }

    /**
     * Runs only while needsFit is set: one marker centers the camera on it at zoomLevel, two or
     * more fit their bounds with the map_padding dimension, and no markers leaves the camera
     * alone. The flag is cleared in every case, so later redraws keep the user's view.
     */
    private void fitCameraToMarkers(GoogleMap googleMap) {
        if (!needsFit) {
            return;
        }
        if (markerPositions.size() == 1) {
            LatLng pos = (LatLng) markerPositions.get(markerPositions.size() - 1);
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(new LatLng(
                    pos.latitude, pos.longitude), zoomLevel));
        }
        if (markerPositions.size() > 1) {
            LatLngBounds bounds = computeMarkerBounds();
            int padding = (int) getActivity().getResources().getDimension(R.dimen.map_padding);
            if (bounds != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        }
        needsFit = false;
    }

    /**
     * Moves to whatever the DataStore holds under "CurrentLocation" right after
     * requestCurrentLocation is called, and does nothing when that entry is null or empty.
     */
    private void moveToCurrentLocation(GoogleMap googleMap, boolean userClicked) {
        CoreLocationManager.requestCurrentLocation();
        DataStore registry = DataStore.getInstance();
        JsonData location = registry.getData("CurrentLocation");
        if (location != null && !location.isEmpty()) {
            // The flag is set before moveCamera so the move-started listener sees it for this
            // move.
            suppressCameraMove = userClicked;
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(new LatLng(
                    Double.parseDouble(location.getStringOrEmpty("latitude")),
                    Double.parseDouble(location.getStringOrEmpty("longitude"))),
                    zoomLevel));
        }
    }

    /**
     * Returns the cached MapView if there is one, otherwise looks it up in the component's layout,
     * which can give null.
     */
    private MapView findMapView() {
        if (mapView != null) {
            return mapView;
        }
        PercentFrameLayout layout = (PercentFrameLayout) viewHolder.getView();
        return layout != null
            ? (MapView) layout.findViewById(R.id.mapView) : null;
    }

    /**
     * Reads the stored selection under the full id plus "[selected]"; an empty value gives -1.
     */
    private int getSelectedIndex() {
        String selected = MessageRegistry.getInstance()
            .getValueString(getFullId() + "[selected]");
        if (!TextUtils.isEmpty(selected)) {
            return Integer.parseInt(selected);
        }
        return -1;
    }

    /**
     * Caches the index under "mapSelectedIndex" for later restoring, stores the selection as
     * "<full id>[selected]:<index>" in MessageRegistry, then dispatches the CLICK event.
     */
    private void notifyMarkerSelected(String markerId) {
        BaseComponent.putCachedParameter(getRoot().getName(), instanceId,
            "mapSelectedIndex", "" + markerId);
        MessageRegistry.getInstance().storeSelection(
            getFullId() + "[selected]:" + markerId);
        ActionDispatcher.dispatchEvent(this, "CLICK", getActivity(), viewHolder.getView());
    }

    /**
     * Distance across the visible region, measured between the midpoints
     * of its right and left edges.
     */
    private float computeVisibleRadius(VisibleRegion visibleRegion) {
        LatLng farRight = visibleRegion.farRight;
        LatLng farLeft = visibleRegion.farLeft;
        LatLng nearRight = visibleRegion.nearRight;
        LatLng nearLeft = visibleRegion.nearLeft;
        // Each midpoint averages the far and near corners of one side; for example, a left
        // midpoint at (0, 0) and a right midpoint at (0, 1) are about 111 km apart, which is below
        // the 128000 m default.
        float[] widthResults = new float[2];
        double rightCenterLat = (farRight.latitude + nearRight.latitude) / 2.0;
        double rightCenterLng = (farRight.longitude + nearRight.longitude) / 2.0;
        double leftCenterLat = (farLeft.latitude + nearLeft.latitude) / 2.0;
        double leftCenterLng = (farLeft.longitude + nearLeft.longitude) / 2.0;
        Location.distanceBetween(rightCenterLat, rightCenterLng,
            leftCenterLat, leftCenterLng, widthResults);
        float[] secondWidthResults = new float[2];
        Location.distanceBetween((farRight.latitude + nearRight.latitude) / 2.0,
            (farRight.longitude + nearRight.longitude) / 2.0,
            (farLeft.latitude + nearLeft.latitude) / 2.0,
            (farLeft.longitude + nearLeft.longitude) / 2.0, secondWidthResults);
        // Returns the larger of the two distances computed above.
        return widthResults[0] > secondWidthResults[0]
            ? widthResults[0] : secondWidthResults[0];
    }

    /**
     * Tapping the map clears the stored selection, loads the action lists if they are missing, and
     * dispatches the MAP event when the action list is null or non-empty or a single MAP action
     * element exists.
     */
    private void onMapClick() {
        mapState = "MapClicked";
        String currentMap = getFullId();
        MessageRegistry.getInstance().removeValue(
            currentMap + "[selected]");
        if (mapActions == null || mapActions.size() == 0
            || mapActionsElement == null) {
            loadActionLists(getOriginalParameters());
        }
        List actionList = getActionList("MAP");
        JsonData action = getEventAction("MAP");
        if (actionList == null || actionList.size() > 0 || action != null) {
            ActionDispatcher.dispatchEvent(this, "MAP", getActivity(), viewHolder.getView());
        }
    }

    /**
     * The marker tag is the marker's index string set in drawMap; an untagged marker changes
     * nothing.
     */
    private void onMarkerClick(Marker marker) {
        if (mapActions == null || mapActions.size() == 0
            || mapActionsElement == null) {
            loadActionLists(getOriginalParameters());
        }
        String markerId = (String) marker.getTag();
        if (!TextUtils.isEmpty(markerId)) {
            notifyMarkerSelected(markerId);
        }
    }

    /**
     * Only acts once the redo-search element has a view holder, that is after createView built its
     * view.
     */
    private void refreshRedoSearch() {
        if (redoSearchElement != null
            && redoSearchElement.getViewHolder() != null) {
            redoSearchElement.show();
        }
    }

    /**
     * Sets the scope of the value key to "no" and sends a FetchDataForMapRegion command targeting
     * this element by name, for example {"cmd":"FetchDataForMapRegion","target":"map"}, through a
     * CcmdActionHandler.
     */
    private void fetchMapRegionData() {
        DataStore.getInstance().setScope(getValueKey(), "no");
        StringBuilder builder = new StringBuilder();
        builder.append("{\"cmd\":\"FetchDataForMapRegion\",");
        builder.append("\"target\":\"").append(getName()).append("\"}");
        CcmdActionHandler action = new CcmdActionHandler(this,
            new JsonData(builder.toString()), getActivity(),
            getViewHolder().getView());
        action.runAction(null);
        // Marks that the next page load comes from this fetch, so PageLoadTask does not refit the
        // camera.
        fetchPending = true;
    }

    private void hideRedoSearch() {
        if (redoSearchElement != null
            && redoSearchElement.getViewHolder() != null) {
            redoSearchElement.hide();
        }
    }

    /**
     * Replaces the built-in my-location button image with btn_recenter, looking the button up
     * first by its tag and then by id; a view that is not an ImageView is skipped.
     */
    private void updateRecenterButton() {
        if (showCurrentLocation && Integer.parseInt(CoreLocationManager.getLocation(getActivity())) > 0) {
            Resources resources = getActivity().getResources();
            // Only replace the icon when the app ships its own recenter drawable.
            if (resources.getIdentifier("btn_recenter", "drawable", getActivity().getPackageName()) != 0) {
                ImageView button = null;
                try {
                    button = (ImageView) mapView.findViewWithTag("GoogleMapMyLocationButton");
                } catch (ClassCastException e) {
                    // not an ImageView, try the lookup by id below
                }
                if (button == null) {
                    try {
                        button = (ImageView) mapView.findViewById(Integer.parseInt("2"));
                    } catch (ClassCastException e) {
                        // not an ImageView, keep the default button
                    }
                }
                if (button != null) {
                    button.setImageResource(R.drawable.btn_recenter);
                }
            }
        }
    }

    /**
     * LatLngBounds.Builder.build throws when no point was included, which is caught here so the
     * result is null.
     */
    private LatLngBounds computeMarkerBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        Iterator iterator = markerPositions.iterator();
        LatLngBounds latLngBounds = null;
        try {
            while (iterator.hasNext()) {
                LatLng nextLatLng = (LatLng) iterator.next();
                builder.include(nextLatLng);
            }
            latLngBounds = builder.build();
        } catch (Exception e) {
            // no bounds when there is nothing to include
        }
        return latLngBounds;
    }

    /**
     * Configures UiSettings, recenter, camera move, marker click,
     * and map click listeners.
     */
    private class MapReadyCallback implements OnMapReadyCallback {
        /**
         * The layout receives the visible bounds from the idle listener.
         */
        final PercentFrameLayout layout;

        MapReadyCallback(PercentFrameLayout layout) {
            this.layout = layout;
        }

        /**
         * Recenter on current location once the map has loaded.
         */
        private void onMapLoadedRecenter(GoogleMap googleMap) {
            moveToCurrentLocation(googleMap, false);
        }

        /**
         * Recenter on current location and let the resulting camera
         * move count as a user move.
         */
        private boolean onMyLocationClick(GoogleMap googleMap) {
            moveToCurrentLocation(googleMap, true);
            return true;
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Zoom controls, map toolbar and rotate gestures are turned off and the compass is
            // kept on.
            UiSettings settings = googleMap.getUiSettings();
            settings.setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.setOnMyLocationButtonClickListener(() -> onMyLocationClick(googleMap));
            // Recenters on the current location after the first load; a later drawMap with markers
            // replaces this callback with the marker fit.
            googleMap.setOnMapLoadedCallback(() -> onMapLoadedRecenter(googleMap));
            if (showCurrentLocation && Integer.parseInt(CoreLocationManager.getLocation(getActivity())) > 0) {
                googleMap.setMyLocationEnabled(showCurrentLocation);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            }
            // Every listener gets this callback as owner, so the idle listener can reach the
            // layout.
            googleMap.setOnCameraMoveStartedListener(new CameraMoveListener(this));
            googleMap.setOnCameraIdleListener(new CameraIdleListener(this, googleMap));
            googleMap.setOnMarkerClickListener(new MarkerClickListener(this));
            googleMap.setOnMapClickListener(new MapClickListener(this));
            // Markers are drawn here only if pins were already counted; otherwise render draws
            // them when data arrives.
            if (pinCount > 0) {
                drawMap(googleMap);
            }
        }
    }

    /**
     * Marker click listener for the map.
     * Routes marker click events to the enclosing {@link MapElement}.
     */
    private class MarkerClickListener implements
        GoogleMap.OnMarkerClickListener {
        final MapReadyCallback owner;

        /**
         * Creates a marker click listener for the given map owner.
         */
        MarkerClickListener(MapReadyCallback owner) {
            this.owner = owner;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            // The state is set before handling so rebuildMarkers does not auto-select the first
            // pin; returning true consumes the click, so the map's default marker handling does
            // not run.
            mapState = "MarkerSelected";
            MapElement.this.onMarkerClick(marker);
            return true;
        }
    }

    /**
     * Map click listener for the map.
     * Routes generic map clicks to the enclosing {@link MapElement}.
     */
    private class MapClickListener implements
        GoogleMap.OnMapClickListener {
        final MapReadyCallback owner;

        /**
         * Creates a map click listener for the given map owner.
         */
        MapClickListener(MapReadyCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onMapClick(LatLng latLng) {
            MapElement.this.onMapClick();
        }
    }

    /**
     * Camera move started listener.
     * Marks the map as moved and cancels pending auto searches.
     */
    private class CameraMoveListener implements
        GoogleMap.OnCameraMoveStartedListener {
        final MapReadyCallback owner;

        /**
         * Creates a camera move listener for the given map owner.
         */
        CameraMoveListener(MapReadyCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onCameraMoveStarted(int reason) {
            // Gestures and API animations count as user moves, and so do code-driven moves while
            // suppressCameraMove is set; other moves, such as the moveCamera calls in
            // fitCameraToMarkers, are ignored.
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
                || reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION
                || suppressCameraMove) {
                // Before createView the handler is null, so nothing changes.
                if (handler == null) {
                    return;
                }
                suppressCameraMove = false;
                mapState = "MapMoved";
                for (Object callback : pendingCallbacks) {
                    Runnable runnable = (Runnable) callback;
                    handler.removeCallbacks(runnable);
                }
                pendingCallbacks.clear();
            }
        }
    }

    /**
     * Camera idle listener.
     * Recalculates the visible radius when the camera stops moving
     * and decides whether to search the visible region.
     */
    private class CameraIdleListener implements
        GoogleMap.OnCameraIdleListener {
        final MapReadyCallback owner;
        final GoogleMap googleMap;

        /**
         * Creates a camera idle listener for the given owner and map.
         */
        CameraIdleListener(final MapReadyCallback owner,
                           GoogleMap googleMap) {
            this.owner = owner;
            this.googleMap = googleMap;
        }

        @Override
        public void onCameraIdle() {
            // Only a counted camera move leads to a region check; idles after fitting or
            // recentering end here.
            if (mapState != "MapMoved") {
                return;
            }
            VisibleRegion visibleRegion = googleMap.getProjection()
                .getVisibleRegion();
            // The visible bounds are stored on the layout under R.id.maplatlongBounds.
            owner.layout.setTag(
                R.id.maplatlongBounds,
                visibleRegion.latLngBounds);
            float radius = computeVisibleRadius(visibleRegion);
            if (outOfRangeElement != null
                && outOfRangeView != null) {
                // For example, a 150000 m radius against the 128000 default shows the out-of-range
                // view, and 100000 hides it.
                if (radius > maxZoomOutDistance) {
                    outOfRangeView.setVisibility(View.VISIBLE);
                } else {
                    outOfRangeView.setVisibility(View.INVISIBLE);
                }
            }
            // Without a redo-search element the fetch is automatic: a close enough view posts an
            // IdleRetryTask after autoSearchDelay, which a new move can still cancel, while a view
            // that is too wide clears the markers and selection.
            if (redoSearchElement == null) {
                if (handler == null) {
                    return;
                }
                if (radius < maxZoomOutDistance) {
                    IdleRetryTask task = new IdleRetryTask(this);
                    pendingCallbacks.add(task);
                    handler.postDelayed(task, autoSearchDelay);
                } else {
                    googleMap.clear();
                    clearSelection();
                }
            } else if (redoSearchView != null) {
                if (radius < maxZoomOutDistance) {
                    refreshRedoSearch();
                } else {
                    hideRedoSearch();
                }
            }
        }
    }

    /**
     * PageLoadTask — runnable that finalizes map data display
     * after new data has arrived.
     */
    private class PageLoadTask implements Runnable {

        @Override
        public void run() {
            // Runs on the UI thread after matching data arrives: it marks a page load, sets the
            // state to "DataChanged" and hides the redo-search overlay.
            element.putBoolean("isFirstTimePageLoad", true);
            mapState = "DataChanged";
            hideRedoSearch();
            // When pins exist, data from this element's own region fetch keeps the camera still,
            // and any other data refits it to the markers.
            if (!pinElements.isEmpty()) {
                if (fetchPending) {
                    needsFit = false;
                    fetchPending = false;
                } else {
                    needsFit = true;
                }
            }
            if (element.hasKey("withPreviousState")
                && element.getStringOrEmpty("withPreviousState").equalsIgnoreCase("true")) {
                Integer index = BaseComponent.lookupIntegerParameter(
                    getRoot().getName(), instanceId, "mapSelectedIndex");
                // Only a cached index above zero is restored.
                if (index != null && index.intValue() > 0) {
                    notifyMarkerSelected(index.toString());
                }
            }
            refreshView(element);
        }
    }

    /**
     * IdleRetryTask — runnable posted after the camera stops
     * to fetch data for the visible map region.
     */
    private class IdleRetryTask implements Runnable {
        final CameraIdleListener owner;

        IdleRetryTask(CameraIdleListener listener) {
            this.owner = listener;
        }

        @Override
        public void run() {
            // Sends the region fetch once the posted delay has passed without a new camera move.
            fetchMapRegionData();
        }
    }

    /**
     * Redraws only in the "Initialized", "DataChanged" or "MarkerSelected" states, using the
     * cached MapView or looking it up in the layout.
     */
    @Override
    public void render() {
        if (mapState.equalsIgnoreCase("Initialized")
            || mapState.equalsIgnoreCase("DataChanged")
            || mapState.equalsIgnoreCase("MarkerSelected")) {
            if (mapView != null) {
                registerMapCallback(mapView);
            } else {
                PercentFrameLayout holder =
                    (PercentFrameLayout) viewHolder.getView();
                if (holder != null) {
                    registerMapCallback(
                        (MapView) holder.findViewById(R.id.mapView));
                }
            }
        }
    }

    /**
     * Order matters here: handler and pendingCallbacks are set before the map callbacks can fire,
     * the MapView receives onCreate and onResume before getMapAsync, and needsFit is set so the
     * first drawing fits the markers.
     */
    @Override
    public View createView(CcmdActivity ccmdActivity, JsonData jsonData) {
        mapState = "Initialized";
        MapsInitializer.initialize(getActivity(),
            MapsInitializer.Renderer.LATEST,
            renderer -> logRendererVersion(renderer));
        PercentFrameLayout layout = new PercentFrameLayout(
            ccmdActivity, null);
        element = jsonData;
        viewHolder = new GestureViewHandler(layout, this);
        setActivity(ccmdActivity);
        handler = getActivity().getHandler();
        pendingCallbacks = new ArrayList();
        loadPinImages(ccmdActivity);
        LayoutInflater layoutInflater = ccmdActivity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.view_map, null);
        mapView = (MapView) view.findViewById(R.id.mapView);
        mapView.onCreate(null);
        mapView.onResume();
        needsFit = true;
        mapView.getMapAsync(new MapReadyCallback(layout));
        // The overlays are added after the map view, so the frame layout draws them on top of the
        // map.
        layout.addView(view);
        if (redoSearchElement != null) {
            redoSearchView = redoSearchElement.createView(
                ccmdActivity, jsonData);
            // The redo-search view starts GONE and is shown only after a camera move, while the
            // out-of-range view starts INVISIBLE and so keeps its place in the layout.
            redoSearchView.setVisibility(View.GONE);
            layout.addView(redoSearchView);
        }
        if (outOfRangeElement != null) {
            outOfRangeView = outOfRangeElement.createView(ccmdActivity, jsonData);
            outOfRangeView.setVisibility(View.INVISIBLE);
            layout.addView(outOfRangeView);
        }
        updateRecenterButton();
        // A restored index above zero is drawn as selected without firing a CLICK event again.
        if (jsonData.hasKey("withPreviousState")
            && jsonData.getStringOrEmpty("withPreviousState").equalsIgnoreCase("true")) {
            Integer index = BaseComponent.lookupIntegerParameter(getRoot().getName(),
                instanceId, "mapSelectedIndex");
            if (index != null && index.intValue() > 0) {
                selectedMarkerIndex = index;
            }
        }
        refreshView(jsonData);
        if (pinElement != null) {
            pinView = createPinView(new JsonData(pinElement.getOriginalParameters().toString()));
        }
        return viewHolder.getView();
    }

    @Override
    public JsonData getEventAction(String action) {
        String type = action.toUpperCase();
        switch (type) {
            case "MAP":
                return mapActionsElement;
            default:
                break;
        }
        return super.getEventAction(action);
    }

    @Override
    public List getActionList(String action) {
        String type = action.toUpperCase();
        switch (type) {
            case "MAP":
                return mapActions;
            default:
                break;
        }
        return super.getActionList(action);
    }

    @Override
    public boolean hasActions() {
        if (mapActions.size() > 0 || mapActionsElement != null) {
            return true;
        }
        return super.hasActions();
    }

    /**
     * An array under "mapActions" replaces the list, while an object is kept as the single action
     * element.
     */
    @Override
    protected void loadActionLists(JsonData element) {
        super.loadActionLists(element);
        if (mapActions != null) {
            mapActions.clear();
        }
        if (element.hasKey("mapActions")) {
            if (element.isArray("mapActions")) {
                mapActions = element.getDataList("mapActions");
            } else {
                mapActionsElement = element.getData("mapActions");
            }
        }
    }

    @Override
    public boolean matchesLoadTrigger(String fullId) {
        boolean matched = super.matchesLoadTrigger(fullId);
        String[] parts = fullId.split("\\.");
        JsonData parameters = getParameters();
        if (!TextUtils.isEmpty(parameters.getStringOrEmpty("pinElement"))
            && getParameters().getStringOrEmpty("pinElement").contains(parts[0])) {
            return true;
        }
        if (!TextUtils.isEmpty(getParameters().getStringOrEmpty("selectedPinElement"))
            && getParameters().getStringOrEmpty("selectedPinElement").contains(parts[0])) {
            return true;
        }
        return matched;
    }

    @Override
    public void updateValueKey() {
        super.updateValueKey();
        if (isBound()) {
            baseKey = ViewUtils2.applyIndexMap(
                getGroupName(), getFullId());
            latitudeKey = ViewUtils2.applyIndexMap(getGroupName(),
                latitudeBinding);
            longitudeKey = ViewUtils2.applyIndexMap(
                getGroupName(), longitudeBinding);
        } else {
            baseKey = getFullId();
            latitudeKey = latitudeBinding;
            longitudeKey = longitudeBinding;
        }
        // An empty key leaves the previous coordinate value in place.
        if (!TextUtils.isEmpty(latitudeKey)) {
            latitudeValue = DataStore.getInstance()
                .getString(latitudeKey);
        }
        if (!TextUtils.isEmpty(longitudeKey)) {
            longitudeValue = DataStore.getInstance()
                .getString(longitudeKey);
        }
        // The component value is the pin count; an empty value sets it to 0, and a non-numeric
        // value is logged and leaves the previous count.
        String pinCount = value;
        if (!TextUtils.isEmpty(pinCount)) {
            try {
                this.pinCount = Integer.parseInt(pinCount);
            } catch (NumberFormatException e) {
                AppLog.error(TAG,
                    "NumberFormatException : " + e.getMessage());
            }
        } else {
            this.pinCount = 0;
        }
    }

    @Override
    public void onPageLoaded(String full_id) {
        if (getViewHolder() == null) {
            return;
        }
        if (isSelectedFor(full_id)) {
            mapState = "MarkerSelected";
            render();
        }
    }

    @Override
    public void onPageError(String error) {
        if (getViewHolder() == null) {
            return;
        }
        enableMyLocation();
        if (matchesLoadTrigger(error) && getActivity() != null) {
            getActivity().runOnUiThread(new PageLoadTask());
        }
    }

    @Override
    public boolean isSelectedFor(String id) {
        StringBuilder builder = new StringBuilder();
        builder.append(getFullId());
        builder.append("[selected]");
        if (!builder.toString().contains(id)) {
            return false;
        }
        int index = getSelectedIndex();
        // A missing selection still counts after a map tap, since that tap cleared the stored
        // value.
        if (index < 0 && mapState != "MapClicked") {
            return false;
        }
        if (selectedMarkerIndex == getSelectedIndex()) {
            return false;
        }
        BaseComponent.putCachedParameter(getRoot().getName(),
            instanceId, "mapSelectedIndex", "" + index);
        return true;
    }

    @Override
    public void unbindView() {
        try {
            if (mapView == null || getActivity().isFinishing()
                || viewHolder == null
                || viewHolder.getView() == null) {
                return;
            }
            PercentFrameLayout layout = (PercentFrameLayout) viewHolder.getView();
            if (layout != null) {
                mapView.onPause();
                mapView.onDestroy();
                layout.removeView((View) mapView.getParent());
                mapView = null;
            }
            markerPositions.clear();
            pinElements.clear();
            pinViews.clear();
            pinView = null;
            selectedPinView = null;
            selectedMarkerIndex = -1;
            needsFit = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Resets the marker lists, pin views and selection and sets needsFit, without touching markers
     * already on the map; the idle listener calls googleMap.clear first.
     */
    public void clearSelection() {
        markerPositions.clear();
        pinElements.clear();
        pinViews.clear();
        pinView = null;
        selectedPinView = null;
        selectedMarkerIndex = -1;
        needsFit = true;
    }
}
