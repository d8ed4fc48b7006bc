/*
 * Makes text spans measure and draw with a given Typeface, using fake bold or skew to keep bold or
 * italic that the paint's previous typeface had.
 */
package com.quaridor.ccmd.core.tools.markdown

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CcmdTypeSpan(newType: Typeface) : TypefaceSpan("") {

    private val typeface: Typeface

    init {
        this.typeface = newType
    }

    override fun updateDrawState(ds: TextPaint) {
        applyTypeface(ds, typeface)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint, typeface)
    }

    private fun applyTypeface(paint: Paint, tf: Typeface) {
        val oldStyle: Int = paint.getTypeface()?.getStyle() ?: 0
        val want = tf.getStyle()
        // Styles the old typeface had but the new one lacks are simulated
        val fake = oldStyle and want.inv()
        // A paint with no typeface counts as style 0, so nothing is faked. For example, old
        // BOLD_ITALIC (3) with new ITALIC (2) gives fake 3 and not 2 = 1, so only fake bold is
        // turned on.
        if (fake and Typeface.BOLD != 0) {
            paint.setFakeBoldText(true)
        }
        if (fake and Typeface.ITALIC != 0) {
            paint.setTextSkewX(-0.25f)
        }
        paint.setTypeface(tf)
    }
}
