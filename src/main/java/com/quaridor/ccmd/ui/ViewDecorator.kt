/*
 * Copies a component's visibility onto its Android view in one step; the component's visibility
 * value carries the matching View constant in viewVisibility.
 */
package com.quaridor.ccmd.ui

import android.view.View

/**
 * Applies a component's visibility to its view (VISIBLE, INVISIBLE or GONE). Runs from
 * configureView, so hide, show and collapse take effect through refreshState.
 */
object ViewDecorator {
    fun decorate(component: BaseComponent, view: View) {
        view.visibility = component.visibility.viewVisibility
    }
}
