/*
 * Shows a component whose layout template is chosen at run time. A reference name is resolved
 * through a dynamic reference container to a static content template, which becomes a child
 * component inside a vertical layout. createView must run before a rebuild can take effect,
 * because rebuilding needs the view holder. Group name changes and page errors trigger rebuilds,
 * and id searches and page errors are passed on to the current child.
 */
package com.quaridor.ccmd.ui

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.data.JsonData
import com.quaridor.ccmd.data.tools.ContentStringUtils

class DynamicReferenceElement(data: JsonData, parent: BaseComponent) :
    BaseComponent(data, parent) {
    /**
     * Set from the reference parameter at construction and refreshed whenever resolveReferenceText
     * finds a reference key.
     */
    private var referenceName: String
    private var childElement: BaseComponent? = null
    /**
     * Data from the latest createView, reused when a rebuild creates the child's view.
     */
    private var currentData: JsonData? = null

    /**
     * Nothing is drawn here; the content comes from createView and rebuildChildElement.
     */
    override fun render() {}

    private fun rebuildChildElement() {
        // Replaces the content of this element's view with a child built from the resolved reference template
        if (viewHolder == null || activity == null) return
        val view = viewHolder.view as ViewGroup
        val dynamicReferenceTemplate = resolveReferenceText(originalParameters)
        // An empty template leaves any existing child view in place.
        if (dynamicReferenceTemplate.isEmpty()) return
        // The new child is created under this element's parent, not under this element, and it
        // inherits this element's group name.
        val end = BaseComponent.createComponent(
            JsonData(dynamicReferenceTemplate), parent
        )
        childElement = end
        end?.groupName = groupName
        val childView = childElement!!.createView(activity, currentData)
        if (view.childCount > 0) {
            view.removeAllViews()
        }
        view.addView(childView)
    }

    private fun resolveReferenceText(data: JsonData): String {
        if (data.hasKey("reference")) {
            referenceName = data.getString("reference")
        }
        // Resolves the reference name, looks up its value in the dynamic reference container, then resolves the static content it names
        var reference: String = if (referenceName.isNotEmpty()) ContentStringUtils.resolveAll(referenceName, null) else ""
        reference = "|~ StaticContent.DynamicReference.Container.DynamicReferenceContainer.${reference}.value ~|"
        reference = ContentStringUtils.resolveAll(reference, null)!!
        if (reference.isEmpty())  return ""
        val templateReference = "|~ StaticContent.$reference ~|"
        return ContentStringUtils.resolveAll(templateReference, null)
    }

    override fun matchesLoadTrigger(key: String): Boolean {
        val super_ = super.matchesLoadTrigger(key)
        val dotSplit = key.split(".").toTypedArray()
        val referenceName = parameters.getString("reference")
        // True if the base check matches or if the reference parameter starts with the key's first
        // dot segment; for example, the key user.name matches the reference userCard.
        return (!TextUtils.isEmpty(referenceName) && referenceName.startsWith(dotSplit[0])) || super_
    }

    override fun findComponentById(childId: String?, searchedElements: HashSet<*>): BaseComponent? {
        var ce: BaseComponent? = null
        // Once a child exists, its search result is returned even when it is null, with no
        // fallback to the base search.
        if (childElement != null) {
            if (childElement!!.isPageLike) {
                ce = (childElement as ChildContainerView).searchChildren(childId, searchedElements)
            } else {
                ce = childElement!!.findComponentById(childId, searchedElements)
            }
            return ce
        }
        return super.findComponentById(childId, searchedElements)
    }

    override fun createView(activity: CcmdActivity?, data: JsonData?): View {
        currentData = data
        val viewGroup = PercentLinearLayout(this.activity, null)
        viewGroup.layoutParams = PercentLinearLayout.PercentLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        viewGroup.orientation = LinearLayout.VERTICAL
        // The holder must be set before rebuildChildElement, which returns early without it.
        viewHolder = GestureViewHandler(viewGroup, this)

        rebuildChildElement()
        refreshView(data)
        return viewHolder.view
    }

    override fun onPageError(pageId: String?) {
        super.onPageError(pageId)

        // Retries the build when no child exists yet, such as after an empty template, before
        // passing the error on.
        if (childElement == null) {
            rebuildChildElement()
        }

        childElement?.let {
            it.onPageError(pageId)
        }
    }

    override fun setGroupName(parentCurrentBinding: String) {
        super.setGroupName(parentCurrentBinding)

        // Rebuilding gives the new child the updated group name; before createView has run, this
        // call returns early.
        rebuildChildElement()
    }


    init {
        referenceName = data.getString("reference")
    }
}
