/*
 * Builds and shows AlertDialogs over an activity on behalf of the modules.
 */
package com.melvero.common.util

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

/**
 * Message dialogs the modules show over the current activity.
 */
object DialogUtil {

    /**
     * Shows message with a positive and, when negativeText is given, a negative button. Returns at
     * once; the buttons' handlers run when the user answers.
     */
    @JvmStatic
    fun showOKCancel(
        activity: Activity,
        positiveText: String,
        negativeText: String?,
        message: String,
        onPositive: ((DialogInterface?, Int) -> Unit)?,
        onNegative: ((DialogInterface?, Int) -> Unit)? = null
    ): AlertDialog {
        // Each button calls its callback when one is given and otherwise dismisses the dialog; the
        // elvis branch runs only for a null callback, because invoke returns Unit, which is never
        // null.
        val builder = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(positiveText) { dialog, which -> onPositive?.invoke(dialog, which) ?: dialog.dismiss() }
        // With a null negativeText no negative button is added, so onNegative is never used.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText) { dialog, which -> onNegative?.invoke(dialog, which) ?: dialog.dismiss() }
        }
        return builder.show()
    }
}
