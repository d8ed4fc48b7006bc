/*
 * A URLSpan that sets the paint's link color before the standard link styling draws the link.
 */
package com.quaridor.ccmd.core.tools.markdown

import android.text.TextPaint
import android.text.style.URLSpan

class CcmdURLSpan : URLSpan {
    /**
     * This stays 0 when the span is built from a URL alone, and updateDrawState then applies color
     * 0.
     */
    private var linkColor = 0

    constructor(url: String) : super(url)
    constructor(url: String, lkColor: Int) : this(url) {
        linkColor = lkColor
    }

    override fun updateDrawState(drawState: TextPaint) {
        drawState.linkColor = linkColor
        super.updateDrawState(drawState)
    }
}
