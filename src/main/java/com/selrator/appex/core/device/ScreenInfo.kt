/*
 * Estimates the physical screen diagonal in inches from display metrics. The metrics are built
 * lazily once per instance and reused by every size call.
 */
package com.selrator.appex.core.device

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

class ScreenInfo(private val context: Context) {

    @Suppress("DEPRECATION")
    private val displayMetrics: DisplayMetrics by lazy {
        DisplayMetrics().also {
            // On API 30 and above, the system densities are kept but the pixel sizes are replaced
            // with the current window bounds, so the result reflects this window rather than the
            // whole display.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bounds = context.getSystemService(WindowManager::class.java)!!.currentWindowMetrics.bounds
                it.setTo(Resources.getSystem().displayMetrics)
                it.widthPixels = bounds.width()
                it.heightPixels = bounds.height()
            } else {
                it.setTo(Resources.getSystem().displayMetrics)
            }
        }
    }

    private fun displayHeightInInches(): Double =
        pixelsToInches(displayMetrics.heightPixels, displayMetrics.ydpi)

    private fun displayWidthInInches(): Double =
        pixelsToInches(displayMetrics.widthPixels, displayMetrics.xdpi)

    private fun pixelsToInches(pixels: Int, density: Float): Double =
        (pixels.toDouble() / density.toDouble())

    /**
     * Applies Pythagoras to the width and height in inches; for example, 3 by 4 inches gives 5.0.
     * The value is scaled by ten, rounded, then divided back to one decimal.
     */
    fun screenSizeInInches(): Double = run {
        // rounded to one decimal place
        (sqrt((displayHeightInInches().pow(2.0)) + (displayWidthInInches().pow(2.0))) * 10.0).roundToInt() / 10.0
    }
}
