/*
 * Turns lists of JSON element data into BaseComponent objects and keeps the concurrent maps that
 * track them. buildChildren and collectPages create components, switching to one IO coroutine per
 * item when a list has more than 100 entries, and block until all are done. buildChildren also
 * records each child's index by name through registerElement. navigateToPage compares the page
 * name with the launch path and the default page, then either broadcasts that fetching finished or
 * queues a LaunchEventTask keyed on a page name plus PageCache2.availableStatus. rebuildElements
 * and destroyElements empty their maps entry by entry.
 */
package app.data

import com.quaridor.ccmd.data.tools.AppDataLoader
import com.quaridor.ccmd.ui.BaseComponent
import com.quaridor.ccmd.ui.ChildContainerView
import com.melvero.common.event.EventManager
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import java.util.concurrent.ConcurrentHashMap

abstract class PageBuilder {
    companion object ElementAssembler {

        private val TAG = PageBuilder::class.java.simpleName

        /**
         * Records a child's position under its name. The first index for a name stays, and later
         * duplicates are renamed, both in the map and in the JSON data, so the component is built
         * under the new name.
         */
        private fun registerElement(map: ConcurrentHashMap<String?,Int?>, index: Int, data: JsonData) {
            var name = data.getStringOrEmpty("name")

            // Duplicate names get the index appended
            if (map.putIfAbsent(name!!, index) != null) {
                // The duplicate's index is appended to the name: a second "btn" at index 3 becomes
                // "btn3", which is written back before the component is created.
                name += index
                data.putString("name", name)
            }
            // For a first-seen name this writes the same index putIfAbsent already stored. For a
            // renamed entry it replaces any index already held under the new name.
            map.put(name!!, index)
        }

        /**
         * Registers each child's name before creating its component, so a renamed child is built
         * from its updated data. A child whose component comes back null still keeps its name and
         * index in mChildOrder.
         */
        fun buildChildren(
            childElements: MutableList<BaseComponent>,
            childrenDataList: List<JsonData>,
            mChildOrder: ConcurrentHashMap<String?,Int?>,
            parent: BaseComponent
        ) {
            runBlocking {
                // Large lists are built in parallel
                if (childrenDataList.size > 100) {
                    val tasks = ArrayList<Deferred<Unit>>()
                    childrenDataList.forEachIndexed { index, data ->
                        tasks.add(async(Dispatchers.IO) {
                            registerElement(mChildOrder, index, data)
                            val component = BaseComponent.createComponent(data, parent)
                            if (component != null) {
                                // In the parallel branch, components are appended as their
                                // coroutines finish, so list order may differ from data order.
                                // mChildOrder keeps each child's original index.
                                childElements.add(component)
                            }
                        })
                    }
                    runBlocking<Unit> { tasks.awaitAll() }
                } else {
                    childrenDataList.forEachIndexed { index, data ->
                        registerElement(mChildOrder, index, data)
                        val component = BaseComponent.createComponent(data, parent)
                        if (component != null) {
                            childElements.add(component)
                        }
                    }
                }
            }
        }
        /**
         * Builds only entries that have a "children" key. Each is created with no parent and
         * stored in mPageElementMap under its name.
         */
        fun collectPages(
            pagesList: Set<JsonData>,
            mPageElementMap: ConcurrentHashMap<String?,BaseComponent>,
            contentData: JsonData,
            forceReload: Boolean,
            launchData: JsonData
        ) {
            runBlocking {
                // Large page collections are built in parallel
                if (pagesList.size > 100) {
                    val tasks = ArrayList<Deferred<Unit>>()
                    pagesList.forEach { data ->
                        tasks.add(async(Dispatchers.IO) {
                            if (data.hasKey("children")) {
                                val name = data.getStringOrEmpty("name")
                                val component = BaseComponent.createComponent(data, null)
                                if (component != null) {
                                    // A repeated page name replaces the earlier component. In the
                                    // parallel branch, the last coroutine to write decides which
                                    // one is kept.
                                    mPageElementMap.put(name!!, component)
                                }
                            }
                        })
                    }
                    runBlocking<Unit> { tasks.awaitAll() }
                } else {
                    pagesList.forEach { data ->
                        if (data.hasKey("children")) {
                            val name = data.getStringOrEmpty("name")
                            val component = BaseComponent.createComponent(data, null)
                            if (component != null) {
                                mPageElementMap.put(name!!, component)
                            }
                        }
                    }
                }
            }
        }

        /**
         * The launch path counts only when it is non-empty and starts with pageName, ignoring
         * case. The default page counts only when there is no launch path.
         */
        fun navigateToPage(pageName: String, contentData: JsonData, forceReload: Boolean?, launchData: JsonData) {
            val projectData = contentData.getData("projectData")
            val launchPath = AppDataLoader.helper.getLaunchPath(launchData)
            if (projectData != null){
                val defaultPage = AppDataLoader.helper.getDefaultPage(projectData)
                // With pageName "home" and default page "Home/main", startsWith with ignoreCase is
                // true, so the fetch-finished broadcast goes out at once.
                if (launchPath.isEmpty() && defaultPage.startsWith(pageName, ignoreCase = true)){
                    PageCache2.getInstance().broadcastFetchFinished(forceReload, launchData)
                }
                if (launchPath.isNotEmpty() && launchPath.startsWith(pageName, ignoreCase = true)) {
                    // If the launch page is already cached, it is stored as the deep-link URI. The
                    // broadcast then waits only for the default page, queued on the default page's
                    // event if that page is not cached yet.
                    if (PageCache2.getInstance().hasPage(launchPath)) {
                        launchData.putString("launchDeepLinkUri", launchPath)
                        if (PageCache2.getInstance().hasPage(defaultPage))
                            PageCache2.getInstance().broadcastFetchFinished(forceReload, launchData)
                        else {
                            EventManager.addEventTask(
                                defaultPage + PageCache2.availableStatus,
                                LaunchEventTask(forceReload, launchData, null)
                            )
                        }
                    } else {
                        // If the launch page is not cached, the launch task waits on that page's
                        // own availability event.
                        EventManager.addEventTask(
                            launchPath + PageCache2.availableStatus,
                            LaunchEventTask(forceReload, launchData, null)
                        )
                    }
                }
            }
            // Runs even when projectData is null, so the availability event for pageName is
            // executed on every call.
            EventManager.executeEvent(pageName + PageCache2.availableStatus)
        }
        /**
         * Builds each held element and attaches it only when its parent is page-like, cast to
         * ChildContainerView. The entry is removed whether or not a component was made, so failed
         * builds are not retried.
         */
        fun rebuildElements(
            mElementsToRebuild: ConcurrentHashMap<String?,ElementHolder>,
            contentData: JsonData,
            forceReload: Boolean,
            launchData: JsonData
        ) {
            runBlocking {
                val entries = mElementsToRebuild.iterator()
                entries.forEachRemaining { pair ->
                    val holder = pair.value
                    val component: BaseComponent? = holder.buildElement()
                    if (component != null && holder.parentElement.isPageLike()) {
                        ((holder.parentElement as ChildContainerView).addChild(component))
                    }
                    entries.remove()
                }
            }
        }

        /**
         * Calls reloadParameters on each stored component and removes it, leaving the map empty.
         */
        fun destroyElements(mElements: ConcurrentHashMap<String?,BaseComponent>) {
            runBlocking {
                val entries = mElements.iterator()
                entries.forEachRemaining { pair ->
                    val comp = pair.value
                    comp.reloadParameters()
                    entries.remove()
                }
            }
        }        /**
         * Holder class for elements that are held for rebuild
         */
    class ElementHolder
        /**
         * Construct the ElementHolder
         *
         * @param elementData    a reference to the JSON data used to build the element
         * @param parentElement  the element being used as the parent when rebuilding the element
         */(
            private val elementData: JsonData, val parentElement: BaseComponent,
            private val root: BaseComponent,
        ) {            /**
             * Builds the element and returns its reference
             */
            fun buildElement(): BaseComponent? {
                // Creates a new component on every call from the same data and parent.
                val rtn: BaseComponent?
                rtn = BaseComponent.createComponent(elementData, parentElement)
                return rtn
            }
        }
    }
}
