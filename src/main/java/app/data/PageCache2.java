/*
 * Keeps a single process-wide map of built page components keyed by page name, along with the
 * queues and latch used while building them. rebuildPages orders the project's pages, sorts them
 * into groups by name prefix, and loads configuration from the configuration pages. It then fills
 * the map in several passes through PageBuilder.ElementAssembler and drains the pendingRebuilds
 * and dereferencedProperties queues that putDereferencedProperty and queueRebuild feed. getPage
 * builds the map on demand when it is empty and returns null for an unknown page after registering
 * an event task. getContentValue reads values out of cached pages using dotted names.
 */
package app.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quaridor.ccmd.application.CcmdApplication;
import com.quaridor.ccmd.ui.CcmdActivity;
import com.quaridor.ccmd.ui.BaseComponent;
import com.melvero.common.event.EventManager;

import app.broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Use getInstance rather than the constructor so that every caller shares the same pages, queues
 * and latch.
 */
public class PageCache2 {
    private static final String TAG = "j";
    public static String availableStatus = "Available";
    private Context context;
    private CcmdApplication application;
    /**
     * Page name to BaseComponent; filled by rebuildPages and loadPage and emptied by clearPages
     * and initialize.
     */
    public ConcurrentHashMap pages = new ConcurrentHashMap();
    /**
     * Starts at one and is counted down after the first rebuild that finds pages; it is never
     * reset, so later rebuilds leave it open.
     */
    public CountDownLatch pagesReady = new CountDownLatch(1);
    /**
     * Key is the parent's full id, a dash, then the element's "name", so a second queueRebuild for
     * the same pair replaces the first holder.
     */
    public ConcurrentHashMap pendingRebuilds = new ConcurrentHashMap();
    /**
     * Key is the element's full id, a dash, then the property name, mapped to the component passed
     * as pageName.
     */
    public ConcurrentHashMap dereferencedProperties = new ConcurrentHashMap();
    /**
     * True while rebuildPages runs, which stops getPage from starting a nested rebuild of an empty
     * map.
     */
    private boolean building = false;

    public static PageCache2 getInstance() {
        return InstanceHolder.instance;
    }

