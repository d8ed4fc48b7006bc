/*
 * Loads environment configurations from a bundled XML asset, selects one active configuration and
 * keeps it persisted in DataStore under "ConfigData". init must run first: it stores the context,
 * creates the lateinit maps and calls persistConfigData, which groups the XML entries per
 * environment on top of a "common" group and stores the active one after resolving "|~"
 * expressions. loadConfigFromJson later takes page data, or project data when none is given, and
 * folds each page's Settings into the stored data. It then writes the result back into the active
 * entry, persists it and fires per-page availability and update events. All state sits in
 * companion fields shared by every call.
 */
package app.data

import android.annotation.SuppressLint
import android.content.Context
import android.preference.PreferenceManager
import app.action.ViewUtils2
import app.config.ConfigListener
import app.crypto.AppLog
import app.io.StreamWrapper
import app.text.StringDecoder
import com.quaridor.ccmd.data.tools.AppDataLoader
import com.quaridor.ccmd.data.tools.ContentStringUtils
import com.melvero.common.event.EventManager
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

abstract class ConfigManager {

    companion object {
        private const val selectedConfigIdKey =
            "DpcServerConfigurationController.selectedConfigId"

        /**
         * Keyed by each group's "configName" value, not by the XML group name, so two groups with
         * the same configName leave only the later one.
         */
        private lateinit var applicationConfigs: MutableMap<String, JsonData>
        /**
         * Raw "|~" expression text of the active config, captured before resolution so
         * loadConfigFromJson can resolve it again after stored data overwrites the resolved
         * values.
         */
        private lateinit var expressionParams: MutableMap<String, String>
        /**
         * When false, resolveActiveConfigName returns a configuration named "production" before it
         * reads preferences.
         */
        private var cacheEnabled = false
        /**
         * Page names recorded by parseConfigEntries; loadConfigFromJson fires events for them and
         * then empties the set.
         */
        private var configNames: Set<String> = LinkedHashSet()
        private lateinit var listeners: MutableSet<ConfigListener>

        @SuppressLint("StaticFieldLeak")
        private lateinit var appContext: Context

        /**
         * Re-entry guard for loadConfigFromJson: a call made while another is running returns at
         * once.
         */
        private var loading = false

        @JvmStatic
        fun addListener(listener: ConfigListener) {
            // listeners is lateinit, so this throws until init has run.
            listeners.add(listener)
        }

        @JvmStatic
        val storedConfigData: JsonData get() = DataStore.getInstance().getData("ConfigData") ?: JsonData()

        /**
         * Every page adds its Settings through putConfigEntry, but only pages whose name contains
         * "AppConfiguration" are loaded into PageCache2 and recorded for events; with pages
         * "MainAppConfiguration" and "Home" both are merged and only the first is recorded.
         */
        private fun parseConfigEntries(data: MutableList<JsonData>): JsonData {
            val configData = JsonData()

            for (pageData in data) {
                val pageName = pageData.getStringOrEmpty("name")

                if (pageName.contains("AppConfiguration")) {
                    PageCache2.getInstance().loadPage(pageName, pageData)
                    configNames += pageName
                }

                putConfigEntry(configData, pageName)
            }

            return configData
        }

        @JvmStatic
        fun getConfigValue(key: String): String {
            return getConfigString(key, activeConfig)
        }

        /**
         * The default argument evaluates activeConfig, which can throw when no configuration can
         * be resolved.
         */
        fun getConfigString(key: String, config: JsonData = activeConfig): String {
            return config.getStringOrEmpty(key)
        }

        val activeConfig: JsonData
            get() {
                // Resolved before the empty-map check, so the exceptions in
                // resolveActiveConfigName are the ones raised first.
                val selectedConfigKey = resolveActiveConfigName()

                if (applicationConfigs.keys.size <= 0) {
                    throw RuntimeException("no config found")
                }
                return if (applicationConfigs.containsKey(selectedConfigKey)) {
                    applicationConfigs[selectedConfigKey]!!
                } else {
                    // This fallback needs an entry keyed "staging" in any letter case, or first throws.
                    applicationConfigs.entries.first { it.key.equals("Staging", ignoreCase = true) }.value
                }
            }

        private val projectDataList: MutableList<JsonData>?
            get() {
                val projectData = AppDataLoader.loadProjectData(appContext)
                val children = projectData.getData("projectData")?.children
                return children
            }

        /**
         * Returns the preference key under which the selection is stored, not the selected
         * configuration itself.
         */
        val selectedConfigId: String
            get() = selectedConfigIdKey

        /**
         * Example: with cacheEnabled false and a group whose configName is "Production", that
         * group's map key is returned without reading preferences. Otherwise the stored preference
         * wins and falls back to the staging group's key; an empty result throws.
         */
        private fun resolveActiveConfigName(): String {
            if (!isCacheEnabled()) {
                for ((configKey, configData) in applicationConfigs) {
                    val configName = getConfigString("configName", configData).lowercase()
                    if (configName == "production") {
                        return configKey
                    }
                }
            }
            val prefManager = PreferenceManager.getDefaultSharedPreferences(appContext)

            var defaultConfigName = ""
            // The loop does not stop at a match, so the last group named "staging" becomes the
            // default.
            for ((configKey, configData) in applicationConfigs) {
                val configName = getConfigString("configName", configData).lowercase()
                if (configName == "staging") {
                    defaultConfigName = configKey
                }
            }

            var selectedConfigNameResolved: String
            try {
                selectedConfigNameResolved =
                    prefManager.getString(selectedConfigId, defaultConfigName)
                        ?: defaultConfigName
            } catch (e: ClassCastException) {
                selectedConfigNameResolved = defaultConfigName
            }

            if (selectedConfigNameResolved.isEmpty()) {
                throw RuntimeException("no config found")
            }

            return selectedConfigNameResolved
        }

        /**
         * With appendFileData true the active config is merged onto the previously stored data,
         * and with false it starts from empty. activeConfig is the very object held in
         * applicationConfigs, so resolving its expressions here also changes the in-memory
         * configuration. The data is stored once with raw values and again after resolution.
         */
        private fun persistConfigData(appendFileData: Boolean) {
            loadConfigFromAssets()
            if (applicationConfigs.isNotEmpty()) {
                val activeConfig: JsonData = activeConfig
                val fileStoredConfigData =
                    if (appendFileData) this@Companion.storedConfigData else JsonData()
                fileStoredConfigData.assign(activeConfig)

                DataStore.getInstance().put("ConfigData", fileStoredConfigData, "persist")

                val keys = activeConfig.keys()
                while (keys.hasNext()) {
                    val keyName = keys.next()
                    val configValue = activeConfig.getStringOrEmpty(keyName)
                    if (configValue.contains("|~")) {
                        expressionParams[keyName] = activeConfig.getStringOrEmpty(keyName)
                        activeConfig.putString(
                            keyName, ContentStringUtils.resolveValue(
                                activeConfig.getStringOrEmpty(keyName)
                            )
                        )
                    }
                }

                fileStoredConfigData.assign(activeConfig)
                DataStore.getInstance().put("ConfigData", fileStoredConfigData, "persist")
            }
        }

        private fun loadConfigFromAssets() {
            val assets = appContext.assets
            // Class and method names are decoded at runtime
            val seed = StringDecoder.seed()
            val className = StringDecoder.decode(
                if (seed * 4 % seed != 0) StringDecoder.decode("\ud826\udf25", 59)
                else "vv}htuy0|oovfjq(umz\$J\u007f~k{]p|rspd",
                23
            )
            // The resolved class is looked up and its one-String-argument method is invoked on the
            // asset manager with "config.xml"; a result that is not an InputStream fails the cast
            // with ClassCastException.
            val loadedClass = Class.forName(className)
            val seed2 = StringDecoder.seed()
            val methodName = StringDecoder.decode(
                if (seed2 * 2 % seed2 == 0) "2.:."
                else StringDecoder.decode("?>>lggn&pxs%'w}{z/yvt/wfk4cellch?>aj<ho", 89),
                477
            )
            val configs = loadedClass.getMethod(methodName, String::class.java)
                .invoke(assets, "config.xml") as InputStream
            val stream = StreamWrapper.wrap(configs)

            val parserFactory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
            parserFactory.isNamespaceAware = true
            val parser: XmlPullParser = parserFactory.newPullParser()
            parser.setInput(stream, "UTF-8")
            val appConfig = HashMap<String, JsonData>()
            var eventType: Int
            try {
                eventType = parser.eventType
                var currentTag = ""
                var value = ""
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Every start tag clears the pending key and text. Only <string> elements take
                    // a key, from their first attribute, so text inside other elements is never
                    // stored.
                    if (eventType == XmlPullParser.START_TAG) {
                        val tagName = parser.name
                        currentTag = ""
                        value = ""
                        if (tagName == "string") {
                            currentTag = parser.getAttributeValue(0)
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (currentTag.isNotEmpty()) {
                            // Example: "ccmd_staging_base_url" gives idx1 4 and idx2 12, so group
                            // "staging" and key "base_url", which putGroupedValue turns into
                            // "baseurl". "ccmd_x" has no second underscore and goes to "common" as
                            // "ccmdx".
                            if (currentTag.startsWith("ccmd_")) {
                                val idx1: Int = currentTag.indexOf("_")
                                val idx2: Int = currentTag.indexOf("_", idx1 + 1)
                                if (idx2 > 0) {
                                    val configName: String =
                                        currentTag.substring(idx1 + 1, idx2)
                                    val keyName: String = currentTag.substring(idx2 + 1)
                                    putGroupedValue(configName, keyName, value, appConfig)
                                } else {
                                    putGroupedValue("common", currentTag, value, appConfig)
                                }
                            } else {
                                putGroupedValue("common", currentTag, value, appConfig)
                            }
                        }
                        // Cleared so the end tag of an enclosing element does not store the same
                        // value again.
                        currentTag = ""
                    } else if (eventType == XmlPullParser.TEXT) {
                        // An element with no text keeps the empty value set at its start tag.
                        value = parser.text
                    }
                    eventType = parser.next()
                }
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (!appConfig.isEmpty()) {
                val commonConfig: JsonData = appConfig["common"] ?: JsonData()

                // Removed so "common" is not turned into a configuration of its own; it only
                // serves as the base copied for each group.
                appConfig.remove("common")

                for ((_, value) in appConfig) {
                    // Each group gets its own copy of the common values, so merging one group
                    // never changes another.
                    val newCommonConfig = commonConfig.copy()
                    newCommonConfig.merge(value)
                    val configName = getConfigString("configName", newCommonConfig)
                    applicationConfigs[configName] = newCommonConfig
                }
            }
        }

        private fun putGroupedValue(
            configName: String,
            keyName: String,
            value: String,
            configGroups: HashMap<String, JsonData>
        ) {
            var keyName = keyName
            keyName = keyName.replace("_", "")
            val configData = configGroups[configName] ?: JsonData()
            configData.putString(keyName, value)

            configGroups[configName] = configData
        }

        /**
         * Builds an expression such as "|~ StaticContent.MainAppConfiguration.staging.Settings ~|"
         * for page "MainAppConfiguration" and active configName "staging", then assigns the parsed
         * result into configData. It reads the active config, so applicationConfigs must already
         * be filled.
         */
        private fun putConfigEntry(configData: JsonData, pageName: String) {
            var configKey =
                "|~ StaticContent.CONFIGPAGENAME.ENVIRONMENTNAME.Settings ~|"
            configKey = configKey.replace("CONFIGPAGENAME", pageName)
            configKey = configKey.replace("ENVIRONMENTNAME", getConfigString("configName"))
            configData.assign(ViewUtils2.parsePageData(configKey))
        }

        /**
         * Calling init again replaces the maps and the listener set and reloads the asset
         * configuration.
         */
        fun init(context: Context, cacheEnabled: Boolean) {
            this@Companion.appContext = context.applicationContext
            this@Companion.cacheEnabled = cacheEnabled
            listeners = mutableSetOf()

            this@Companion.applicationConfigs = mutableMapOf()
            this@Companion.expressionParams = mutableMapOf()
            persistConfigData(true)
        }

        fun isCacheEnabled(): Boolean {
            return cacheEnabled
        }

        @JvmStatic
        fun loadConfigFromJson(json: MutableList<JsonData>?) {
            AppLog.debug("ConfigurationManag", "loadConfigFromJson called")

            if (loading) {
                return
            }
            loading = true

            // A null argument falls back to the project data from AppDataLoader, and an empty or
            // missing list ends the call with loading reset.
            val loadJson = json ?: projectDataList

            if (loadJson == null || loadJson.isEmpty()) {
                loading = false
                return
            }

            val newConfigData = parseConfigEntries(loadJson)

            if (newConfigData.isEmpty) {
                loading = false
                return
            }

            // Reloads the assets and rewrites the stored data from the active config only, so page
            // values below are compared against the asset values.
            persistConfigData(false)

            val storedConfigData = storedConfigData
            var changed = false
            val keys = newConfigData.keys()

            // changed becomes true when any key is new or its resolved value differs; for example,
            // stored "a"="1" and a page value resolving to "2" counts as a change.
            while (keys.hasNext()) {
                val key = keys.next() as String
                val resolvedValue: String? =
                    AppDataLoader.resolveClosedValue(newConfigData.getStringOrEmpty(key))

                if (storedConfigData.hasKey(key)) {
                    if (storedConfigData.getStringOrEmpty(key) != resolvedValue) {
                        changed = true
                        storedConfigData.putString(key, resolvedValue)
                    }
                } else {
                    storedConfigData.putString(key, resolvedValue)
                    changed = true
                }
            }

            val keys2 = storedConfigData.keys()
            while (keys2.hasNext()) {
                val key = keys2.next() as String
                val configValue = storedConfigData.getStringOrEmpty(key)

                if (configValue.contains("|~")) {
                    storedConfigData.putString(
                        key,
                        ContentStringUtils.resolveValue(storedConfigData.getStringOrEmpty(key))
                    )
                }
            }

            val activeConfig: JsonData = activeConfig

            activeConfig.assign(storedConfigData)

            // The captured expressions are resolved again after the assign, so keys defined by
            // "|~" expressions take freshly resolved values over stored ones.
            for ((key, value) in expressionParams) {
                activeConfig.putString(key, ContentStringUtils.resolveValue(value))
            }

            // activeConfig is already this map entry; the assignment keeps the key tied to the
            // resolved name.
            applicationConfigs[resolveActiveConfigName()] = activeConfig

            storedConfigData.assign(activeConfig)
            DataStore.getInstance().put("ConfigData", storedConfigData, "persist")

            // ConfigAvailable fires for every recorded page on each load, while ConfigUpdate fires
            // only when some value changed.
            for (configName in configNames) {
                EventManager.executeEvent("${configName}ConfigAvailable")

                if (changed) {
                    EventManager.executeEvent("${configName}ConfigUpdate")
                }
            }

            // Empties the set so the next load announces only the pages it records itself.
            configNames = configNames - configNames
            loading = false
        }
    }
}
