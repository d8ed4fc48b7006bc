package com.quaridor.ccmd.ui

import android.view.View
import android.view.ViewGroup
import com.quaridor.ccmd.core.tools.Visibility

abstract class ElementVisibility {
    companion object {
        /**
         * Applies visibility to a view for a given BaseComponent.
         *
         * @param element The BaseComponent whose visibility is to be applied
         * @param view The view which visibility is to be applied.
         */
        fun applyVisibility(element: BaseComponent, view: View) {
            view.visibility = element.visibility.viewVisibility

            // Visible elements record the view's measured size. Collapsed elements record
            // MATCH_PARENT (-1) for both sides. Other types leave the stored sizes unchanged.
            if (element.visibility.type == Visibility.VisibilityType.VISIBLE) {
                element.setMeasuredWidth(view.measuredWidth)
                element.setMeasuredHeight(view.measuredHeight)
            } else if (element.visibility.type == Visibility.VisibilityType.COLLAPSED) {
                element.setMeasuredWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                element.setMeasuredHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }
}