    // App definition pages come first, then the common components container, then all remaining pages.
    private List getOrderedPages(List orderedChildren, JsonData projectData) {
        // There are three input shapes: without "projectData" the top-level "children" list is
        // returned; with an empty or missing "componentData" the children of "projectData" are
        // returned; otherwise the ordered list is built below.
        JsonData projectApp = projectData.getData("projectData");
        JsonData projectConfig = projectData.getData("componentData");
        if (projectApp == null) {
            return projectData.getDataList("children");
        } else if (projectConfig == null || projectConfig.isEmpty()) {
            return projectApp.getDataList("children");
        } else {
            // Children are indexed by their "name" field, so two children with the same name keep
            // only one entry.
            Map allJsonDataChildren = projectApp.getDataListAsMap("children", "name");
            JsonData commonJson;
            if (allJsonDataChildren.containsKey("CommonComponents")) {
                commonJson = (JsonData) allJsonDataChildren.get("CommonComponents");
            } else {
                // If the project has no CommonComponents child, an empty vertical container with
                // that name is created to hold the component definitions.
                commonJson = new JsonData("{\"type\":\"ContainerVertical\",\"name\":\"CommonComponents\"}");
            }

            List<String> AppDefinitions = new ArrayList();
            AppDefinitions.add("AppCertificates");
            AppDefinitions.add("AppLaunchActions");
            AppDefinitions.add("AppTheme");
            AppDefinitions.add("AppImageCDN");
            AppDefinitions.add("AppFormats");
            List configKeys = new ArrayList();
            // Every value under "componentData" becomes one child of the common container,
            // whatever its key.
            Iterator pick = projectConfig.keys();

            while (pick.hasNext()) {
                configKeys.add(projectConfig.getData((String) pick.next()));
            }

            assert commonJson != null;
            // This replaces any children the existing CommonComponents page already had.
            commonJson.putDataList("children", configKeys);
            Iterator<String> iterator = AppDefinitions.iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (allJsonDataChildren.containsKey(key)) {
                    orderedChildren.add((JsonData) allJsonDataChildren.get(key));
                    allJsonDataChildren.remove("page");
                }
            }

            // The common container always follows the App definition pages found above, which are
            // added in the fixed order of AppDefinitions.
            orderedChildren.add(commonJson);
            if (!allJsonDataChildren.isEmpty()) {
                Iterator<HashMap.Entry<String, JsonData>> it = allJsonDataChildren.entrySet().iterator();

                // The remaining pages are appended in the map's iteration order.
                while (it.hasNext()) {
                    orderedChildren.add(it.next().getValue());
                }
            }

            return orderedChildren;
        }
    }

    /**
     * The "AppConfiguration" test has to come before the "App" test, because such names also start
     * with "App"; for example "AppConfigurationMain" goes to appConfigPages and "AppTheme" goes to
     * appPages. A page without a name is read as "" and goes to elsePages.
     */
    private static void categorizePage(Set appConfigPages, Set appPages, Set commonPages, Set elsePages, JsonData dataObject) {
        String name = dataObject.getStringOrEmpty("name");
        if (name.startsWith("AppConfiguration")) {
            appConfigPages.add(dataObject);
        } else if (name.startsWith("App")) {
            appPages.add(dataObject);
        } else if (name.startsWith("CommonComponents")) {
            commonPages.add(dataObject);
        } else {
            elsePages.add(dataObject);
        }

    }

    /**
     * Navigates to the page named by key, passing the launch data, the change flag and the project
     * data.
     */
    private static void buildPage(JsonData launch, Boolean projectDataChanged, JsonData project, String key, BaseComponent element) {
        PageBuilder.ElementAssembler.navigateToPage(key, launch, projectDataChanged, project);
    }

    /**
     * Runs the same navigation as buildPage for each cached page; rebuildPages calls it in a
     * second pass after pagesReady is released.
     */
    private static void saveDereferencedPage(JsonData launch, Boolean projectDataChanged, JsonData dataObject, String pageName, BaseComponent key) {
        PageBuilder.ElementAssembler.navigateToPage(pageName, launch, projectDataChanged, dataObject);
    }

    /**
     * Example: a pageElement whose full id is "main.header" and a propertyName of "title" are
     * stored under "main.header-title".
     */
    public void putDereferencedProperty(String propertyName, BaseComponent pageName, BaseComponent pageElement) {
        StringBuilder builder = new StringBuilder();
        String key = builder.append(pageElement.getFullId()).append("-").append(propertyName).toString();
        this.dereferencedProperties.put(key, pageName);
    }

    /**
     * Wraps the three arguments in an ElementHolder, which rebuildPages later passes to
     * rebuildElements.
     */
    public void queueRebuild(JsonData startData, BaseComponent parentElement, BaseComponent element) {
        StringBuilder builder = new StringBuilder();
        String pageElementKey = builder.append(parentElement.getFullId()).append("-").append(startData.getStringOrEmpty("name")).toString();
        this.pendingRebuilds.put(pageElementKey, new PageBuilder.ElementAssembler.ElementHolder(startData, parentElement, element));
    }

    /**
     * Does nothing for null data; otherwise it sends the flag and the data as a string through
     * BroadcastHelper, using the application set by initialize or getPage.
     */
    public void broadcastFetchFinished(Boolean isProjectDataChanged, JsonData data) {
        if (data != null) {
            Intent intent = new Intent("com.quaridor.ccmd.data.action.FETCH_CONTENT_FINISHED");
            intent.putExtra("projectDataChanged", isProjectDataChanged);
            intent.putExtra("com.quaridor.ccmd.data.extra.LAUNCH_DATA", data.toString());
            BroadcastHelper.getManager(this.application).sendBroadcast(intent);
        }
    }

    public void clearPages() {
        this.pages.clear();
    }

    public void rebuildPages(JsonData startData, Boolean isProjectDataChanged, JsonData element) {
        // This is set before anything else so that a getPage call made during the build does not
        // start a second rebuild.
        this.building = true;
        this.application.startTrace("CreatingContentElements");
        this.clearPages();
        List pageList = new ArrayList();
        long getOrderedPagesStart = System.currentTimeMillis();
        List sortedPages = this.getOrderedPages(pageList, startData);
        long getOrderedPagesEnd = System.currentTimeMillis();
        Log.d(TAG, new StringBuilder().append("getOrderedPages took ").append(getOrderedPagesEnd - getOrderedPagesStart).toString());
        // With no pages, the build steps are skipped but the trace is still stopped and building
        // is cleared, and pagesReady stays closed.
        if (!sortedPages.isEmpty()) {
            long splitStart = System.currentTimeMillis();
            Set config = new HashSet();
            Set app = new HashSet();
            Set component = new HashSet();
            Set els = new HashSet();
            // The groups are HashSets, so order within a group is not kept; only the order of the
            // groups is fixed below.
            sortedPages.forEach((Consumer<JsonData>) (p) -> {
                categorizePage(config, app, component, els, p);
            });
            long splitEnd = System.currentTimeMillis();
            Log.d(TAG, new StringBuilder().append("split pages took ").append(splitEnd - splitStart).toString());
            List fetchedData = new ArrayList(config);
            // Configuration is loaded from the configuration pages before any page is collected.
            ConfigManager.loadConfigFromJson(fetchedData);
            long buildElementsStart = System.currentTimeMillis();
            PageBuilder.ElementAssembler.collectPages(config, this.pages, startData, isProjectDataChanged, element);
            PageBuilder.ElementAssembler.collectPages(app, this.pages, startData, isProjectDataChanged, element);
            // Navigation runs over the configuration and App pages collected so far, before the
            // common and remaining pages are added.
            this.pages.forEach((BiConsumer<String, BaseComponent>) (k, p) -> {
                buildPage(startData, isProjectDataChanged, element, k, p);
            });
            PageBuilder.ElementAssembler.collectPages(component, this.pages, startData, isProjectDataChanged, element);
            PageBuilder.ElementAssembler.collectPages(els, this.pages, startData, isProjectDataChanged, element);
            long buildElementsEnd = System.currentTimeMillis();
            Log.d(TAG, new StringBuilder().append("build pages took ").append(buildElementsEnd - buildElementsStart).toString());

            long rebuildElementsStart = System.currentTimeMillis();
            // The loop runs again as long as rebuildElements leaves entries, including entries
            // queued during a rebuild.
            while(!this.pendingRebuilds.isEmpty()) {
                Log.d(TAG, new StringBuilder().append("Need to rebuild ").append(this.pendingRebuilds.size()).append(" elements").toString());
                PageBuilder.ElementAssembler.rebuildElements(this.pendingRebuilds, startData, isProjectDataChanged, element);
            }

            // As above, the loop ends only once destroyElements has emptied the dereferenced
            // property map.
            while(!this.dereferencedProperties.isEmpty()) {
                Log.d(TAG, new StringBuilder().append("Need to dereferenceProperties ").append(this.dereferencedProperties.size()).append(" elements").toString());
                PageBuilder.ElementAssembler.destroyElements(this.dereferencedProperties);
            }

            // Configuration is loaded a second time from the same configuration pages, after all
            // rebuilds and dereferencing are finished.
            fetchedData = new ArrayList(config);
            ConfigManager.loadConfigFromJson(fetchedData);
            long rebuildElementsEnd = System.currentTimeMillis();
            Log.d(TAG, new StringBuilder().append("rebuild pages took ").append(rebuildElementsEnd - rebuildElementsStart).toString());
            // Threads waiting on pagesReady are released here, before the second navigation pass.
            this.pagesReady.countDown();
            long saveDereferencedPagesStart = System.currentTimeMillis();
            this.pages.forEach((BiConsumer<String, BaseComponent>) (k, p) -> {
                saveDereferencedPage(startData, isProjectDataChanged, element, k, p);
            });
            long saveDereferencedPagesEnd = System.currentTimeMillis();
            Log.d(TAG, new StringBuilder().append("save dereferenced pages took ").append(saveDereferencedPagesEnd - saveDereferencedPagesStart).toString());
        }

        this.application.stopTrace("CreatingContentElements");
        this.building = false;

    }

    /**
     * Example: "Content.Home.title" gives prefix "Content" and page "Home", and the remainder
     * "Home.title" contains a dot, so page.resolveValue("Home.title") is returned.
     * "StaticContent.Home" leaves "Home", which equals the page name, so the page's original
     * parameters as a string are returned. Any other shape returns "".
     */
    public String getContentValue(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        } else {
            String[] pieces = name.split("\\.");
            String prefix = pieces.length > 0 ? pieces[0] : "";
            String pageName = pieces.length > 1 ? pieces[1] : "";
            if (("Content".equalsIgnoreCase(prefix) || "StaticContent".equalsIgnoreCase(prefix)) && !TextUtils.isEmpty(pageName)) {
                if (getInstance().hasPage(pageName)) {
                    BaseComponent page = this.getPage(pageName, (JsonData)null, (CcmdActivity)null);
                    if (page == null) {
                        return "";
                    } else {
                        String remainingName = name.replaceFirst(prefix + ".", "");
                        return remainingName.contains(".") ? page.resolveValue(remainingName) : (remainingName.equalsIgnoreCase(pageName) ? page.getOriginalParameters().toString() : "");
                    }
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }
    }

    /**
     * An empty map triggers a synchronous rebuild from DataStore project data, unless a build is
     * already running. A page that is still missing returns null and is requested by registering
     * an ActionEventTask under the page name plus availableStatus, for example "HomeAvailable".
     */
    public BaseComponent getPage(String userId, JsonData startData, CcmdActivity agmViewController) {
        if (this.application == null) {
            this.application = (CcmdApplication)agmViewController.getApplication();
        }

        // A rebuild that finds no pages leaves the map empty, so each later call tries again.
        if (this.pages.size() <= 0) {
            JsonData projectData = DataStore.getInstance().getProjectData((JsonData)null);
            if (projectData != null && !projectData.isEmpty() && !this.building) {
                this.rebuildPages(projectData, false, (JsonData)null);
            }
        }

        if (this.pages.containsKey(userId)) {
            return (BaseComponent)this.pages.get(userId);
        } else {
            if (startData == null) {
                startData = new JsonData();
            }

            if (agmViewController == null) {
                // A null activity is replaced by CcmdActivity.instance only for the event task;
                // the application lookup above already ran with the argument as passed.
                agmViewController = CcmdActivity.instance;
            }

            ActionEventTask task = new ActionEventTask(startData, agmViewController);
            EventManager.addEventTask(userId + availableStatus, task);
            return null;
        }
    }

    /**
     * Clears any cached pages before storing the context and application for later broadcasts and
     * traces.
     */
    public void initialize(Context context, CcmdApplication applicationContext) {
        this.clearPages();
        this.context = context;
        this.application = applicationContext;
    }

    public boolean hasPage(String name) {
        return this.pages.containsKey(name);
    }

    /**
     * Adds a page only if its name is absent and createComponent returns non-null, so an existing
     * page is never replaced here.
     */
    public void loadPage(String userId, JsonData startData) {
        if (!this.pages.containsKey(userId)) {
            Object componentElement = BaseComponent.createComponent(startData, (BaseComponent)null);
            if (componentElement != null) {
                this.pages.put(userId, (BaseComponent)componentElement);
            }
        }

    }

    /**
     * The JVM creates the instance the first time getInstance touches this holder, and class
     * initialisation makes that creation happen only once.
     */
    private abstract static class InstanceHolder {
        public static final PageCache2 instance = new PageCache2();
    }
}
