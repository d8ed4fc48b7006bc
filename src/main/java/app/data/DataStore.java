/*
 * Keeps the app's named JSON containers in one process-wide store: a static memory cache sits in
 * front of preference storage, and each key's scope decides whether a put is also written to
 * preferences, tracked as page data, or mirrored into the session map. Reads take a dotted path,
 * resolve the container by its first segment, and load it from memory or preferences on a miss.
 * Each non-null put of a non-internal container sends a local DATA_CHANGED broadcast carrying the
 * container name, or queues that name until broadcasting is resumed. init(Context) must run before
 * other calls that need the context; it resets the cache and refreshes the SystemData launch,
 * battery and version fields.
 */
package app.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.action.ViewUtils2;
import app.auth.PrefsHelper;
import app.broadcast.BroadcastHelper;
import app.crypto.AppLog;
import app.location2.CoreLocationManager;
import app.tracking.TrackingPermission;
import bridge.ModuleLoader;
import com.quaridor.ccmd.data.tools.AppDataLoader;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.quaridor.ccmd.ui.AppInfo;
import com.quaridor.ccmd.util.version.VersionInfo;
import com.quaridor.frn.android.R;
import com.melvero.common.event.EventManager;
import com.melvero.common.event.EventTask;
import com.melvero.common.module.IPermissionModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class DataStore {
    private static final String TAG = "v";

    /**
     * Static, so every reference to the store shares one cache; keys are container names such as
     * "SystemData", and values are JsonData or null.
     */
    private static Map memoryCache = new HashMap();
    /**
     * Copy of values put with the "session" scope, cleared only per key by remove().
     */
    private static Map sessionCache = new HashMap();

    private Context context;
    private PrefsHelper prefsHelper;
    /**
     * Names of containers put with the "page" scope; removeAllKeys() drops these from memory.
     */
    private static HashSet pageKeys = new HashSet();

    /**
     * Makes sure updateLoggedInCount adds at most one logged-in launch between init calls.
     */
    private boolean loggedInCounted = false;
    private boolean versionLaunchCounted = false;
    /**
     * Scope first recorded for each key ("persist", "secure", "page", "session" or "no"); later
     * puts never overwrite it, and remove() chooses what to delete from it.
     */
    private static Map keyScopes = new HashMap();

    /**
     * Starts false, so every change notification is queued until resumeBroadcast() is first
     * called.
     */
    private boolean broadcastEnabled = false;
    /**
     * Container names whose notifications are waiting; popped newest first on resume, and a name
     * changed twice is sent twice.
     */
    private Stack pendingKeys = new Stack();

    /**
     * A null value is cached, so getData returns null without reading preferences, but no
     * broadcast is sent for it.
     */
    private void putInMemory(String key, JsonData val) {
        memoryCache.put(key, val);
        if (val != null)
            broadcastOrQueue(context, key);
    }

    /**
     * Both "persist" and "secure" puts go through PrefsHelper.setString; a null value is passed on
     * as a null string.
     */
    private void persistToPrefs(String key, JsonData val) {
        String v = val != null ? val.toString() : null;
        getPrefsHelper(this.context).setString(key, v);
    }

    // Internal containers are never announced; others are queued while broadcasting is paused
    private void broadcastOrQueue(Context context, String key) {
        if (key.contains("Internal_"))
            return;

        if (key.equalsIgnoreCase("Internal_LocalMessageState")) {
            return;
        }

        // Each notification carries only the container name, so receivers must read the new value
        // back with getData.
        if (broadcastEnabled) {
            Intent i = new Intent("com.quaridor.ccmd.data.action.DATA_CHANGED");
            i.putExtra("dataContainer", key);
            BroadcastHelper.getManager(context).sendBroadcast(i);
        }
        else {
            pendingKeys.push(key);
        }
    }

    /**
     * Sets SettingsData.isCoreVersion to true when the stored versionInfo.coreVersion differs from
     * the one built from the bundled assets. It does nothing if SettingsData or its versionInfo is
     * missing.
     */
    private void syncCoreVersion() {
        if (DataStore.getInstance().getData("SettingsData") != null && DataStore.getInstance().getData("SettingsData").getData("versionInfo") != null) {
            String localVersion = DataStore.getInstance().getData("SettingsData").getData("versionInfo").getStringOrEmpty("coreVersion");
            String assetVersion = ContentStringUtils.buildAppInfo(context).getStringOrEmpty("coreVersion");
            JsonData systemData = DataStore.getInstance().getData("SettingsData");
            systemData.putBoolean("isCoreVersion", !localVersion.equals(assetVersion));
            DataStore.getInstance().put("SettingsData", systemData, "persist");
        }
    }

    /**
     * Mutates the given SystemData in place; the caller persists it. For example, stored counts of
     * 4 and 2 on the same version become 5, and 3 when ViewUtils2.isConfigured() is true and this
     * instance has not yet counted one.
     */
    private void updateLaunchCounts(JsonData system) {
        int count = system.getIntOrDefault("appLaunchCountPerVersion", 0);
        int loggedInCount = system.getIntOrDefault("loggedInAppLaunchCountPerVersion", 0);
        VersionInfo lastVersionInfo = new VersionInfo(system.getStringOrDefault("appVersion", "1.0.0"));
        String currentVersion = context.getString(R.string.version_name_string);

        // Both per-version counters restart at 1 when the version check succeeds
        if (lastVersionInfo.isOlderThan(currentVersion)) {
            count = 1;
            loggedInCount = 1;
        } else {
            count += 1;

            // The versionLaunchCounted guard keeps repeated calls after one init from adding more
            // than one logged-in launch.
            if (ViewUtils2.isConfigured() && !this.versionLaunchCounted) {
                this.versionLaunchCounted = true;
                loggedInCount += 1;
            }
        }

        system.putInt("appLaunchCountPerVersion", count);
        system.putInt("loggedInAppLaunchCountPerVersion", loggedInCount);
        system.putString("appVersion", currentVersion);
    }

    /**
     * Collects the doomed keys into a separate set first, because remove() mutates memoryCache and
     * would break a stream still walking its keySet. Because remove() is used, persisted copies of
     * those keys are deleted too.
     */
    private void removeKeysExcept(Set keep) {
        Set remove  = (Set) this.memoryCache.keySet()
            .stream()
            .filter(key -> notInSet(keep, (String)key))
            .collect(Collectors.toSet());

        remove.forEach((Consumer<String>) this::remove);
    }

    /**
     * The instance comes from the holder class, whose static initialiser runs once on first access
     * under the JVM's class-initialisation locking.
     */
    public static DataStore getInstance()
    {
        return DataStore.Holder.INSTANCE;
    }

    /**
     * Seeds AppLaunchActionsData from the bundled asset only when the asset exists and nothing
     * non-empty is stored yet, so stored actions are never overwritten.
     */
    private void loadDefaultLaunchActions(Context context) {
        if (!AppDataLoader.helper.assetExists(context, "Default_App_Launch_Actions.json")) {
            return;
        }

        JsonData current = this.loadFromPrefs("AppLaunchActionsData");

        if (current == null || current.isEmpty()) {
            JsonData defaultActions = new JsonData(ContentStringUtils.readAssetFile("Default_App_Launch_Actions.json", this.context));

            if (!defaultActions.isEmpty()) {
                this.put("AppLaunchActionsData", defaultActions, "persist");
            }
        }
    }

    /**
     * A missing SystemData gets the fixed device fields once; osVersion and the launch counts are
     * refreshed on every init.
     */
    private void initSystemData() {
        JsonData system = this.getData("SystemData");

        if (system == null) {
            system = new JsonData("{}");
            system.putString("os", "android");
            system.putString("deviceModel", Build.MODEL);
            system.putString("appName", AppInfo.getAppLabel(context));
        }

        system.putString("osVersion", Build.VERSION.RELEASE);

        this.updateLaunchCounts(system);

        this.put("SystemData", system, "persist");

        // Registers a task for the "OnModulesInit" event; when it fires, each module returned by
        // ModuleLoader receives this context through updateDataOnStart.
        EventManager.addEventTask("OnModulesInit", (EventTask)(new DataStore.ModuleUpdateTask(this.context)));
    }

    private static boolean notInSet(Set keep, String key) { return !keep.contains(key); }

    /**
     * Writes to memory first, which broadcasts or queues the change, and then applies the scope.
     * Any other scope string, such as "no", leaves the value in memory only.
     */
    public void put(String key, JsonData val, String persistType) {
        // Only the first scope sticks: a later put under another scope still follows the new
        // persistType here, but remove() and putKeepingScope go by the first.
        if (!keyScopes.containsKey(key)) {
            keyScopes.put(key, persistType);
        }

        putInMemory(key, val);

        switch (persistType) {
            case "persist":
            case "secure":
                persistToPrefs(key, val);
                break;
            case "page":
                pageKeys.add(key);
                break;
            case "session":
                sessionCache.put(key, val);
                break;
        }
    }

    /**
     * Memory-only write with no broadcast or queueing, unlike put.
     */
    public void putTransient(String key, JsonData val) {
        if (!keyScopes.containsKey(key)) {
            keyScopes.put(key, "no");
        }
        memoryCache.put(key, val);
    }

    /**
     * Page-scoped and "no"-scoped keys exist only in memory, so removing them from the cache is
     * enough.
     */
    public void remove(String key) {
        memoryCache.remove(key);

        if (keyScopes.containsKey(key)) {
            switch ((String) keyScopes.get(key)) {
                case "session":
                    sessionCache.remove(key);
                    break;
                case "secure":
                case "persist":
                    this.removePrefs(key);
                    break;
            }
        }
    }

    /**
     * Takes a dotted path, so "UserData.name" changes the scope of "UserData". The container's
     * current value is replaced by null.
     */
    public void setScope(String key, String newScope) {
        if (key == null || key.isEmpty())
            return;

        if (key.contains("."))
            key = key.substring(0, key.indexOf("."));

        // putInMemory skips the notification for a null value, so the explicit broadcastOrQueue
        // below is what tells listeners about the change.
        put(key, null, newScope);
        broadcastOrQueue(context, key);
    }

    /**
     * Deletes from the default SharedPreferences and commits synchronously before returning.
     */
    public void removePrefs(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(key);
        editor.commit();
    }

    public void removeSystemField(String key) {
        JsonData system = this.getData("SystemData");

        if (system != null) {
            system.remove(key);
            this.put("SystemData", system, "persist");
        }
    }

    public void pauseBroadcast() {
        broadcastEnabled = false;
    }

    /**
     * broadcastEnabled is set before draining, so each popped name is sent rather than pushed back
     * onto the stack.
     */
    public void resumeBroadcast() {
        broadcastEnabled = true;
        while (!pendingKeys.isEmpty()) {
            broadcastOrQueue(context, (String)pendingKeys.pop());
        }
    }

    /**
     * Increments totalAppLaunchCount and records the install time, then persists SystemData.
     */
    public void updateLaunchStats()
    {
        JsonData system = getData("SystemData");
        if (system == null)
        {
            system = new JsonData();
        }

        String s = system.getStringOrEmpty("totalAppLaunchCount");

        // The counter is written with putInt but read back as a string, so it relies on
        // getStringOrEmpty returning the number's text; "7" becomes 8, and an empty value starts
        // from 0.
        int value = TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s);
        value += 1;
        system.putInt("totalAppLaunchCount", value);

        try
        {
            // firstInstallTime is epoch milliseconds, which SimpleDateFormat formats as a Number
            // in the device's default time zone.
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .firstInstallTime;
            system.putString("appInstallDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(installed));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            AppLog.error(TAG, "Package Not Fond Exception : " + e.getMessage());
        }

        put("SystemData", system, "persist");
    }

    /**
     * Records optimizationLevel from two flags: battery-optimization exemption and background
     * restriction.
     */
    public void updateBatteryState() {
        JsonData system = this.getData("SystemData");
        if (system == null)
        {
            system = new JsonData();
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isBatteryOptimized = pm.isIgnoringBatteryOptimizations(context.getPackageName());

        boolean isBackgroundRestricted = false;
        // Below Android S the restriction flag stays false, so only "unrestricted" or
        // "batteryOptimized" can result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            isBackgroundRestricted = am.isBackgroundRestricted();
        }

        // Mapping as coded: exempt and restricted gives "backgroundRestricted", exempt only gives
        // "unrestricted", not exempt but restricted gives "restricted", and neither gives
        // "batteryOptimized".
        String restrictionLevel = "";
        if (isBatteryOptimized) {
            if (isBackgroundRestricted)
                restrictionLevel = "backgroundRestricted";
            else
                restrictionLevel = "unrestricted";
        } else {
            if (isBackgroundRestricted)
                restrictionLevel = "restricted";
            else
                restrictionLevel = "batteryOptimized";
        }

        system.putString("optimizationLevel", restrictionLevel);

        put("SystemData", system, "persist");
    }

    /**
     * This method and the two below share one pattern: read SystemData (or start an empty one),
     * set one field, and put the whole container back with the "persist" scope.
     */
    public void putSystemString(String key, String val) {
        JsonData system = getData("SystemData");

        if (system == null) {
            system = new JsonData();
        }

        system.putString(key, val);
        this.put("SystemData", system, "persist");
    }

    public void putSystemData(String key, JsonData val) {
        JsonData system = getData("SystemData");

        if (system == null) {
            system = new JsonData();
        }

        system.putData(key, val);
        this.put("SystemData", system, "persist");
    }


    public void putSystemBoolean(String key, boolean val) {
        JsonData system = getData("SystemData");

        if (system == null) {
            system = new JsonData();
        }

        system.putBoolean(key, val);
        this.put("SystemData", system, "persist");
    }

    /**
     * Removes every cached container not named here, including its persisted copy for persist or
     * secure scopes.
     */
    public void clearTransientData() {
        HashSet keep = new HashSet(Arrays.asList(
                "ConfigData",
                "ApiAccessTokenContainer",
                "CurrentLocation",
                "InstallData",
                "Internal_InstallData",
                "Internal_SessionData",
                "NotificationData",
                "RetailerRulesData",
                "SettingsData",
                "SystemData",
                "AppLaunchActionsData",
                "OneTimeContentData",
                "ContentRepoData",
                "FirebaseConfigData",
                "AppApiErrorSuppressionData"
        ));

        removeKeysExcept(keep);
    }
    
    /**
     * Same as clearTransientData, but also keeps the branch and deep-link containers.
     */
    public void clearLoggedOutData() {
        HashSet keep = new HashSet(Arrays.asList(
                "ConfigData",
                "ApiAccessTokenContainer",
                "CurrentLocation",
                "InstallData",
                "Internal_InstallData",
                "Internal_SessionData",
                "NotificationData",
                "RetailerRulesData",
                "SettingsData",
                "SystemData",
                "AppLaunchActionsData",
                "OneTimeContentData",
                "ContentRepoData",
                "Internal_BranchReferringParamData",
                "AppApiErrorSuppressionData",
                "FirebaseConfigData",
                "Internal_DeferredDeepLinkData",
                "DeepLinkData",
                "BranchParamData"
        ));

        removeKeysExcept(keep);
    }

    /**
     * Page keys have no stored copy, so this only drops them from the cache.
     */
    public void removeAllKeys() {
        Iterator keyvals = pageKeys.iterator();

        while (keyvals.hasNext()) {
            String key = (String)keyvals.next();
            this.remove(key);
        }
    }

    /**
     * Deferred work queued by initSystemData, so modules refresh their data only after the
     * module-init event.
     */
    private static class ModuleUpdateTask
            implements EventTask {

        private Context context;

        public ModuleUpdateTask(Context context) {
            this.context = context;
        }

        private void updateModule(final IPermissionModule module)
        {
            module.updateDataOnStart(this.context);
        }

        @Override
        public void onEvent() {
            List<IPermissionModule> entityModules = ModuleLoader.Companion.getModules();
            entityModules.forEach(this::updateModule);
        }
    }

    /**
     * Builds a filtered copy of a list container and stores it under a new key. It returns false
     * when itemsKey, keyRoot or idKey is empty, the container is missing, or nothing is selected.
     */
    public boolean updateSelectedItems(String keyRoot, String itemsKey, String idKey, ArrayList selectedItems) {
        if (TextUtils.isEmpty(itemsKey))
            return false;

        // With itemsKey "StoreData.stores" and keyRoot "Selected", the container read is
        // "StoreData" and the result is stored as "SelectedStoreData".
        String key = itemsKey.split("\\.")[0];

        JsonData dd = getData(key);
        if (dd == null || TextUtils.isEmpty(keyRoot) || TextUtils.isEmpty(idKey) || selectedItems.size() == 0)
            return false;

        List modData = new ArrayList<>();
        List source;
        source = dd.getDataList(itemsKey);
        // Indexes items by their idKey value upper-cased, so selections match regardless of case;
        // if two items share an id, the later one wins.
        Map items = new HashMap<String, JsonData>();
        for (JsonData item : (List<JsonData>) source) {
            items.put(item.getString(idKey).toUpperCase(), item);
        }


        if (selectedItems.size() > 0 && source.size() > 0) {
            for (Object selected : selectedItems) {
                String id = ((String)selected).toUpperCase();
                if (items.containsKey(id)) {
                    modData.add(items.get(id));
                }
                else {
                    // A selection with no matching item still gets an entry: a blank one for an
                    // empty string, otherwise one whose id and name are the selected text. The
                    // output keeps the order of selectedItems.
                    if (((String)selected).equalsIgnoreCase("")) {
                        JsonData jd = new JsonData();
                        jd.putString("id", "");
                        jd.putString("image", "");
                        jd.putString("name", "");
                        modData.add(jd);
                    }
                    else {
                        JsonData jd = new JsonData();
                        jd.putString("id", (String)selected);
                        jd.putString("image", "");
                        jd.putString("name", (String)selected);
                        modData.add(jd);
                    }
                }
            }
        }

        String newKey = keyRoot + key;
        // Copying through toString leaves the source container untouched; the copy is memory-only
        // because "no" matches no branch in put.
        JsonData jd = new JsonData(dd.toString());
        jd.putDataList(itemsKey, modData);
        put(newKey, jd, "no");

        return true;
    }

    // Looks in memory, then plain preferences, then secure storage, remembering the scope found
    public JsonData getData(String key) {
        if (memoryCache.containsKey(key))
            return (JsonData) memoryCache.get(key);

        JsonData val = loadFromPrefs(key);

        if (!keyScopes.containsKey(key) && val != null)
            keyScopes.put(key, "persist");

        if (val == null)
            val = loadPrefsData(key);

        if (!keyScopes.containsKey(key) && val != null)
            keyScopes.put(key, "secure");

        if (val != null) {
            memoryCache.put(key, val);
            return val;
        }

        return null;
    }

    public Map getMemoryCache() {
        return memoryCache;
    }

    /**
     * Returns "" rather than null for an empty key, a missing container or a missing session
     * entry.
     */
    public String getString(String key) {
        if (android.text.TextUtils.isEmpty(key))
            return "";

        if (key.contains("${selected}")) {
            key = MessageRegistry.getInstance().substituteSelected(key);
        }

        String firstKey = key.split("\\.")[0];

        // Any root starting with "SessionData" is answered from Internal_SessionData;
        // "SessionData.token" looks up entry "token", honouring its expiry.
        if (firstKey.startsWith("SessionData")) {
            String subKey = key.substring(key.indexOf(".") + 1);
            return getSessionValue(subKey);
        }
        else {
            JsonData data = getData(firstKey);

            if (data != null) {
                // The full dotted path, root included, is passed to JsonData.getString, whereas
                // getList strips the root first.
                return data.getString(key);
            }
            else {
                return "";
            }
        }
    }

    public List getList(String key) {
        List outList = new ArrayList<>();

        if (android.text.TextUtils.isEmpty(key))
            return outList;

        if (key.contains("${selected}")) {
            key = MessageRegistry.getInstance().substituteSelected(key);
        }

        String firstKey = key.split("\\.")[0];
        JsonData data = getData(firstKey);

        if (data != null) {
            // Removes every occurrence of "root." from the path before the lookup, so "Cart.items"
            // reads list "items" of container "Cart".
            return data.getDataList(key.replace(firstKey + ".", ""));
        }
        else {
            return outList;
        }
    }
    /**
     * "location" gives the text form of whatever CoreLocationManager returns; "isPrecise" and
     * "isAppTrackingAllowed" give "1" or "0"; any other key gives "".
     */
    public String getPermissionFlag(String key) {
        String result = "";
        if (key.equals("location")) {
            result = result + CoreLocationManager.getLocation(context);
        }
        else if (key.equals("isPrecise")) {
            if (CoreLocationManager.isLocationPrecise(context)) {
                result = "1";
            }
            else {
                result = "0";
            }
        }
        else if (key.equals("isAppTrackingAllowed")) {
            if (TrackingPermission.isTrackingAllowed(context)) {
                result = "1";
            } else {
                result = "0";
            }
        }

        return result;
    }

    /**
     * Reads raw text from the default SharedPreferences; a null preference string is still wrapped
     * in JsonData.
     */
    public JsonData loadFromPrefs(String key) {
        if (memoryCache.containsKey(key))
            return (JsonData) memoryCache.get(key);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        JsonData data = new JsonData(prefs.getString(key, null));

        // Whether a missing preference gives null here rests on JsonData.toString() returning
        // null; any non-null result is cached.
        if (data.toString() != null) {
            memoryCache.put(key, data);
            return data;
        }

        return null;
    }

    /**
     * With a null argument it falls back to the cached ContentRepoData; it returns an empty
     * JsonData, never null, when no projectData exists.
     */
    public JsonData getProjectData(JsonData data) {
        JsonData retVal = new JsonData();
        JsonData repo = data;

        if (repo == null) {
            repo = getData("ContentRepoData");
        }

        if (repo != null && repo.hasKey("projectData")){
            retVal = repo.getData("projectData");
        }

        return  retVal;
    }

    /**
     * Same as loadFromPrefs but reads through PrefsHelper.getValue with an empty-string default,
     * which is where persistToPrefs writes.
     */
    public JsonData loadPrefsData(String key) {
        if (memoryCache.containsKey(key))
            return (JsonData) memoryCache.get(key);

        JsonData data = new JsonData(getPrefsHelper(this.context).getValue(key, ""));
        if (data.toString() != null) {
            memoryCache.put(key, data);
            return data;
        }

        return null;
    }

    /**
     * Built lazily from the first context passed; later calls return that helper whatever context
     * they pass.
     */
    public PrefsHelper getPrefsHelper(Context context) {
        if (this.prefsHelper == null)
            this.prefsHelper = new PrefsHelper(context);
        return this.prefsHelper;
    }


    /**
     * Drops every expired entry of Internal_SessionData (as getSessionValue does for one key), so
     * a resumed screen sees only live session values.
     */
    public void refreshSession() {
        JsonData session = getData("Internal_SessionData");
        if (session == null || session.isEmpty()) {
            return;
        }
        Iterator<String> keys = session.keys();
        List<String> expired = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            JsonData entry = session.getData(key);
            if (entry != null && isExpired(entry)) {
                expired.add(key);
            }
        }
        // Keys are collected before any removal so the session's key iterator is not walked while
        // the container changes. The pruned container is stored in memory only, since "no" skips
        // persistence.
        if (!expired.isEmpty()) {
            for (String key : expired) {
                session.remove(key);
            }
            put("Internal_SessionData", session, "no");
        }
    }

    /**
     * Session entries are objects holding "value" and an optional "expiry"; an expired entry is
     * deleted on read and treated as absent.
     */
    public String getSessionValue(String key){
        JsonData session = DataStore.getInstance().getData("Internal_SessionData");
        if (session == null){
            return "";
        }
        JsonData newData = session.getData(key);

        if (newData == null){
            return "";
        }

        boolean isExpired = DataStore.getInstance().isExpired(newData);

        if (isExpired){
            session.remove(key);
            DataStore.getInstance().put("Internal_SessionData", session, "no");
            return "";
        }

        return newData.getStringOrEmpty("value");
    }

    /**
     * When SystemData is cached, "now" is written onto that same cached object without put, so
     * there is no broadcast or persistence.
     */
    public JsonData getSystemDataWithNow() {
        JsonData data = this.getData("SystemData");

        if (data == null) {
            data = new JsonData();
        }

        data.putString("now", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return data;
    }

    /**
     * Adds at most one launch to loggedInAppLaunchCount between init calls, and only when
     * ViewUtils2.isConfigured() is true; the count is rewritten even when unchanged.
     */
    public void updateLoggedInCount() {
        JsonData systemData = getData("SystemData");
        if (systemData == null)
        {
            systemData = new JsonData();
        }

        String s = systemData.getStringOrEmpty("loggedInAppLaunchCount");

        int value = TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s);

        if (ViewUtils2.isConfigured() && !this.loggedInCounted) {
            value += 1;
            this.loggedInCounted = true;
        }

        systemData.putInt("loggedInAppLaunchCount", value);
        put("SystemData", systemData, "persist");
    }

    /**
     * Must run before the other methods, since most of them use the context. Clearing memoryCache
     * forces every container to be reloaded from preferences.
     */
    public void init(Context context) {
        this.context = context;
        this.memoryCache.clear();
        this.loggedInCounted = false;
        this.versionLaunchCounted = false;
        // initSystemData runs first so the later SystemData updates find the container, including
        // its launch counts.
        this.initSystemData();
        this.updateLaunchStats();
        this.updateLoggedInCount();
        this.loadDefaultLaunchActions(context);
        this.updateBatteryState();
        this.syncCoreVersion();
        // Notifications queued by the puts above are discarded, so init itself never triggers
        // listeners on resume.
        this.pendingKeys.clear();
    }

    /**
     * "expiry" is epoch milliseconds as text: with expiry "1000", any current time at or after
     * that instant counts as expired. Null data or an empty expiry never expires.
     */
    public boolean isExpired(JsonData data) {
        if (TextUtils.isEmpty(data != null?data.getStringOrEmpty("expiry"):"")) {
            return false;
        }

        return (new Date()).getTime() >= Long.parseLong(data.getStringOrEmpty("expiry"));
    }

    /**
     * Re-puts under the scope first recorded for the key, or memory-only when none is recorded.
     */
    public void putKeepingScope(String key, JsonData val) {
        String scope = keyScopes.containsKey(key)? (String)keyScopes.get(key): "no";
        put(key, val, scope);
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance() call and has no context until
     * init runs.
     */
    private static final class Holder {
        public static final DataStore INSTANCE;

        static {
            DataStore instance = new DataStore();
            INSTANCE = instance;
        }
    }
}
