/*
 * Keeps a persisted "FirebaseConfigData" JSON snapshot in DataStore in step with Firebase Remote
 * Config. initialize seeds the snapshot, then builds one task chain: apply settings, set defaults,
 * fetch, activate, and save the values. getInitTask exposes that chain. needForceUpdate compares
 * the remote minAppVersion with the running version.
 */
package app.update

import app.data.DataStore
import app.data.JsonData
import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.frn.android.R
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.TimeUnit

object RemoteConfigSync {
    private val storage: DataStore
        get() = DataStore.getInstance()

    /**
     * Calling getInitTask before initialize throws, because this lateinit is still unset.
     */
    private lateinit var sInitTask: Task<*>

    @JvmStatic
    fun getInitTask(): Task<*> = sInitTask

    /**
     * The resource is read again on every access and converted from hours to seconds; for example,
     * 12 hours gives 43200 seconds.
     */
    private val fetchIntervalSeconds: Long
        get() {
            val intervalInHours = CcmdApplication.getInstance()!!.resources
                .getInteger(R.integer.firebase_remote_minimum_fetch_interval_in_hours)
            return TimeUnit.HOURS.toSeconds(intervalInHours.toLong())
        }

    private val remoteConfig: FirebaseRemoteConfig
        get() = FirebaseRemoteConfig.getInstance()

    /**
     * Each access reads DataStore again, so the snapshot is never cached here.
     */
    private val configData: JsonData?
        get() {
            return storage.getData(FIREBASE_CONFIG_DATA)
        }

    fun initialize() {
        // Later calls return here, so the chain is built only once.
        if (::sInitTask.isInitialized) {
            return
        }

        // This makes sure a snapshot exists, so the !! uses that follow can succeed.
        if (configData == null) {
            storage.put(FIREBASE_CONFIG_DATA, JsonData("{}"), "persist")
        }

        val currentVersion = AppVersions.current()

        // Seeding happens only when the value is empty. It falls back to "0.0.0" when the current
        // version is unknown.
        if (configData!!.getStringOrEmpty("minAppVersion").isEmpty()) {
            configData!!.apply {
                putString(
                    "minAppVersion",
                    (currentVersion
                        ?: AppVersion(listOf(0, 0, 0))).toString()
                )
                putBoolean("needForceUpdate", false)
            }
        }

        // continueWithTask runs each step once the one before it completes, whether it succeeded
        // or failed. A failed fetch still leads to activate and save.
        sInitTask = remoteConfig
            .setConfigSettingsAsync(
                FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(fetchIntervalSeconds)
                    .build()
            )
            .continueWithTask { previous -> updateMinAppVersion(currentVersion, previous) }
            .continueWithTask { fetchConfig(it) }
            .continueWithTask { activateConfig(it) }
            .continueWith { saveConfigData(it) }
    }

    /**
     * Makes the current version the default minAppVersion. The previous task's result is ignored.
     */
    private fun updateMinAppVersion(currentVersion: AppVersion?, previous: Task<*>): Task<*> {
        return remoteConfig.setDefaultsAsync(
            mapOf<String, Any?>("minAppVersion" to currentVersion)
        )
    }

    private fun fetchConfig(previous: Task<*>): Task<*> {
        return remoteConfig.fetch(fetchIntervalSeconds)
    }

    private fun activateConfig(previous: Task<*>): Task<*> {
        return remoteConfig.activate()
    }

    private fun saveConfigData(previous: Task<*>) {
        // Every active key is copied into the snapshot as a string. The force flag is then
        // recomputed and the snapshot persisted.
        remoteConfig.getAll().forEach { (key, value) ->
            configData!!.putString(key, value.asString())
        }

        configData!!.putBoolean("needForceUpdate", needForceUpdate())
        storage.put(FIREBASE_CONFIG_DATA, configData!!, "persist")
    }

    @JvmStatic
    fun needForceUpdate(): Boolean {
        val remoteMinAppVersion = remoteConfig.getString("minAppVersion")
        val parsedRemoteMinAppVersion = AppVersions.parse(remoteMinAppVersion)
        val currentVersion = AppVersions.current()

        // Returns false if either version fails to parse. For example, remote 2.1.0 against
        // current 2.0.5 gives a first nonzero difference of 1, so the result is true.
        return parsedRemoteMinAppVersion != null && currentVersion != null &&
               parsedRemoteMinAppVersion > currentVersion
    }

    /**
     * DataStore key under which the snapshot is stored.
     */
    private val FIREBASE_CONFIG_DATA = "FirebaseConfigData"
}
